/*
 * Shows a splash view while level data loads in the background, then flips to the main menu and,
 * on the first launch, opens the tutorial. AppInitTask loads LevelTree off the UI thread, keeps
 * the splash up for a minimum time, and on success posts FLIP_MSG to mHandler, which does the flip
 * on the UI thread. Buttons and menu items start the game, the pack chooser, the tutorial or an
 * external credits page, and a pack picked in DlcActivity becomes the current set before the game
 * starts. Until a billing restore succeeds and sets DB_INITIALIZED, each onCreate requests one.
 */
package com.norvelin.android.photofari;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class SplashScreen extends Activity {
	/**
	 * Key in this activity's own preferences, set to true only when a RestoreTransactions response
	 * is RESULT_OK.
	 */
	public final static String DB_INITIALIZED = "db_initialized";

	private static final String TAG = "Photofari";
	// Splash screen timer
	private static final int FIRST_SPLASH_DISPLAY_LENGTH = 2000;
	/**
	 * Request code for DlcActivity, matched again in onActivityResult.
	 */
	static final int SELECT_RALLYE = 1;
	private ViewFlipper vf;
	private final int FLIP_MSG = 1;
	/**
	 * Created during construction on the main thread, so messages posted from onPostExecute or
	 * passed through the purchase observer are handled there.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == FLIP_MSG) {
				vf.setInAnimation(SplashScreen.this, R.anim.cross_fade_in);
				vf.setOutAnimation(SplashScreen.this, R.anim.cross_fade_out);
				vf.showNext();
				// Show the tutorial on the very first launch
				SharedPreferences sp = getSharedPreferences("UserFile", 0);
				// A missing key defaults to true, so a fresh install counts as a first launch; the
				// flag is committed as false before the tutorial starts, so it opens only once.
				boolean first = sp.getBoolean("FirstLaunch", true);
				if (first) {
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("FirstLaunch", false);
					editor.commit();
					onHelp(null);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/Diavlo_BOOK_II_37.otf");
		TextView tl = (TextView) findViewById(R.id.copyrightlabel);
		tl.setTypeface(tf);
		vf = (ViewFlipper) findViewById(R.id.switchSplashLayout);
		// Child 0 is the splash; the FLIP_MSG handler moves to the next child.
		vf.setDisplayedChild(0);
		vf.setAnimateFirstView(true);
		// The view flips only if this task succeeds; if loading throws, the splash stays on
		// screen.
		new AppInitTask().execute();
		// Runs on every launch until a successful restore commits DB_INITIALIZED.
		if (!getPreferences(MODE_PRIVATE).getBoolean(DB_INITIALIZED, false))
			new BillingService().restoreTransactions(new LevelPurchaseObserver(mHandler));
	}

	public void onContinue(View v) {
		Intent mainIntent = new Intent(this, GamePanel.class);
		startActivity(mainIntent);
	}

	public void onLevelPacks(View v) {
		{
			Intent intent = new Intent(this, DlcActivity.class);
			intent.putExtra("RallyePacks", false);
			startActivityForResult(intent, SELECT_RALLYE);
		}
	}

	public void onHelp(View v) {
		Intent dt = new Intent(this, Tutorial.class);
		startActivity(dt);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result or one without data is ignored.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {

			case SELECT_RALLYE: {
				String name = data.getStringExtra("selected_pack");
				// An empty pack name leaves the current set unchanged and keeps this screen open.
				if (name.length() > 0)
				{
					LevelTree.setCurrentSet(name, this);
					onContinue(null);
				}
				break;
			}
			}
		}
	}

	/**
	 * Returns true on success; onPostExecute then triggers the flip on the UI thread.
	 */
	protected class AppInitTask extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(final Void ... params) {
			try {
				long startTime = System.currentTimeMillis();

				// A tree that is already loaded, for example after the activity is recreated, is
				// not loaded again, but the minimum display time still applies.
				if (!LevelTree.isLoaded())
					LevelTree.loadLevelTree(SplashScreen.this);

				// Make sure the splash stays visible for the minimum display time
				long endTime = System.currentTimeMillis();
				// Pads the load time up to FIRST_SPLASH_DISPLAY_LENGTH, e.g. a 500 ms load sleeps
				// 1500 ms more; a load of 2000 ms or longer skips the sleep.
				if (endTime - startTime < FIRST_SPLASH_DISPLAY_LENGTH)
					Thread.sleep(FIRST_SPLASH_DISPLAY_LENGTH - (endTime - startTime));
			} catch (Throwable e) {
				// Any failure, including an interrupted sleep, returns false, so no flip message
				// is sent.
				Log.e("AppInitTask", e.toString());
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			if (result) {
				mHandler.sendEmptyMessage(FLIP_MSG);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_panel, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case R.id.id_continue:
			onContinue(null);
			result = true;
			break;
		case R.id.rallyepack:
			onLevelPacks(null);
			result = true;
			break;
		case R.id.tutorial:
			onHelp(null);
			result = true;
			break;
		case R.id.about: {
			try {
				String url = "http://www.developer.example/credits";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.application_not_available,
						Toast.LENGTH_SHORT).show();
			}
			result = true;
			break;
		}
		// Menu item id 11 exports every level as an image and then shows a toast.
		case 11:
			saveAllLevels();
			Toast.makeText(this, "Save done", Toast.LENGTH_SHORT).show();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Draws each level of each set onto a 400x300 bitmap and writes it as a JPEG at quality 100
	 * into a PhotoFari folder on external storage.
	 */
	private void saveAllLevels() {
		LevelMask lm = new LevelMask(this);
		File root = Environment.getExternalStorageDirectory();
		File phDir = new File(root, "PhotoFari");
		phDir.mkdirs();

		List<LevelTree.LevelSet> sets = LevelTree.getLevelSets();
		for (int i = 0; i < sets.size(); i++) {
			LevelTree.LevelSet lvSet = sets.get(i);
			for (int j = 0; j < lvSet.levels.size(); j++) {

				LevelTree.Level level = lvSet.levels.get(j);
				// A level without a name uses its id instead, so level id 3 in set "A" is saved as
				// "A - 3.jpg".
				String name = lvSet.name + " - "
						+ (level.name != null ? level.name : level.id) + ".jpg";
				Bitmap bmImage;
				bmImage = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bmImage);
				lm.setLevel(level);
				lm.doDraw(canvas, 0.5f, 0.5f);
				// A failed write skips only that file; the loop moves on to the next level.
				try {
					File pictureFile = new File(phDir, name);
					FileOutputStream pfos = new FileOutputStream(pictureFile);
					try {
						bmImage.compress(Bitmap.CompressFormat.JPEG, 100, pfos);
						pfos.flush();
					} finally {
						pfos.close();
					}

				} catch (Exception e) {
				}
				// Frees the bitmap's pixel memory before the next iteration allocates a new one.
				bmImage.recycle();
				Log.e("saveAllLevels", name);
			}
		}

	}

	/**
	 * Only logs billing support and purchase changes; the restore response is the only callback
	 * that changes state.
	 */
	private class LevelPurchaseObserver extends PurchaseObserver {
		public LevelPurchaseObserver(Handler handler) {
			super(SplashScreen.this, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			Log.i(TAG, "supported: " + supported);
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
				String itemId, int quantity, long purchaseTime,
				String developerPayload) {
			Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " "
					+ purchaseState);
		}

		@Override
		public void onRequestPurchaseResponse(final BillingService.RequestPurchase request,
				final Consts.ResponseCode responseCode) {
		}

		@Override
		public void onRestoreTransactionsResponse(final BillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode) {
			// Any other response code leaves the flag unset, so the next onCreate requests a
			// restore again.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				Log.d(TAG, "completed RestoreTransactions request");
				SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean(DB_INITIALIZED, true);
				edit.commit();
			} else {
				Log.d(TAG, "RestoreTransactions error: " + responseCode);
			}
		}
	}
}
