/*
 * Holds one eagerly created instance. saveDevice writes the address through AppPrefs using the
 * application object, so callers need no context of their own.
 */
package control;

import app.remote.AppPrefs;

import caltavo.universal.smart.tv.remote.control.Acts.Berry_Application_class;

/** Keeps the paired TV: the address saved here is the one AppPrefs.getSavedDevice reads. */
public class RemoteManager {
    private static final RemoteManager INSTANCE = new RemoteManager();

    public static RemoteManager getInstance() {
        return INSTANCE;
    }

    public void saveDevice(String ip) {
        AppPrefs.getInstance(Berry_Application_class.getInstance()).setSavedDevice(ip);
    }
}
