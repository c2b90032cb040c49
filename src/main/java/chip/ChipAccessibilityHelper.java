/*
 * Exposes a Chip to accessibility services as up to two virtual views, the chip body and a
 * separate close icon, on top of VirtualViewTouchHelper. getVisibleVirtualViews decides which ids
 * exist, and populateNodeForVirtualView fills the node for each id. Only id 1 gets a real
 * description, bounds, a click action and an enabled state.
 */
package chip;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import accessibility.NodeAction;
import accessibility.NodeInfoWrapper;

import com.google.android.material.chip.Chip;

import java.util.ArrayList;

import widget.VirtualViewTouchHelper;

// Virtual view 0 is the chip body, virtual view 1 is the close icon.
public final class ChipAccessibilityHelper extends VirtualViewTouchHelper {

    /**
     * The chip whose close icon and drawable state drive both methods; the host passed to the
     * superclass may be a different Chip.
     */
    public final Chip chip;

    public ChipAccessibilityHelper(Chip chip, Chip host) {
        super(host);
        this.chip = chip;
    }

    @Override
    public final void getVisibleVirtualViews(ArrayList list) {
        list.add(Integer.valueOf(0));
        Rect emptyBounds = Chip.EMPTY_BOUNDS;
        final Chip chip = this.chip;

        if (chip.hasCloseIcon()) {
            final ChipDrawable drawable = chip.chipDrawable;
            if (drawable != null && drawable.closeIconVisible && chip.onCloseIconClickListener != null) {
                list.add(Integer.valueOf(1));
            }
        }
    }

    @Override
    public final void populateNodeForVirtualView(int virtualViewId, NodeInfoWrapper node) {
        final AccessibilityNodeInfo nodeInfo = node.info;
        if (virtualViewId == 1) {
            final Chip chip = this.chip;
            CharSequence contentDescription = chip.getCloseIconContentDescription();
            if (contentDescription != null) {
                nodeInfo.setContentDescription(contentDescription);
            } else {
                // With no explicit close icon description, null or empty chip text is passed as ""
                // so the formatted string never contains "null", and trim removes whitespace
                // around the result.
                CharSequence text = chip.getText();
                // Close icon description, formatted with the chip text
                nodeInfo.setContentDescription(
                        chip.getContext().
                                getString(
                                        2131820827,
                                        new Object[]{TextUtils.isEmpty(text) ? "" : text}
                                )
                                .trim()
                );
            }
            // Bounds come from the chip's close icon touch area, so focus and touch exploration
            // line up with where the icon reacts to touch.
            nodeInfo.setBoundsInParent(Chip.closeIconTouchBounds(chip));
            node.addAction(NodeAction.ACTION_CLICK);
            nodeInfo.setEnabled(chip.isEnabled());
            return;
        }
        // Every id other than 1, including the body id 0, gets an empty description and
        // Chip.EMPTY_BOUNDS.
        nodeInfo.setContentDescription("");
        nodeInfo.setBoundsInParent(Chip.EMPTY_BOUNDS);
    }
}
