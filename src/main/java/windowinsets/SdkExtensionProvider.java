/*
 * Shared singleton that reads one SDK extension version through InsetsHelper for its callers.
 */
package windowinsets;

public final class SdkExtensionProvider {
    public static final SdkExtensionProvider instance = new SdkExtensionProvider();

    public final int getExtensionVersion() {
        return InsetsHelper.getExtensionVersion1000000();
    }
}
