/*
 * Checks the set picker from end to end under Robolectric. The splash menu's second button starts
 * the picker, and a tap returns the set's name. The next game screen then opens that set's first
 * level, and the choice survives a reload. Backing out changes nothing.
 */
package com.norvelin.android.photofari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DlcActivityTest {
	private SplashScreen splash;
	private Intent request;
	private DlcActivity packs;

	@Before
	public void setUp() {
		Screens.fresh();
		splash = Screens.startMenu();
		// The first started intent is read and dropped before the menu click, so request holds the
		// one the click starts.
		Screens.nextStarted();
		Screens.menuButton(splash, 1).performClick();
		request = Screens.nextStarted();
		packs = Robolectric.buildActivity(DlcActivity.class, request).setup().get();
	}

	@Test
	public void pickingASetOpensItsFirstLevelAndSurvivesARestart() {
		ListView list = (ListView) packs.findViewById(R.id.listLevel);
		assertEquals("More shapes", list.getAdapter().getItem(1));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(packs).getResultCode());
		// The result is fed back to the splash screen by hand through its shadow, so the splash's
		// result handling runs within the test.
		shadowOf(splash).receiveResult(request, Activity.RESULT_OK, shadowOf(packs).getResultIntent());

		GamePanel game = Robolectric.buildActivity(GamePanel.class, Screens.nextStarted()).setup().get();
		LevelTree.Level level = GamePanelTest.shown(game);
		assertEquals("More shapes", level.currentlevelSet.name);
		assertEquals("1", level.id);

		// The reload checks that the chosen set was written to preferences and not only held in
		// the static LevelTree.
		LevelTree.loadLevelTree(RuntimeEnvironment.getApplication());
		assertEquals("More shapes", LevelTree.getNextLevel().currentlevelSet.name);
	}

	@Test
	public void backingOutLeavesTheMenuAndTheSet() {
		packs.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(packs).getResultCode());
		shadowOf(splash).receiveResult(request, Activity.RESULT_CANCELED, shadowOf(packs).getResultIntent());
		// A cancelled result must start no further screen and must leave the splash on its menu,
		// child 1 of the flipper.
		assertNull(Screens.nextStarted());
		assertEquals(1, ((ViewFlipper) splash.findViewById(R.id.switchSplashLayout)).getDisplayedChild());
		assertEquals("Basic", LevelTree.getNextLevel().currentlevelSet.name);
	}
}
