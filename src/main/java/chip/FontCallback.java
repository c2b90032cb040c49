/*
 * Reacts to font loading by redrawing whatever depends on the font. The type chosen at
 * construction decides how target is cast. Type 0 re-applies text to a Chip and lays it out again.
 * Any other type marks a PdfViewHolder dirty and, if its listener is still there, makes that
 * ChipDrawable recompute its text size and redraw.
 */
package chip;

import android.graphics.Typeface;

import com.bumptech.glide.FontCallbackBase;
import com.google.android.material.chip.Chip;

import text.PdfViewHolder;
import text.TextChangeListener;

// Type 0 targets a Chip; any other type targets a text holder whose listener is a ChipDrawable.
public final class FontCallback extends FontCallbackBase {
    /**
     * Selects the branch in both callbacks, and must match the real class of target or the casts
     * fail.
     */
    public final int type;
    public final Object target;

    public FontCallback(Object target, int type) {
        super();
        this.type = type;
        this.target = target;
    }

    private final void noOp(int i) {

    }

    @Override
    public final void onFontRetrievalFailed(int reason) {
        // For type 0 a failed load changes nothing, so the chip keeps its current font.
        switch (this.type) {
            case 0:

                break;
            default:
                final PdfViewHolder holder = (PdfViewHolder) this.target;
                // Set before the listener check, so the holder is marked even when no listener is
                // left to notify.
                holder.dirty = true;
                TextChangeListener listener = (TextChangeListener) (holder.listenerRef.get());
                if (listener != null) {
                    ChipDrawable drawable = (ChipDrawable) listener;
                    drawable.refreshTextSize();
                    drawable.invalidateSelf();
                }
        }
    }

    @Override
    public final void onFontRetrieved(Typeface typeface, boolean synchronous) {
        switch (this.type) {
            case 0:
                Chip chip = (Chip) target;
                ChipDrawable drawable = chip.chipDrawable;
                // Setting the text again makes the chip measure it with the new typeface; when
                // ellipsizing, the drawable's own text is used instead of the view's.
                if (drawable.shouldEllipsizeText) {
                    chip.setText(drawable.text);
                } else {
                    chip.setText(chip.getText());
                }
                chip.requestLayout();
                chip.invalidate();

                break;
            default:
                // Only a result delivered asynchronously marks the holder and redraws; a
                // synchronous one leaves the holder untouched.
                if (!synchronous) {
                    final PdfViewHolder holder = (PdfViewHolder) this.target;
                    holder.dirty = true;
                    TextChangeListener listener = (TextChangeListener) holder.listenerRef.get();
                    if (listener != null) {
                        ChipDrawable listenerDrawable = (ChipDrawable) listener;
                        listenerDrawable.refreshTextSize();
                        listenerDrawable.invalidateSelf();
                    }
                }
        }
    }
}
