/*
 * Shows a bus picture whose tapped parts swap in a highlighted background image and start a
 * looping sound track. A repeating shake of the bus layout runs alongside, and a frame animation
 * plays while the window has focus. The static playID and ViewTochange keep the last choice, so
 * onResume can restore its track and background. onResume acquires the wake lock and starts a
 * track, and onPause stops the track and releases the lock. Unless the screen is only being
 * recreated, onDestroy resets state, deletes the app's data files except lib, and ends the
 * process.
 */
package com.jalvevia;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.List;

public class SchoolBus extends Activity {

	/**
	 * Frame animation from the image view's background, stopped in onPause and nulled on final
	 * destroy.
	 */
	private AnimationDrawable mAnimationDrawable;
	/**
	 * The single current player; each playTrack replaces it with a new looping one.
	 */
	MediaPlayer mPlayerObject;

	/**
	 * True once a player has been created, so the next playTrack stops and releases the old one
	 * first.
	 */
	Boolean clicked;
	/**
	 * Raw resource id of the last tapped track; 0 means none was chosen, and onResume then plays
	 * the default. Being static, it outlives a recreated instance.
	 */
	static int playID = 0;
	/**
	 * Last tapped view; onResume feeds it back through changeDrawableBackground to restore the
	 * highlight.
	 */
	static View ViewTochange = null;
	// Layout contains background image
	LinearLayout linearLayout;
	Bitmap bitmap;

	/**
	 * Base unit in milliseconds for the shake length computed in ShakeStarter.
	 */
	final int ANIM_DURATION = 100;
	// keeps the screen on while the activity is in front
	PowerManager.WakeLock wl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Dim-screen wake lock, created here but only held between onResume and onPause.
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");

		setContentView(R.layout.main);

		clicked = false;
		ImageView iv = (ImageView) findViewById(R.id.imageview);
		// frame animation set as the image view background
		mAnimationDrawable = (AnimationDrawable) iv.getBackground();
		linearLayout = (LinearLayout) findViewById(R.id.onlybus);

		// First shake starts after 3000 ms. From then on ShakeStarter and ShakeStopper keep
		// rescheduling each other.
		linearLayout.postDelayed(new ShakeStarter(), 3000);

