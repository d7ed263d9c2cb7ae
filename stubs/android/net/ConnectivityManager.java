/*
 * Declarations of the constants and members of the device framework's ConnectivityManager that this app
 * uses, so that it compiles. The device holds the real class; Robolectric loads android-all's own, so
 * these never run.
 */
package android.net;

public class ConnectivityManager {
    public static final int TYPE_MOBILE = 0;
    public static final int TYPE_MOBILE_FOTA = 10;
    public static final int TYPE_MOBILE_IMS = 11;
    public static final int TYPE_MOBILE_CBS = 12;

    public int startUsingNetworkFeature(int networkType, String feature) {
        throw new UnsupportedOperationException("device framework only");
    }

    public int stopUsingNetworkFeature(int networkType, String feature) {
        throw new UnsupportedOperationException("device framework only");
    }

    public void setDataDependency(int networkType, boolean met) {
        throw new UnsupportedOperationException("device framework only");
    }
}
