package messaging

/**
 * The Preview calls that Dart makes, one method for each channel that
 * CameraUtils.registerPreviewMessages registers. The arguments are the channel's decoded
 * argument list; the return value is the reply.
 */
interface ApiHandler {

    /** A cameraapi.CodecProvider for the messages of these channels. */
    val codecProvider: Any

    fun pigeon_defaultConstructor(pigeon_identifier: Long, resolutionSelector: Any?, targetRotation: Long?)

    fun setSurfaceProvider(pigeon_instance: Any, systemServicesManager: Any): Long

    fun releaseSurfaceProvider(pigeon_instance: Any)

    fun getResolutionInfo(pigeon_instance: Any): Any?

    fun setTargetRotation(pigeon_instance: Any, rotation: Long)

    fun surfaceProducerHandlesCropAndRotation(pigeon_instance: Any): Boolean
}
