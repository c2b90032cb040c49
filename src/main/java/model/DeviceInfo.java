/*
 * Immutable holder of the device fields of a push event; the constructor only copies its eighteen
 * arguments in order, and any of them may be null.
 */
package model;

/** Device part of a push event; null fields are left out of the JSON. */
public class DeviceInfo {
    public final String uuid;
    public final String adId;
    public final String pushToken;
    public final String appName;
    public final String appVersion;
    public final String osBuild;
    public final String osVersion;
    public final String model;
    public final String androidId;
    /**
     * Boxed rather than int so the field can be null, which a primitive could not be.
     */
    public final Integer sdkInt;
    public final String sdkVersion;
    public final String carrier;
    public final String language;
    public final String country;
    public final String timezone;
    /**
     * Boxed Doubles, so both coordinates can be absent; nothing here ties latitude to longitude,
     * so one may be set without the other.
     */
    public final Double latitude;
    public final Double longitude;
    public final String address;

    /**
     * Fifteen of the eighteen parameters are Strings, so the compiler cannot catch two of them
     * swapped; check the order against the field list.
     */
    public DeviceInfo(String uuid, String adId, String pushToken, String appName, String appVersion,
                      String osBuild, String osVersion, String model, String androidId, Integer sdkInt,
                      String sdkVersion, String carrier, String language, String country, String timezone,
                      Double latitude, Double longitude, String address) {
        this.uuid = uuid;
        this.adId = adId;
        this.pushToken = pushToken;
        this.appName = appName;
        this.appVersion = appVersion;
        this.osBuild = osBuild;
        this.osVersion = osVersion;
        this.model = model;
        this.androidId = androidId;
        this.sdkInt = sdkInt;
        this.sdkVersion = sdkVersion;
        this.carrier = carrier;
        this.language = language;
        this.country = country;
        this.timezone = timezone;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }
}
