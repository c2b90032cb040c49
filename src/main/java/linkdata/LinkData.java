package linkdata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A dynamic link as it travels in an intent: the link that was opened, the deep link it carries,
 * the least app version it needs and when it was clicked.
 */
public final class LinkData implements Parcelable {
    public final String dynamicLink;
    public final String deepLink;
    public final int minVersion;
    public final long clickTimestamp;

    public LinkData(String dynamicLink, String deepLink, int minVersion, long clickTimestamp) {
        this.dynamicLink = dynamicLink;
        this.deepLink = deepLink;
        this.minVersion = minVersion;
        this.clickTimestamp = clickTimestamp;
    }

    public static final Creator<LinkData> CREATOR = new Creator<LinkData>() {
        @Override
        public LinkData createFromParcel(Parcel in) {
            return new LinkData(in.readString(), in.readString(), in.readInt(), in.readLong());
        }

        @Override
        public LinkData[] newArray(int size) {
            return new LinkData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(dynamicLink);
        out.writeString(deepLink);
        out.writeInt(minVersion);
        out.writeLong(clickTimestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
