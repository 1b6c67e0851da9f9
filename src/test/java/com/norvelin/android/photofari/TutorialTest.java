/*
 * Walks the Help path: the menu's third button starts Tutorial, which is built from that Intent,
 * and each click on text1 moves from tutorial_1 to tutorial_7, the seventh click finishing it.
 */
package com.norvelin.android.photofari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
	@Test
	public void helpShowsEachPageInOrderThenCloses() {
		Screens.fresh();
		SplashScreen splash = Screens.startMenu();
		// Drops the first-launch tutorial so the next Intent read comes from Help.
		Screens.nextStarted();
		Screens.menuButton(splash, 2).performClick();
		Tutorial tutorial = Robolectric.buildActivity(Tutorial.class, Screens.nextStarted()).setup().get();
		TextView page = (TextView) tutorial.findViewById(R.id.text1);
		int[] pages = { R.string.tutorial_1, R.string.tutorial_2, R.string.tutorial_3, R.string.tutorial_4,
				R.string.tutorial_5, R.string.tutorial_6, R.string.tutorial_7 };
		for (int text : pages) {
			assertFalse(tutorial.isFinishing());
			assertEquals(tutorial.getString(text), page.getText().toString());
			page.performClick();
		}
		assertTrue(tutorial.isFinishing());
	}
}
