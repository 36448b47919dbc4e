package com.jalvevia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Shows a progress bar for a fixed time, then replaces itself with SchoolBus, unless back was
 * pressed or the link opened Web.
 */
public class SplashScreen extends Activity {

	boolean invokeActivity = true;
	// variable to check if resumed
	boolean invokeResume = false;
	boolean backPressed = false;

	private Thread splashThread;

	static SplashScreen sPlashScreen = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splashscreen);

		sPlashScreen = this;
		startProgressDialog();
	}

	// Creating progress bar
	public void startProgressDialog() {

		final ProgressBar progressHorizontal = (ProgressBar) findViewById(R.id.progress_horizontal);
		progressHorizontal.setVisibility(View.VISIBLE);
		progressHorizontal.setProgress(0);

		splashThread = new Thread() {

			@Override
			public void run() {

				// The finally block runs whether the loop ends normally or is interrupted, so the
				// next screen still opens after an error, unless a newer thread has replaced this one.
				try {
					synchronized (this) {
						try {
							// Progress rises by 2 every 100 ms. With a max of 100 that is 50
							// steps, about 5 seconds.
							while (progressHorizontal.getProgress() < progressHorizontal
									.getMax()) {
								Thread.sleep(100);
								progressHorizontal
										.setProgress(progressHorizontal
												.getProgress() + 2);
							}
						} catch (Exception e) {
							Log.d("error", "" + e);
						}
					}
				} finally {
					// here is checking back button is not pressed and this is the current
					// thread, and calling main activity accordingly
					if (!(backPressed) && invokeActivity && splashThread == this) {
						SplashScreen.this.finish();
						Intent i = new Intent();
						i.setClass(sPlashScreen, SchoolBus.class);
						startActivity(i);
					}
					try {
						stop();
					} catch (Exception e) {
					}
				}

			}
		};

		splashThread.start();
	}

	protected void onResume() {

		// check if resumed, if yes, then same progress dialog will set
		if (invokeResume) {
			// Restarts the bar from 0 on a new thread and stops the one before, so only one opens
			// SchoolBus. Resetting invokeActivity lets the splash go on to SchoolBus after
			// returning from Web.
			Thread previousThread = splashThread;
			startProgressDialog();
			previousThread.interrupt();
			Log.d("check", "Resume");
			invokeResume = false;
			invokeActivity = true;
		}
		super.onResume();
	}

	protected void onPause() {

		// setting variable when pause to check when resumed
		invokeResume = true;
		Log.d("check", "Pause");
		super.onPause();
	}

	// if back button is pressed, setting variable so the main activity
	// is not started
	public void onBackPressed() {
		backPressed = true;
		super.onBackPressed();
	}

	public void urlClicked(View v) {
		Log.d("onclick", "urlClicked");
		// Keeps the running thread from opening SchoolBus over Web.
		invokeActivity = false;
		Intent in = new Intent(this, Web.class);
		startActivity(in);
	}

}
