package cameraapi

import messaging.MessageCodec

/** Makes the codec for the messages of an api's channels. */
fun interface CodecProvider {
    fun create(): MessageCodec
}
