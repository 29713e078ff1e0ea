/*
 * Receives the step notices that a pairing session sends while it runs.
 */
package pairing;

/** The steps of a pairing session, reported on the session's thread. */
public interface PairingCallback {
    void onSessionCreated();

    void onPinRequested();

    void onPaired();

    void onSessionEnd();
}
