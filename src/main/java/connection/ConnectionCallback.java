/*
 * Three outcomes a connection attempt reports: connected, a PIN is needed, or an error with its
 * message.
 */
package connection;

/** What the newer Wi-Fi remote's connector reports to its screen. */
public interface ConnectionCallback {
    void onConnected();

    void onPinRequested();

    void onError(String message);
}
