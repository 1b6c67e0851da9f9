/*
 * Runs the play screen, with the level field as its shared state. onCreate loads the level tree
 * once and picks a level. onResume may replace that level with the one picked in History, then
 * shows it in the overlay and the label. The shutter writes the JPEG to external storage, starts
 * scoring and closes this screen. A null level means every level of the current set is done: the
 * shutter then does nothing and the label shows the end-of-game text.
 */
package com.norvelin.android.photofari;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.norvelin.android.photofari.camera.CameraView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The game screen: the current level's shapes over the camera preview. The shutter saves the
 * picture under PhotoFari/ and hands it to ProcessFileActivity for scoring.
 */
public class GamePanel extends Activity {
	private CameraView cameraView;
	private LevelMask levelMask;
	private LabelView levelLabel;
	private LevelTree.Level level;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gamepanel);
		cameraView = (CameraView) findViewById(R.id.cameraView);
		levelMask = (LevelMask) findViewById(R.id.level_overlay);
		levelLabel = (LabelView) findViewById(R.id.level_id_label);

		// LevelTree is static, so it is parsed only by the first game screen of the process; later
		// screens reuse it, including its current set.
		if (!LevelTree.isLoaded())
			LevelTree.loadLevelTree(this);
		// The same level again after a failure, else the first one not yet completed.
		String levelId = getIntent().getStringExtra(ProcessFileActivity.LEVEL_ID);
		level = levelId != null ? LevelTree.getLevel(levelId) : LevelTree.getNextLevel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back from History: the level picked there becomes the current one.
		SharedPreferences settings = getSharedPreferences("UserFile", 0);
		// The flag is cleared right after use, so only the first resume after History reads
		// currentLevelId; an id not in the current set gives a null level and the end-of-game
		// text.
		if (settings.getInt("historyMode", 0) == 1) {
			level = LevelTree.getLevel(settings.getString("currentLevelId", null));
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("historyMode", 0);
			editor.commit();
		}
		levelMask.setLevel(level);
		levelMask.invalidate();
		if (level != null) {
			levelLabel.setText(level.name != null ? level.name : level.id);
		} else {
			levelLabel.setText(R.string.end_of_game);
		}
	}

	public void onShutter(View v) {
		if (level == null)
			return;
		cameraView.takePicture(new Camera.PictureCallback() {
			public void onPictureTaken(byte[] data, Camera camera) {
				File phDir = new File(Environment.getExternalStorageDirectory(), "PhotoFari");
				phDir.mkdirs();
				// Named by the current time in milliseconds, so two shots share a name only if
				// taken in the same millisecond.
				File pictureFile = new File(phDir, System.currentTimeMillis() + ".jpg");
				try {
					FileOutputStream pfos = new FileOutputStream(pictureFile);
					try {
						pfos.write(data);
					} finally {
						pfos.close();
					}
				} catch (Exception ex) {
					Log.e("GamePanel", "Exception while saving picture.", ex);
					// On a failed write no scoring starts and this screen stays open on the same
					// level.
					return;
				}
				Intent intent = new Intent(GamePanel.this, ProcessFileActivity.class);
				intent.putExtra(ProcessFileActivity.LEVEL_FILE, pictureFile.getAbsolutePath());
				intent.putExtra(ProcessFileActivity.LEVEL_ID, level.id);
				startActivity(intent);
				// ProcessFileActivity opens a fresh game screen when it is left.
				finish();
			}
		});
	}

	public void onHistory(View v) {
		startActivity(new Intent(this, History.class));
	}
}
