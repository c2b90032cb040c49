/*
 * Exercises RegistActivity's step-number registration against the RestStandIn rule's server, whose
 * JSON data keeps a stepNumbers map keyed by user id. open stores the user id before building the
 * screen. confirmDialog waits for the dialog that follows the server's answer, checks its message
 * and presses its positive button. The tests cover a new registration, the input filter and length
 * checks, a user who already has a number, and a number that is already taken.
 */
package com.galvidor.casamia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galvidor.casamia.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.push.task.AppPreferences;
import testsupport.RestStandIn;

/** The step-number registration screen against the REST stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {
    @Rule
    public final RestStandIn rest = new RestStandIn();

    /** Opens the screen for the user the login stored. */
    private static RegistActivity open(String userId) {
        // The id is stored before the activity is built, because the screen checks the user as it
        // starts, with no submit needed.
        AppPreferences.getInstance().putString("userId", userId);
        return Robolectric.buildActivity(RegistActivity.class).setup().get();
    }

    /** Waits for the dialog the answer shows, checks its text and presses its button. */
    private static void confirmDialog(RegistActivity activity, int message) {
        // The dialog appears only after the server has answered, so the wait polls until
        // Robolectric has recorded one.
        RestStandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the click runs whatever the button posted, such as finishing the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newUserRegistersStepNumber() {
        RegistActivity activity = open("newuser01");
        // NewStep01 is nine alphanumeric characters, which the screen accepts.
        activity.editText.setText("NewStep01");
        activity.findViewById(R.id.btnSubmit).performClick();

        confirmDialog(activity, R.string.regist_success);
        assertEquals("NewStep01", rest.server.data.getAsJsonObject("stepNumbers").get("newuser01").getAsString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void inputOutsideTheRulesShowsOnlyTheToast() {
        RegistActivity activity = open("newuser01");
        // Non-alphanumeric insertions are dropped whole.
        activity.editText.setText("step-no1");
        // An insertion containing one disallowed character is refused whole, so nothing of
        // step-no1 remains, not even its letters.
        assertEquals("", activity.editText.getText().toString());
        activity.editText.setText("Step1");
        activity.editText.append("!");
        assertEquals("Step1", activity.editText.getText().toString());

        // 5 and 21 characters: only the toast.
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals(activity.getString(R.string.regist_length_error), ShadowToast.getTextOfLatestToast());
        // Resetting the toast record keeps the next assert from passing on the first toast.
        ShadowToast.reset();
        // A followed by twenty digits makes 21 characters, which is refused like the 5 of Step1.
        activity.editText.setText("A12345678901234567890");
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals(activity.getString(R.string.regist_length_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registeredUserIsToldAndTheScreenCloses() {
        RegistActivity activity = open("stepuser01");
        // No submit is pressed: the already-registered answer arrives as the screen opens, and its
        // button closes the screen.
        confirmDialog(activity, R.string.regist_already_registered);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void takenNumberIsRefusedAndBackCloses() {
        RegistActivity activity = open("newuser01");
        activity.editText.setText("STEP2024A");
        activity.findViewById(R.id.btnSubmit).performClick();

        confirmDialog(activity, R.string.regist_failed);
        // After a refusal the screen stays open for another try, and nothing is stored for
        // newuser01.
        assertFalse(activity.isFinishing());
        assertFalse(rest.server.data.getAsJsonObject("stepNumbers").has("newuser01"));
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
