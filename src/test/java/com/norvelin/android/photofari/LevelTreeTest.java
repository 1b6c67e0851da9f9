/*
 * Loads the real level resources and checks that every shape kind is parsed with its fields. It
 * also checks that per-set progress and the current set are saved and then restored by a reload.
 */
package com.norvelin.android.photofari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norvelin.android.photofari.model.Arc;
import com.norvelin.android.photofari.model.Circle;
import com.norvelin.android.photofari.model.Line;
import com.norvelin.android.photofari.model.Polygon;
import com.norvelin.android.photofari.model.Rectangle;
import com.norvelin.android.photofari.model.Shape;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelTreeTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void levelFilesGiveEveryShapeKindWithItsFields() {
		LevelTree.loadLevelTree(app);
		Set<Class<?>> kinds = new HashSet<Class<?>>();
		boolean kept = false;
		for (LevelTree.LevelSet set : LevelTree.getLevelSets()) {
			for (LevelTree.Level level : set.levels) {
				for (Shape shape : level.shapes) {
					kinds.add(shape.getClass());
					// Records whether any shape in the files has its not field at -1.
					kept |= shape.not == -1;
				}
			}
		}
		assertEquals(new HashSet<Class<?>>(Arrays.asList(Line.class, Rectangle.class, Polygon.class, Circle.class, Arc.class)), kinds);
		assertTrue(kept);

		LevelTree.Level roof = LevelTree.getLevel("6");
		// Level 6's first shape is a three-point polygon, so getLines gives two segments that
		// share the middle point.
		Line[] lines = ((Polygon) roof.shapes.get(0)).getLines();
		assertEquals(2, lines.length);
		assertEquals(400, lines[0].finishx);
		assertEquals(150, lines[1].starty);
		assertEquals(15, lines[1].thickness);
		Circle plate = (Circle) LevelTree.getLevel("5").shapes.get(0);
		// These values arrive through the reflective int setter in parseShape.
		assertEquals(360, plate.spreadangle);
		assertEquals(200, plate.radius);
	}

	@Test
	public void progressAndTheCurrentSetComeBackPerSet() {
		LevelTree.loadLevelTree(app);
		LevelTree.Level level = LevelTree.getLevel("2");
		level.completed = true;
		// Writes progress the way loadLevelTree reads it: packCompletedLevels gives "2;", and the
		// file and score keys join the set name and the id.
		app.getSharedPreferences("UserFile", 0).edit()
				.putString("CompletedBasic;", LevelTree.packCompletedLevels())
				.putString("LevelFileBasic;2", "/thumb.jpg")
				.putInt("LevelScoreBasic;2", 80).commit();
		LevelTree.setCurrentSet("More shapes", app);

		LevelTree.loadLevelTree(app);
		// After the reload the stored current set, More shapes, is current, and Basic's progress
		// does not show there.
		assertTrue(LevelTree.getCompletedLevels().isEmpty());
		assertEquals("More shapes", LevelTree.getNextLevel().currentlevelSet.name);
		assertFalse(LevelTree.getLevel("2").completed);

		LevelTree.setCurrentSet("Basic", app);
		// Switching back needs no reload, because the Basic level objects already carry the
		// progress read at load.
		assertEquals(1, LevelTree.getCompletedLevels().size());
		LevelTree.Level back = LevelTree.getCompletedLevels().get(0);
		assertEquals("2", back.id);
		assertEquals(80, back.score);
		assertEquals("/thumb.jpg", back.file);
		assertEquals("1", LevelTree.getNextLevel().id);
	}
}
