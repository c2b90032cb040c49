package alert;

/** Title and message of a dialog that AlertDialogBuilder is putting together. */
public class AlertParams {
    public String title;
    public String message;
}
