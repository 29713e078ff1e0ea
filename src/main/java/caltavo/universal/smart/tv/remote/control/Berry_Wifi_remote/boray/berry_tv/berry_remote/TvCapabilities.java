package caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote;

/**
 * The capabilities a TV reports after the configure exchange (s2.RemoteClient).
 */
public class TvCapabilities {
    private final boolean appSwitch;

    public TvCapabilities(boolean appSwitch) {
        this.appSwitch = appSwitch;
    }

    public boolean supportsAppSwitch() {
        return appSwitch;
    }
}
