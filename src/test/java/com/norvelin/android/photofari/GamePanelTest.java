/*
 * Exercises the game screen: which level it shows on start, what the shutter produces, and how the
 * 4:3 frame is computed. open, shown and label are shared with other tests. Those tests read the
 * current level from the LevelMask's level field and the level label's text.
 */
package com.norvelin.android.photofari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.widget.TextView;

import com.norvelin.android.photofari.camera.CameraView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamePanelTest {
	@Before
	public void setUp() {
		Screens.fresh();
	}

	static GamePanel open(Intent intent) {
		return Robolectric.buildActivity(GamePanel.class, intent).setup().get();
	}

	static LevelTree.Level shown(GamePanel game) {
		return ((LevelMask) game.findViewById(R.id.level_overlay)).level;
	}

	static String label(GamePanel game) {
		return ((TextView) game.findViewById(R.id.level_id_label)).getText().toString();
	}

	@Test
	public void continueOpensTheFirstUncompletedLevel() {
		Screens.complete("Basic", "1;");
		SplashScreen splash = Screens.startMenu();
		Screens.nextStarted();
		Screens.menuButton(splash, 0).performClick();
		// With "1;" completed in Basic, level 2 is the first uncompleted one, and the label shows
		// its name, not its id.
		GamePanel game = open(Screens.nextStarted());
		assertEquals("2", shown(game).id);
		assertEquals("Horizon", label(game));
	}

	@Test
	public void shutterSavesThePictureAndHandsItToScoring() {
		GamePanel game = open(new Intent());
		CameraView camera = (CameraView) game.findViewById(R.id.cameraView);
		SurfaceHolder holder = camera.getHolder();
		// The view's surface callbacks are called directly so that surfaceCreated opens the camera
		// takePicture needs.
		for (SurfaceHolder.Callback callback : shadowOf(camera).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(holder);
		game.findViewById(R.id.doitnow).performClick();

		Intent scoring = Screens.nextStarted();
		assertEquals(ProcessFileActivity.class.getName(), scoring.getComponent().getClassName());
		assertEquals("1", scoring.getStringExtra(ProcessFileActivity.LEVEL_ID));
		File picture = new File(scoring.getStringExtra(ProcessFileActivity.LEVEL_FILE));
		assertTrue(picture.exists());
		assertEquals("PhotoFari", picture.getParentFile().getName());
		// The game screen closes itself after handing off the picture.
		assertTrue(game.isFinishing());
	}

	@Test
	public void theLevelIdExtraWinsOverTheNextLevelAndNoneLeftEndsTheGame() {
		Intent again = new Intent();
		again.putExtra(ProcessFileActivity.LEVEL_ID, "3");
		assertEquals("3", shown(open(again)).id);

		// With ids 1 to 10 completed, getNextLevel is null, so the overlay holds no level and the
		// label shows end_of_game.
		Screens.complete("Basic", "1;2;3;4;5;6;7;8;9;10;");
		GamePanel end = open(new Intent());
		assertNull(shown(end));
		assertEquals(end.getString(R.string.end_of_game), label(end));
	}

	@Test
	public void framesAreTheLargestFourByThreeInside() {
		assertEquals(640, CameraView.getFixedRatioSizeNoMargins(800, 480).width);
		assertEquals(480, CameraView.getFixedRatioSizeNoMargins(800, 480).height);
		// 200x150 is already 4:3 and comes back unchanged.
		assertEquals(150, CameraView.getFixedRatioSizeNoMargins(200, 150).height);
		// 400x800 is too tall, so the width decides: 400*3/4 = 300.
		assertEquals(300, CameraView.getFixedRatioSizeNoMargins(400, 800).height);
		assertTrue(CameraView.getFixedRatioSize(800, 480).height < 480);
	}
}
