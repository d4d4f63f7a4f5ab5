/*
 * Runs a background loop that calls the listener's status method on the UI thread straight away
 * and then about every four seconds. The loop ends when the task is cancelled or its sleep is
 * interrupted.
 */
package com.lordarel.clock.ui.device;

import android.os.AsyncTask;

class TaskGpsSignal extends AsyncTask<Void, Void, Void> {
    private final OnTimerGpsUpdateListener updateListener;
    private final Long sleepMsec = 4000L;

    interface OnTimerGpsUpdateListener {
        void onUpdateGpsStatus();
    }

    TaskGpsSignal(OnTimerGpsUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        while (true) {
            try {
                // Publishing before sleeping makes the first update immediate. onProgressUpdate
                // then passes each update to the listener on the main thread.
                publishProgress();
                Thread.sleep(sleepMsec);
            } catch (InterruptedException e) {
                return null;
            }
            if (isCancelled()) {
                return null;
            }
        }
    }

    @Override
    protected void onProgressUpdate(Void... progress) {
        updateListener.onUpdateGpsStatus();
    }
}
