package com.google.android.datatransport.runtime.scheduling.jobscheduling

import android.app.job.JobParameters
import android.app.job.JobService
import app.push.task.BackgroundTask
import transport.RuntimeHolder
import transport.SendRequest

// A scheduled job that uploads the send request in its extras ("url", "payload", "attempt") on
// a thread of its own; BackgroundTask kind 3 then ends the job.
class JobInfoSchedulerService : JobService() {
    override fun onStartJob(params: JobParameters): Boolean {
        val extras = params.extras
        val url = extras.getString("url") ?: return false
        val request = SendRequest(url, extras.getString("payload") ?: "")
        Thread {
            RuntimeHolder.getInstance().uploader.upload(request, extras.getInt("attempt", 1))
            BackgroundTask(3, this, params).run()
        }.start()
        return true
    }

    override fun onStopJob(params: JobParameters) = true
}