		// This player is replaced right away: onResume runs next, and with clicked now true its
		// playTrack stops this one first.
		playTrack(R.raw.peop);
	}

	// creating animation to bus
	private Animation addAnimation() {
		// Each shake pass lasts 600 ms and repeats forever, reversing direction each time, so only
		// clearAnimation in ShakeStopper ends it.
		Animation animation = AnimationUtils.loadAnimation(
				SchoolBus.this.getBaseContext(), R.anim.shake);
		animation.setDuration(600);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		return animation;
	}

	private void RemoveAnimation() {
		linearLayout.clearAnimation();
	}

	class Starter implements Runnable {
		public void run() {

		}
	}

	// shakes the bus, then schedules the pause
	class ShakeStarter implements Runnable {
		public void run() {
			linearLayout.startAnimation(addAnimation());
			// (int)(100 * 28.20) = 2820 ms of shaking, about 4.7 passes of 600 ms, before
			// ShakeStopper stops it.
			linearLayout.postDelayed(new ShakeStopper(),
					(int) (ANIM_DURATION * 28.20));

		}
	}

	// stops the shaking, then schedules the next one
	class ShakeStopper implements Runnable {
		public void run() {
			RemoveAnimation();
			linearLayout.postDelayed(new ShakeStarter(), 4000);
		}
	}

	/**
	 * Only swaps the background; playID and the running track are left as they are.
	 */
	public void clickedHelp(View v) {
		Log.d("onclick", "clickedHelp");
		ViewTochange = v;
		changeDrawableBackground(v);
	}

	/**
	 * Each clicked handler below follows one pattern: highlight the view, record it and its track
	 * for onResume, then play that track.
	 */
	public void clickedMom(View v) {
		Log.d("onclick", "clickedMom");

		changeDrawableBackground(v);
		ViewTochange = v;
		playID = R.raw.mommies;

		playTrack(R.raw.mommies);

	}

	public void clickedDad(View v) {
		Log.d("onclick", "clickedDad");
		changeDrawableBackground(v);
		ViewTochange = v;
		playID = R.raw.daddies;
		playTrack(R.raw.daddies);
	}

	public void clickedChild(View v) {
		Log.d("onclick", "clickedChild");
		changeDrawableBackground(v);
		ViewTochange = v;
		playID = R.raw.babies;
		playTrack(R.raw.babies);
	}

	public void clickedWindow(View v) {
		Log.d("onclick", "clickedWindow");
		changeDrawableBackground(v);
		ViewTochange = v;
		playID = R.raw.windows;
		playTrack(R.raw.windows);
	}

	public void clickedDriver(View v) {
		Log.d("onclick", "clickedDriver");
		changeDrawableBackground(v);
		ViewTochange = v;

		playID = R.raw.driver;
		playTrack(R.raw.driver);
	}

	public void clickedWiper(View v) {
		Log.d("onclick", "clickedWiper");
		changeDrawableBackground(v);
		playID = R.raw.wipers;
		ViewTochange = v;
		playTrack(R.raw.wipers);
	}

	public void clickedDoom(View v) {
		Log.d("onclick", "clickedDoom");
		changeDrawableBackground(v);
		playID = R.raw.horn;
		ViewTochange = v;
		playTrack(R.raw.horn);
	}

	public void clickedLight(View v) {
		Log.d("onclick", "clickedLight");
		changeDrawableBackground(v);
		playID = R.raw.lights;
		ViewTochange = v;
		playTrack(R.raw.lights);
	}

	public void clickedDoor(View v) {
		Log.d("onclick", "clickedDoor");
		changeDrawableBackground(v);
		playID = R.raw.doors;
		ViewTochange = v;
		playTrack(R.raw.doors);
	}

	public void clickedWheel(View v) {
		Log.d("onclick", "clickedWheel");
		changeDrawableBackground(v);
		playID = R.raw.wheels;
		ViewTochange = v;
		playTrack(R.raw.wheels);
	}

	// changing backgrounds
	public void changeDrawableBackground(View v) {
		// Maps the tapped view's id to its highlight drawable; an id not listed leaves the
		// background unchanged.
		switch (v.getId()) {
		case R.id.window:
			Log.d("id", "window");
			linearLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.hwimdow));
			break;
		case R.id.child:
			Log.d("id", "child");
			linearLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.hbaby));
			break;
		case R.id.dad:
			Log.d("id", "dad");
			linearLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.hdaddy));
			break;
		case R.id.mom:
			Log.d("id", "mom");
			linearLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.hmummy));
			break;

		case R.id.driver:
			Log.d("id", "driver");
			linearLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.hdriver));
			break;

		case R.id.wiper:
			Log.d("id", "wiper");
			linearLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.hwiper));
			break;

		case R.id.rightLight:
			Log.d("id", "rightLight");
			linearLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.hlight4));
			break;

		case R.id.leftLight:
			Log.d("id", "leftLight");
			linearLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.hlight3));
			break;

		case R.id.Doom:
			Log.d("id", "door");
			linearLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.hbumper));
			break;

		case R.id.Topleftlight:
			Log.d("id", "Topleftlight");
			linearLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.hlight1));
			break;

		case R.id.Toprightlight:
			Log.d("id", "Toprightlight");
			linearLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.hlight2));
			break;

		case R.id.door:
			Log.d("id", "door");
			linearLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.hdoor));
			break;

		case R.id.frontright:
			Log.d("id", "frontright");
			linearLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.htyre2));
			break;

		case R.id.frontleft:
			Log.d("id", "frontleft");
			linearLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.htyre1));
			break;

		case R.id.backright:
			Log.d("id", "backright");
			linearLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.htyre4));
			break;

		case R.id.backleft:
			Log.d("id", "backleft");
			linearLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.htyre3));
			break;

		case R.id.b_askhelp:
			Log.d("id", "b_askhelp");
			linearLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.help));
			break;

		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		ImageView iv = (ImageView) findViewById(R.id.imageview);
		AnimationDrawable frameAnimation = (AnimationDrawable) iv
				.getBackground();
		// The frame animation runs only while the window has focus and stops when focus is lost.
		if (hasFocus)
			frameAnimation.start();
		else
			frameAnimation.stop();

	}

	private void playTrack(int trackIdToBePlayed) {
		// checking if track is already active and stopping it
		if (clicked)
			stopTrack();
		// creating new track
		mPlayerObject = MediaPlayer.create(this, trackIdToBePlayed);
		// MediaPlayer.create returns a prepared player, so it can start at once; looping is then
		// set on the running player.
		mPlayerObject.start();
		mPlayerObject.setLooping(true);
		clicked = true;
	}

	// stopping track and releasing

	private void stopTrack() {
		// An IllegalStateException from a player that cannot be stopped in its current state is
		// ignored, so pausing goes on.
		try {
			mPlayerObject.stop();
			mPlayerObject.release();
		} catch (IllegalStateException e) {
		}

	}

	@Override
	protected void onPause() {
		// Stops sound and the frame animation before releasing the wake lock taken in onResume.
		stopTrack();
		mAnimationDrawable.stop();
		wl.release();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		ImageView iv = (ImageView) findViewById(R.id.imageview);
		iv.clearAnimation();
		// A configuration change, such as a rotation, only recreates the screen: it keeps the
		// statics for the new instance, the files and the process.
		if (!isChangingConfigurations()) {
			playID = 0;
			mPlayerObject = null;
			ViewTochange = null;
			mAnimationDrawable = null;

			// Order: reset the statics, call onTerminate, delete the data files, then end the
			// process by pid.
			SchoolBus.this.getApplication().onTerminate();
			SchoolBus.this.clearApplicationData();
			killTheProcess();
		}
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		// Acquired on each resume and released in onPause. Each acquire needs that matching
		// release, or the screen stays on.
		wl.acquire();
		// playing the last chosen track if any, otherwise the default one
		if (playID != 0) {
			// Set false because onPause already stopped and released the previous player, so
			// playTrack does not stop it again.
			clicked = false;
			playTrack(playID);
		} else
			playTrack(R.raw.peop);

		if (ViewTochange != null) {
			changeDrawableBackground(ViewTochange);
		}

		super.onResume();
	}

	/*
	 * To delete all application files those are created previously
	 */
	public void clearApplicationData() {
		// The app's data directory is taken as the cache directory's parent; every entry in it
		// except lib is deleted recursively.
		File cache = getCacheDir();
		File appDir = new File(cache.getParent());
		if (appDir.exists()) {
			String[] children = appDir.list();
			for (String s : children) {
				if (!s.equals("lib")) {
					deleteDir(new File(appDir, s));
					Log.i("TAG",
							"**************** File /data/data/APP_PACKAGE/" + s
									+ " DELETED *******************");
				}
			}
		}
	}

	/**
	 * Depth first: a directory's children go before the directory itself, and the first failure
	 * returns false, leaving the rest. For a/x.txt plus b.txt it deletes x.txt, a, b.txt, then the
	 * directory; a plain file is deleted directly.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	public void killTheProcess() {
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Scans the running processes for one named after the package; pid stays 0 if none match.
		List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();

		int pid = 0;
		// Matches this app's process name, ignoring case. If several entries match, the last pid
		// wins.
		for (int i = 0; i < pids.size(); i++) {
			ActivityManager.RunningAppProcessInfo info = pids.get(i);
			if (info.processName
					.equalsIgnoreCase(getPackageName())) {
				pid = info.pid;
			}
		}
		android.os.Process.killProcess(pid);

	}

}
