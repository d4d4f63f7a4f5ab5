/*
 * Background loop that publishes the current time about every 300 ms to a listener on the UI
 * thread, until the task is cancelled or interrupted.
 */
package com.lordarel.clock.ui.device;

import android.os.AsyncTask;

import java.util.Calendar;
import java.util.Date;

/**
 * ui clock implementation
 */
class CurrentTimeTask extends AsyncTask<Void, Date, Void> {
	private final Long sleepMsec = 300L;
	private final CurrentTimeListener timeListener;

	public CurrentTimeTask(CurrentTimeListener timeListener) {
		this.timeListener = timeListener;
	}

	@Override
	protected void onProgressUpdate(Date... dates) {
		// Runs on the UI thread; only the first date of each batch is passed on.
		timeListener.onTick(dates[0]);
	}

	@Override
	protected Void doInBackground(Void... params) {
		// UI loop
		Calendar rightNow;
		do {
			try {
				rightNow = Calendar.getInstance();
				publishProgress(rightNow.getTime());
				Thread.sleep(sleepMsec);
			} catch (InterruptedException e) {
				// An interruption, such as cancel(true), ends the loop at once instead of waiting
				// for the next isCancelled check.
				break;
			}
		} while (!isCancelled());
		return null;// nothing send
	}

	interface CurrentTimeListener {
		void onTick(Date date);
	}
}
