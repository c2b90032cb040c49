package compat;

/** The big-picture style under the name the FingerPush receiver uses. */
public class ExpandedPictureStyle extends BigPictureStyle {
}
