package caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.updated;

abstract class RemoteBase
{
    /**
     * Resolved once per instance, when each subclass object is constructed.
     */
    private final control.RemoteManager manager = control.RemoteManager.getInstance();
}
