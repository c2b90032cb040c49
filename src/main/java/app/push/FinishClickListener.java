/*
 * Click handler that closes the SubActivity it was built with; mode 0 and every other mode both
 * end in finish().
 */
package app.push;

import android.view.View;

import com.galvidor.casamia.view.SubActivity;

public final class FinishClickListener implements View.OnClickListener {

    /**
     * Fixed at construction; the click itself carries no mode.
     */
    public final int mode;
    public final SubActivity activity;

    public FinishClickListener(SubActivity subActivity, int mode) {
        this.mode = mode;
        this.activity = subActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.activity.finish();
                break;
            default:
                this.activity.finish();
                break;
        }
    }
}
