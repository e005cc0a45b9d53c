package geocoder

import messaging.MessageCodec

/**
 * The Geocoder calls that Dart makes, one method for each channel that
 * CameraUtils.registerGeocoderMessages registers. getFromLocation and getFromLocationName are
 * called on API 33 and up only.
 */
abstract class GeocodeChannel(val registrar: Registrar) {

    /** Makes the codec for the messages of these channels. */
    fun interface Registrar {
        fun createCodec(): MessageCodec
    }

    abstract fun pigeon_defaultConstructor(pigeon_identifier: Long, locale: Any?)

    abstract fun getFromLocation(pigeon_instance: Any, latitude: Double, longitude: Double, maxResults: Long): List<Any?>?

    abstract fun getFromLocationPreAndroidApi33(pigeon_instance: Any, latitude: Double, longitude: Double, maxResults: Long): List<Any?>?

    abstract fun getFromLocationName(pigeon_instance: Any, locationName: String, maxResults: Long): List<Any?>?

    abstract fun getFromLocationNamePreAndroidApi33(pigeon_instance: Any, locationName: String, maxResults: Long): List<Any?>?

    abstract fun isPresent(): Boolean
}
