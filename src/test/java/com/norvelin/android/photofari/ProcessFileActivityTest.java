/*
 * Tests scoring a picture against a level under Robolectric's native graphics. A picture drawn
 * along the shapes passes and is stored with a thumbnail, and a blank one fails and is deleted.
 * Each shape kind scores, and a missing extra closes the screen. The last three tests call
 * MfdBitmap directly on small black bitmaps with white strokes. They check edge detection and the
 * envelopes cut around a segment or an arc.
 */
package com.norvelin.android.photofari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvelin.android.photofari.util.MfdBitmap;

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

	/**
	 * Builds the same extras GamePanel sends, a file path and a level id, runs the activity to
	 * resumed and calls Screens.idle before returning it.
	 */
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
		// The score text must be digits followed by %, e.g. 87%, and only the number is returned.
		assertTrue(text, text.matches("\\d+%"));
		return Integer.parseInt(text.replace("%", ""));
	}

	static int icon(ProcessFileActivity result) {
		// Reads which drawable resource the icon was created from, picture_ok or picture_not_ok.
		return shadowOf(((ImageView) result.findViewById(R.id.resultIcon)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void pictureAlongTheShapesPassesIsStoredAndLeadsToTheNextLevel() throws Exception {
		File picture = Screens.picture(LevelTree.getLevel("1"), true);
		ProcessFileActivity result = score("1", picture);
		int score = percent(result);
		assertTrue(score >= LevelTree.getLevel("1").scorethreshold);
		assertEquals(R.drawable.picture_ok, icon(result));
		// The thumbnail is expected in a Thumbnails folder beside the picture under the same file
		// name, and its path is what the reload reads back as the level's file.
		File thumbnail = new File(picture.getParentFile(), "Thumbnails/" + picture.getName());
		assertTrue(thumbnail.exists());

		LevelTree.loadLevelTree(RuntimeEnvironment.getApplication());
		LevelTree.Level stored = LevelTree.getLevel("1");
		assertTrue(stored.completed);
		assertEquals(score, stored.score);
		assertEquals(thumbnail.getAbsolutePath(), stored.file);

		// Back after a pass opens a fresh GamePanel without LEVEL_ID, so it moves on to the next
		// uncompleted level, and the picture itself is kept.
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

		// Tapping the icon after a failure reopens the same level through LEVEL_ID and deletes the
		// picture.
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
		// This shape's not field is -1; the picture is drawn with it set to 1 and -1 is restored
		// before scoring, and that picture must score lower than the clear one.
		kept.shapes.get(1).not = 1;
		File crossed = Screens.picture(kept, true);
		kept.shapes.get(1).not = -1;
		assertTrue(percent(score("1", crossed)) < clear);
	}

	@Test
	public void withoutBothExtrasItClosesAtOnce() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProcessFileActivity.class);
		intent.putExtra(ProcessFileActivity.LEVEL_FILE, "/none.jpg");
		// Only LEVEL_FILE is set, so create alone must already leave the activity finishing.
		assertTrue(Robolectric.buildActivity(ProcessFileActivity.class, intent).create().get().isFinishing());
	}

	/** Draws in white on the black 100x100 bitmap that drawn makes. */
	interface Stroke {
		void draw(Canvas canvas, Paint paint);
	}

	static Bitmap drawn(Stroke stroke) {
		// 100x100 with a black background and a white 5 px stroke, so a red channel over 128 means
		// a lit pixel.
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);
		stroke.draw(canvas, paint);
		return bitmap;
	}

	@Test
	public void edgesAcrossEitherAxisAreFound() {
		Bitmap halves = drawn((canvas, paint) -> {
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(50, 0, 100, 100, paint);
		});
		// The left half is black and the right half white, so the vertical boundary at x = 50 must
		// show as an edge at the centre pixel.
		assertTrue(Color.red(MfdBitmap.findEdges(halves).getPixel(50, 50)) > 128);
	}

	@Test
	public void envelopeOfASegmentIsCentredOnItWhateverItsDirection() {
		// Horizontal, vertical and two slanted segments, each also tried end to start, so the
		// envelope's middle column at row 5 must hit the stroke whatever the direction.
		int[][] segments = { { 20, 50, 80, 50 }, { 50, 20, 50, 80 }, { 20, 60, 80, 50 }, { 20, 50, 80, 60 } };
		for (int[] s : segments) {
			Bitmap picture = drawn((canvas, paint) -> canvas.drawLine(s[0], s[1], s[2], s[3], paint));
			for (boolean reversed : new boolean[] { false, true }) {
				Point start = reversed ? new Point(s[2], s[3]) : new Point(s[0], s[1]);
				Point finish = reversed ? new Point(s[0], s[1]) : new Point(s[2], s[3]);
				Bitmap envelope = new MfdBitmap().calculateBitmapRectangleEnvelope(picture, 2, start, finish, 5);
				assertTrue(start + " to " + finish, Color.red(envelope.getPixel(envelope.getWidth() / 2, 5)) > 128);
			}
		}
	}

	@Test
	public void roundEnvelopeSweepsBetweenItsAnglesInEitherOrder() {
		// A quarter arc of radius 40 about (50,50) from 0 to 90 degrees; the envelope is asked for
		// with the angles in both orders and must find the stroke in its middle column either way.
		Bitmap picture = drawn((canvas, paint) -> canvas.drawArc(new RectF(10, 10, 90, 90), 0, 90, false, paint));
		for (int[] angles : new int[][] { { 0, 90 }, { 90, 0 } }) {
			Bitmap envelope = new MfdBitmap().calculateBitmapRoundEnvelope(picture, 2, new Point(50, 50), 40, 5, 5,
					angles[0], angles[1]);
			assertTrue(angles[0] + " to " + angles[1], Color.red(envelope.getPixel(envelope.getWidth() / 2, 5)) > 128);
		}
	}
}
