/*
 * Abstract base that looks up the RemoteManager singleton once per instance and keeps it in a
 * private field.
 */
package caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.updated;

import control.RemoteManager;

abstract class RemoteBase
{
    private final RemoteManager manager = RemoteManager.getInstance();
}
