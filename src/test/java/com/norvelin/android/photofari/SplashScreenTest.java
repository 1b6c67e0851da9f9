/*
 * Robolectric tests of the launcher, each after Screens.fresh(). They check the flip to the menu
 * and the tutorial shown only on the first launch, the About link with and without an app to open
 * it, the hidden item that saves every level's picture, and the transaction restore done only on
 * the first start.
 */
package com.norvelin.android.photofari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ViewFlipper;

import java.io.File;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
	@Before
	public void setUp() {
		Screens.fresh();
	}

	@Test
	public void startFlipsToTheMenuAndOpensTheTutorialOnTheFirstLaunchOnly() {
		SplashScreen first = Screens.startMenu();
		assertEquals(1, ((ViewFlipper) first.findViewById(R.id.switchSplashLayout)).getDisplayedChild());
		// Both starts share the application's preferences within this test, which is what makes
		// the second count as a later launch.
		assertEquals(Tutorial.class.getName(), Screens.nextStarted().getComponent().getClassName());

		SplashScreen second = Screens.startMenu();
		assertEquals(1, ((ViewFlipper) second.findViewById(R.id.switchSplashLayout)).getDisplayedChild());
		assertNull(Screens.nextStarted());
	}

	@Test
	public void aboutOpensTheCreditsLinkOrToastsWhenNothingCanOpenIt() {
		SplashScreen splash = Screens.startMenu();
		// Drops the tutorial Intent from the first launch, so the next read is the About link.
		Screens.nextStarted();
		shadowOf(splash).clickMenuItem(R.id.about);
		Intent link = Screens.nextStarted();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.developer.example/credits", link.getDataString());

		// With this set, starting an activity that nothing resolves throws, and the second click
		// must fall back to the toast.
		shadowOf(splash.getApplication()).checkActivities(true);
		shadowOf(splash).clickMenuItem(R.id.about);
		assertEquals(splash.getString(R.string.application_not_available), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hiddenItemSavesOneJpegPerLevelOfEverySet() throws Exception {
		SplashScreen splash = Screens.startMenu();
		// 11 is a raw item id with no R.id name. The asserts follow with no idle(), so the save
		// must finish inside the click.
		shadowOf(splash).clickMenuItem(11);
		File dir = new File(Environment.getExternalStorageDirectory(), "PhotoFari");
		int levels = 0;
		for (LevelTree.LevelSet set : LevelTree.getLevelSets())
			levels += set.levels.size();
		// The count holds only if the folder contains nothing but these files.
		assertEquals(levels, dir.list().length);
		// Files are named "set - level.jpg" and saved 400 wide, unlike the 800 of Screens.picture.
		assertEquals(400, ImageIO.read(new File(dir, "More shapes - Smile.jpg")).getWidth());
		assertEquals("Save done", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstStartRestoresTransactionsAndLaterStartsDoNot() {
		SplashScreen first = Screens.startMenu();
		// DB_INITIALIZED lives in the activity's own getPreferences file, not in "UserFile".
		assertTrue(first.getPreferences(Context.MODE_PRIVATE).getBoolean(SplashScreen.DB_INITIALIZED, false));

		// Clearing first leaves only the second start's messages to search.
		ShadowLog.clear();
		Screens.startMenu();
		assertFalse(ShadowLog.getLogsForTag("Photofari").stream().anyMatch(log -> log.msg.contains("RestoreTransactions")));
	}
}
