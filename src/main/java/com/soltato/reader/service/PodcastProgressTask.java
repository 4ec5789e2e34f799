/*
 * Timer task that, on each run, reads the service's player position and duration, turns them into
 * a percentage, and reposts the service's notification under id 3 with its progress bar set to
 * that value.
 */
package com.soltato.reader.service;

import android.app.NotificationManager;
import android.content.Context;

import java.util.TimerTask;

class PodcastProgressTask extends TimerTask {

    final PodcastPlayerService service;

    PodcastProgressTask(PodcastPlayerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Integer math truncates the percentage, and Math.max keeps it at least 1, so 2000 ms into
        // 300000 ms gives 0 and is shown as 1.
        int progressPercent = Math.max(1, 100 * service.mediaPlayer.getCurrentPosition() / service.mediaPlayer.getDuration());
        service.notification.contentView.setProgressBar(android.R.id.progress, 100, progressPercent, false);
        ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).notify(3, service.notification);
    }

}
