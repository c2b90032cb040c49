/*
 * Declares callbacks for handling an Intent, starting a job and stopping one by id.
 */
package app.events;

import android.app.job.JobParameters;
import android.content.Intent;

public interface JobCallback {
  void handleIntent(Intent intent);

  void onStartJob(JobParameters jobParameters);

  boolean onStopJob(int jobId);
}
