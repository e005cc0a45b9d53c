package cameraapi

/**
 * The AspectRatioStrategy calls that Dart makes, one method for each channel that
 * CameraUtils.registerAspectRatioMessages registers.
 */
interface AspectRatioApi {

    val codecProvider: CodecProvider

    fun pigeon_defaultConstructor(pigeon_identifier: Long, preferredAspectRatio: Any, fallbackRule: Any)

    fun ratio_16_9FallbackAutoStrategy(pigeon_identifier: Long)

    fun ratio_4_3FallbackAutoStrategy(pigeon_identifier: Long)

    fun getFallbackRule(pigeon_instance: Any): Any

    fun getPreferredAspectRatio(pigeon_instance: Any): Any
}
