package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import com.galvidor.casamia.application.FBApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/** Checks and conversions the app's screens and services share. */
public final class AppUtil {
    private AppUtil() {
    }

    /** 1 when the device has no usable network, so the reload screen is needed; else 0. */
    public static int noNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        return network != null && network.isConnected() ? 0 : 1;
    }

    /** True for a text that is not null and not blank. */
    public static boolean hasText(String text) {
        return text != null && !text.trim().isEmpty();
    }

    /** Push titles and messages arrive URL-encoded (UTF-8): the readable text, or the text as it came. */
    public static String urlDecode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return text;
        }
    }

    /** Reads back a Parcelable that travelled as bytes. */
    public static Object unmarshall(byte[] bytes, Parcelable.Creator<?> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** The device's id (ANDROID_ID). */
    public static String deviceId() {
        return Settings.Secure.getString(FBApplication.instance.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
