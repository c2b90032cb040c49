/*
 * Immutable Parcelable value that holds two identifier strings and an enabled flag. The
 * one-argument constructor leaves both identifiers null. writeToParcel writes the identifiers as
 * fields 1 and 2 and the flag as field 3.
 */
package app.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.J_2;

public final class CredentialInfo implements safeparcel.ParcelableModel
{
    public static final Parcelable.Creator<CredentialInfo> CREATOR;
    public final String primaryId;
    public final String secondaryId;
    public final boolean enabled;

    public CredentialInfo(boolean enabled) {
        this.enabled = enabled;
        primaryId = null;
        secondaryId = null;
    }

    /**
     * Each string goes through J_2.e before it is assigned, and secondaryId also goes through
     * IdValidator.validate once the fields are set; if any of these calls throws, the constructor
     * does not complete.
     */
    public CredentialInfo(String primaryId, String secondaryId, boolean enabled) {
        J_2.e(primaryId);
        J_2.e(secondaryId);
        this.primaryId = primaryId;
        this.secondaryId = secondaryId;
        IdValidator.validate(secondaryId);
        this.enabled = enabled;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerStart = com.bumptech.glide.c_2.K(20293, parcel);
        com.bumptech.glide.c_2.G(parcel, 1, primaryId, false);
        com.bumptech.glide.c_2.G(parcel, 2, secondaryId, false);
        com.bumptech.glide.c_2.O(parcel, 3, 4);
        // The flag is written as an int, 1 for true and 0 for false.
        parcel.writeInt(enabled ? 1 : 0);
        com.bumptech.glide.c_2.N(headerStart, parcel);
    }

    static {
        CREATOR = new ParcelCreator(5);
    }
}
