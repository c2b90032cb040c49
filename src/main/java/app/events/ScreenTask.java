/*
 * Defers one of three screen-tracking or property-recording actions to run later; the
 * constructor's owner type sets kind, and run switches on it. Kind 0 updates the current screen
 * held by a ScreenNameListener's tracker. Kind 1 passes its values to PropertyRecorder.record, and
 * kind 2 sanitizes a screen-view bundle and hands it to ScreenReporter. Kind 0 calls checkThread
 * on the tracker's worker before touching the tracker's fields.
 */
package app.events;

import android.os.Bundle;

import java.util.Objects;

public final class ScreenTask implements Runnable {

  /**
   * name, value and extra mean different things per kind: strings for kinds 0 and 1, and the
   * bundle plus the previous and next ScreenState for kind 2.
   */
  public final int kind;
  public final Object name;
  public final Object value;
  public final Object extra;
  public final Object owner;
  public final long timestamp;

  public ScreenTask(ScreenNameListener owner, String name, String value, String extra, long timestamp) {
    this.kind = 0;
    this.name = name;
    this.value = value;
    this.extra = extra;
    this.timestamp = timestamp;
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  public ScreenTask(PropertyRecorder owner, String name, String value, Object extra, long timestamp) {
    this.kind = 1;
    this.name = name;
    this.value = value;
    this.extra = extra;
    this.timestamp = timestamp;
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  public ScreenTask(ScreenReporter owner, Bundle bundle, ScreenState previousState, ScreenState nextState, long timestamp) {
    this.kind = 2;
    this.name = bundle;
    this.value = previousState;
    this.extra = nextState;
    this.timestamp = timestamp;
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0:
        String screenName = (String) this.value;
        ScreenNameListener screenViewManager = (ScreenNameListener) this.owner;
        String name = (String) this.name;
        // With no name, the screen name is set only if none is stored or it already matches, and
        // the stored ScreenState is then cleared; with current Home and new Cart nothing changes.
        if (name == null) {
          ScreenTracker metrics = screenViewManager.tracker;
          metrics.worker().checkThread();
          String current = metrics.currentScreenName;
          if (current == null || current.equals(screenName)) {
            metrics.currentScreenName = screenName;
            metrics.currentScreen = null;
          }
        } else {
          String extra = (String) this.extra;
          long currentTime = this.timestamp;
          // With a name, a new ScreenState built from the timestamp, extra and name replaces both
          // fields unconditionally.
          ScreenState screenState = new ScreenState(currentTime, extra, name);

          ScreenTracker metrics = screenViewManager.tracker;
          metrics.worker().checkThread();
          String previous = metrics.currentScreenName;
          if (previous != null) {
            previous.equals(screenName);
          }
          metrics.currentScreenName = screenName;
          metrics.currentScreen = screenState;
        }
        break;
      case 1:
        Object last = this.extra;
        long nowMillis = this.timestamp;
        ((PropertyRecorder) this.owner).record(nowMillis, last, (String) this.name, (String) this.value);
        break;
      default:
        ScreenReporter queue = (ScreenReporter) this.owner;
        queue.getClass();
        Bundle extras = (Bundle) this.name;
        // The keys are removed from the caller's own bundle before it is sanitized as a
        // screen_view event.
        extras.remove("screen_name");
        extras.remove("screen_class");
        ParamSanitizer firebaseAnalyticsInstance = ((ServiceHub) queue.services).paramSanitizer;
        ServiceHub.requireInitialized(firebaseAnalyticsInstance);
        Bundle logParams = firebaseAnalyticsInstance.sanitize("screen_view", extras, null, false);
        queue.reportScreen((ScreenState) this.value, (ScreenState) this.extra, this.timestamp, true, logParams);
        break;
    }
  }
}
