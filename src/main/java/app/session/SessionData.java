/*
 * Parcelable holder that derives a CredentialInfo and the options from a SessionPayload, and
 * writes payload, credential and options as fields 1 to 3. The payload constructor scans
 * payload.entries for an entry whose secondaryId is non-empty. The no-argument constructor leaves
 * all three fields null.
 */
package app.session;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.common.internal.J_2;

import model.SessionOptions;

import java.util.List;

public final class SessionData implements safeparcel.ParcelableModel
{
    public static final Parcelable.Creator<SessionData> CREATOR;
    public SessionPayload payload;
    public CredentialInfo credential;
    public SessionOptions options;

    public SessionData(SessionPayload payload) {
        J_2.h(payload);
        this.payload = payload;
        List entries = payload.entries;
        credential = null;
        // The loop does not stop at the first match, so the last qualifying entry wins; with
        // entries 0 and 2 both having a non-empty secondaryId, the credential is built from entry
        // 2.
        for (int i = 0; i < entries.size(); ++i) {
            if (!TextUtils.isEmpty(((PayloadEntry) entries.get(i)).secondaryId)) {
                credential = new CredentialInfo(((PayloadEntry) entries.get(i)).primaryId, ((PayloadEntry) entries.get(i)).secondaryId, payload.enabled);
            }
        }
        // When no entry qualifies, including when the list is empty, the credential has null
        // identifiers but still carries payload.enabled.
        if (credential == null) {
            credential = new CredentialInfo(payload.enabled);
        }
        options = payload.options;
    }

    public SessionData() {
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerStart = com.bumptech.glide.c_2.K(20293, parcel);
        com.bumptech.glide.c_2.F(parcel, 1, payload, flags, false);
        com.bumptech.glide.c_2.F(parcel, 2, credential, flags, false);
        com.bumptech.glide.c_2.F(parcel, 3, options, flags, false);
        com.bumptech.glide.c_2.N(headerStart, parcel);
    }

    static {
        CREATOR = new ParcelCreator(6);
    }
}
