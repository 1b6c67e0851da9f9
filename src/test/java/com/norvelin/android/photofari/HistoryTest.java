/*
 * Drives the History screen, opened from a game screen with nine Basic levels completed, on an
 * 800x480 dp configuration. page reads the visible grid and fling sends a three-event horizontal
 * swipe. The tests cover paging in eights and picking a level.
 */
package com.norvelin.android.photofari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp")
public class HistoryTest {
	private ActivityController<GamePanel> game;
	private History history;

	@Before
	public void setUp() {
		Screens.fresh();
		Screens.complete("Basic", "1;2;3;4;5;6;7;8;9;");
		game = Robolectric.buildActivity(GamePanel.class, new Intent()).setup();
		game.get().findViewById(R.id.btnHistory).performClick();
		history = Robolectric.buildActivity(History.class, Screens.nextStarted()).setup().get();
	}

	/** The levels shown on the page, by id, in grid order. */
	private String page() {
		StringBuilder ids = new StringBuilder();
		for (int row : new int[] { R.id.row1, R.id.row2, R.id.row3 }) {
			ViewGroup cells = (ViewGroup) history.findViewById(row);
			for (int i = 0; i < cells.getChildCount(); i++) {
				LevelMask cell = (LevelMask) cells.getChildAt(i);
				// Empty cells carry a null level and are left out, so a last page lists only what
				// it holds.
				if (cell.level != null)
					ids.append(cell.level.id).append(' ');
			}
		}
		return ids.toString().trim();
	}

	private void fling(float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		history.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
		// Three events 10 ms apart along y = 400 make a short horizontal swipe.
		history.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 400, 0));
		history.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 400, 0));
	}

	@Test
	public void completedLevelsPageEightAtATimeByButtonsAndFlings() {
		assertEquals("1 2 3 4 5 6 7 8", page());
		assertFalse(history.findViewById(R.id.prev).isEnabled());
		history.findViewById(R.id.next).performClick();
		// Nine completed levels at eight per page give two pages, the second holding only level 9.
		assertEquals("9", page());
		assertFalse(history.findViewById(R.id.next).isEnabled());
		history.findViewById(R.id.prev).performClick();
		assertEquals("1 2 3 4 5 6 7 8", page());

		// On this screen a rightward fling from x 100 to 600 moves to the next page, and the
		// leftward one moves back.
		fling(100, 600);
		assertEquals("9", page());
		fling(600, 100);
		assertEquals("1 2 3 4 5 6 7 8", page());
	}

	@Test
	public void aTapMakesThatLevelTheGamesCurrentOne() {
		((ViewGroup) history.findViewById(R.id.row2)).getChildAt(1).performClick();
		assertTrue(history.isFinishing());
		// Pausing and resuming runs GamePanel.onResume, which takes the level History stored and
		// resets historyMode to 0.
		game.pause().resume();
		assertEquals("5", GamePanelTest.shown(game.get()).id);
		assertEquals(0, history.getSharedPreferences("UserFile", 0).getInt("historyMode", -1));
	}
}
