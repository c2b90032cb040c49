/*
 * Immutable record of one session's identity, timings and counts, with copy methods that replace
 * either the duration or the three optional extras. Every construction, copies included, passes
 * appId and origin to J_2.e and the start, last, first and count conditions to J_2.b.
 * durationMillis and the nullable fields are never passed to either.
 */
package app.events;

import com.google.android.gms.common.internal.J_2;

public final class SessionState {
  public final String appId;
  public final String origin;
  public final long startTime;
  public final long lastTime;
  public final long firstTime;
  public final long durationMillis;
  public final long eventCount;
  public final Long sessionId;
  public final Long campaignId;
  public final Long sourceId;
  public final Boolean isNewSession;

  public SessionState(
      String appId,
      String origin,
      long startTime,
      long lastTime,
      long firstTime,
      long durationMillis,
      long eventCount,
      Long sessionId,
      Long campaignId,
      Long sourceId,
      Boolean isNewSession) {

    J_2.e(appId);
    J_2.e(origin);

    J_2.b(startTime >= 0);
    J_2.b(lastTime >= 0);
    J_2.b(firstTime >= 0);

    J_2.b(eventCount >= 0);

    this.appId = appId;
    this.origin = origin;
    this.startTime = startTime;
    this.lastTime = lastTime;
    this.firstTime = firstTime;
    this.durationMillis = durationMillis;
    this.eventCount = eventCount;
    this.sessionId = sessionId;
    this.campaignId = campaignId;
    this.sourceId = sourceId;
    this.isNewSession = isNewSession;
  }

  /**
   * Returns a new instance and leaves this one unchanged; the new duration is not passed to J_2.b.
   */
  public final SessionState withDuration(long duration) {
    return new SessionState(
        this.appId,
        this.origin,
        this.startTime,
        this.lastTime,
        this.firstTime,
        duration,
        this.eventCount,
        this.sessionId,
        this.campaignId,
        this.sourceId,
        this.isNewSession);
  }

  /**
   * Replaces campaignId, sourceId and isNewSession together, so pass the current values to keep
   * any of them.
   */
  public final SessionState withExtras(Long campaignId, Long sourceId, Boolean isNewSession) {
    return new SessionState(
        this.appId,
        this.origin,
        this.startTime,
        this.lastTime,
        this.firstTime,
        this.durationMillis,
        this.eventCount,
        this.sessionId,
        campaignId,
        sourceId,
        isNewSession);
  }
}
