package com.norvelin.android.photofari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProcessFileActivityTest {
	@Before
	public void setUp() {
		Screens.fresh();
	}

	static ProcessFileActivity score(String levelId, File picture) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProcessFileActivity.class);
		intent.putExtra(ProcessFileActivity.LEVEL_FILE, picture.getAbsolutePath());
		intent.putExtra(ProcessFileActivity.LEVEL_ID, levelId);
		ProcessFileActivity result = Robolectric.buildActivity(ProcessFileActivity.class, intent).setup().get();
		Screens.idle();
		return result;
	}

	static int percent(ProcessFileActivity result) {
		assertEquals(View.VISIBLE, result.findViewById(R.id.result_proc).getVisibility());
		String text = ((TextView) result.findViewById(R.id.resultScore)).getText().toString();
		assertTrue(text, text.matches("\\d+%"));
		return Integer.parseInt(text.replace("%", ""));
	}

	static int icon(ProcessFileActivity result) {
		return shadowOf(((ImageView) result.findViewById(R.id.resultIcon)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void pictureAlongTheShapesPassesIsStoredAndLeadsToTheNextLevel() throws Exception {
		File picture = Screens.picture(LevelTree.getLevel("1"), true);
		ProcessFileActivity result = score("1", picture);
		int score = percent(result);
		assertTrue(score >= LevelTree.getLevel("1").scorethreshold);
		assertEquals(R.drawable.picture_ok, icon(result));
		File thumbnail = new File(picture.getParentFile(), "Thumbnails/" + picture.getName());
		assertTrue(thumbnail.exists());

		LevelTree.loadLevelTree(RuntimeEnvironment.getApplication());
		LevelTree.Level stored = LevelTree.getLevel("1");
		assertTrue(stored.completed);
		assertEquals(score, stored.score);
		assertEquals(thumbnail.getAbsolutePath(), stored.file);

		result.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent next = Screens.nextStarted();
		assertEquals(GamePanel.class.getName(), next.getComponent().getClassName());
		assertFalse(next.hasExtra(ProcessFileActivity.LEVEL_ID));
		assertTrue(picture.exists());
		assertTrue(result.isFinishing());
	}

	@Test
	public void blankPictureFailsStoresNothingAndLeadsBackToTheSameLevel() throws Exception {
		File picture = Screens.picture(LevelTree.getLevel("1"), false);
		ProcessFileActivity result = score("1", picture);
		assertEquals(0, percent(result));
		assertEquals(R.drawable.picture_not_ok, icon(result));
		SharedPreferences settings = result.getSharedPreferences("UserFile", 0);
		assertNull(settings.getString("CompletedBasic;", null));
		assertFalse(new File(picture.getParentFile(), "Thumbnails/" + picture.getName()).exists());

		result.findViewById(R.id.resultIcon).performClick();
		Intent again = Screens.nextStarted();
		assertEquals(GamePanel.class.getName(), again.getComponent().getClassName());
		assertEquals("1", again.getStringExtra(ProcessFileActivity.LEVEL_ID));
		assertFalse(picture.exists());
	}

	@Test
	public void everyShapeKindScoresItsOwnEdges() throws Exception {
		for (String id : new String[] { "2", "5", "6", "9" }) {
			assertTrue(id, percent(score(id, Screens.picture(LevelTree.getLevel(id), true))) >= 50);
		}
		LevelTree.setCurrentSet("More shapes", RuntimeEnvironment.getApplication());
		LevelTree.Level kept = LevelTree.getLevel("1");
		int clear = percent(score("1", Screens.picture(kept, true)));
		kept.shapes.get(1).not = 1;
		File crossed = Screens.picture(kept, true);
		kept.shapes.get(1).not = -1;
		assertTrue(percent(score("1", crossed)) < clear);
	}

	@Test
	public void withoutBothExtrasItClosesAtOnce() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProcessFileActivity.class);
		intent.putExtra(ProcessFileActivity.LEVEL_FILE, "/none.jpg");
		assertTrue(Robolectric.buildActivity(ProcessFileActivity.class, intent).create().get().isFinishing());
	}
}
