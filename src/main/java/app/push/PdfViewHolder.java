package app.push;

import android.content.Context;
import android.widget.Toast;

import com.galvidor.casamia.R;

import common.ContextProvider;

/** Run on the UI thread when the intro's version check fails (mode 0): tells the user. */
public final class PdfViewHolder implements Runnable {
    public final int mode;

    public PdfViewHolder(int mode) {
        this.mode = mode;
    }

    @Override
    public void run() {
        Context context = ContextProvider.getInstance().getContext();
        if (context != null) {
            Toast.makeText(context, R.string.version_check_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
