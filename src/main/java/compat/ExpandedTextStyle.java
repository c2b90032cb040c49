package compat;

/** The big-text style under the name the FingerPush receiver uses. */
public class ExpandedTextStyle extends BigTextStyle {
}
