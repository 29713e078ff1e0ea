/*
 * Holds a device's build id, maker, model, SDK level and fingerprint; toString renders them on one
 * line, fingerprint first, with the build id labeled id.
 */
package caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote;

public class BuildInfo {
    String buildId;
    String manufacturer;
    String model;
    int    sdk;
    String fingerprint;

    @Override
    public String toString() {
        return "BuildInfo{" +
                "fingerprint='" + fingerprint + '\'' +
                ", id='" + buildId + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", model='" + model + '\'' +
                ", sdk=" + sdk +
                '}';
    }
}
