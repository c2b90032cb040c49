package permission;

/** The answer to a PermissionRequest. */
public interface PermissionCallback {
    void onGranted();

    void onDenied();
}
