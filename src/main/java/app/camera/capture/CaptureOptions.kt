package app.camera.capture

/** How options are applied: whether they override the parameters already set. */
class CaptureOptions(val overrideExisting: Boolean = true)
