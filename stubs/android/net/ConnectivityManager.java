/*
 * Declarations of the members of the device framework's ConnectivityManager that this app calls, so that
 * it compiles. The device holds the real class; Robolectric loads android-all's own, so these never run.
 */
package android.net;

public class ConnectivityManager {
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
