package cameraerror;

/** Names of the camera error codes. */
public final class CameraErrorNames {

    private CameraErrorNames() {
    }

    /** The name that logs show for code. */
    public static String nameOf(int code) {
        return "CameraError(" + code + ")";
    }
}
