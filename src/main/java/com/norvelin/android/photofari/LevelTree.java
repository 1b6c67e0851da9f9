/*
 * Holds every level set parsed from the XML resources as static state shared by all screens, plus
 * a current set that getLevel, getNextLevel and getCompletedLevels read. loadLevelTree must run
 * first, since those lookups dereference levelSets and currentSet; GamePanel does this when
 * isLoaded is false. Progress is stored per set in the UserFile preferences, under keys that join
 * the set name and a level id with ';', and a reload rebuilds it from there.
 */
package com.norvelin.android.photofari;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.graphics.PointF;

import com.norvelin.android.photofari.model.Arc;
import com.norvelin.android.photofari.model.Circle;
import com.norvelin.android.photofari.model.Line;
import com.norvelin.android.photofari.model.Polygon;
import com.norvelin.android.photofari.model.Rectangle;
import com.norvelin.android.photofari.model.Shape;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The level sets from res/xml, one set per file, with the progress that ProcessFileActivity keeps
 * in the "UserFile" preferences.
 */
public class LevelTree {
	/**
	 * Each file is read as one levelset element whose levels and shapes attach to it in document
	 * order.
	 */
	private static final int[] LEVEL_FILES = { R.xml.basic, R.xml.moreshapes };
	private static final String CURRENT_SET = "currentLevelSet";

	public static class Level {
		public String id, name, file, timeStamp;
		public List<Shape> shapes = new ArrayList<Shape>();
		public boolean completed;
		public int score, scorethreshold;
		/**
		 * Back link to the set the level was parsed into.
		 */
		public LevelSet currentlevelSet;
	}

	public static class LevelSet {
		public String name;
		public List<Level> levels = new ArrayList<Level>();
	}

	private static List<LevelSet> levelSets;
	private static LevelSet currentSet;

	public static boolean isLoaded() {
		return levelSets != null;
	}

	/**
	 * Parses every level file, marks the levels that the preferences hold as completed, and
	 * makes the stored set current, else the first one.
	 */
	public static void loadLevelTree(Context context) {
		SharedPreferences settings = context.getSharedPreferences("UserFile", 0);
		List<LevelSet> sets = new ArrayList<LevelSet>();
		try {
			for (int i = 0; i < LEVEL_FILES.length; i++) {
				XmlResourceParser parser = context.getResources().getXml(LEVEL_FILES[i]);
				LevelSet set = null;
				Level level = null;
				// Only start tags matter: levelset opens a set, level opens a level in that set,
				// and any other element becomes a shape of the most recent level.
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event != XmlPullParser.START_TAG)
						continue;
					if (parser.getName().equals("levelset")) {
						set = new LevelSet();
						set.name = parser.getAttributeValue(null, "name");
						sets.add(set);
					} else if (parser.getName().equals("level")) {
						level = new Level();
						level.id = parser.getAttributeValue(null, "id");
						level.name = parser.getAttributeValue(null, "name");
						// scorethreshold must be present and an integer, or the parse fails and is
						// rethrown as Bad level file.
						level.scorethreshold = Integer.parseInt(parser.getAttributeValue(null, "scorethreshold"));
						level.currentlevelSet = set;
						set.levels.add(level);
					} else {
						level.shapes.add(parseShape(parser));
					}
				}
				parser.close();

				// A stored value such as "1;2;" splits into the ids 1 and 2; with the default
				// empty value no level is marked.
				for (String id : settings.getString("Completed" + set.name + ";", "").split(";")) {
					Level done = findLevel(set, id);
					if (done != null) {
						done.completed = true;
						// Keys are the prefix, the set name, ';' and the id, e.g.
						// LevelFileBasic;2; a missing file stays null and a missing score stays 0.
						done.file = settings.getString("LevelFile" + set.name + ";" + id, null);
						done.score = settings.getInt("LevelScore" + set.name + ";" + id, 0);
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("Bad level file", e);
		}
		levelSets = sets;
		// The first set is the fallback; setCurrentSet then switches to the stored name when such
		// a set exists.
		currentSet = sets.get(0);
		setCurrentSet(settings.getString(CURRENT_SET, currentSet.name), context);
	}

	/**
	 * A shape element's attributes are the model's field names; a polygon's points read
	 * "x,y x,y ...".
	 */
	private static Shape parseShape(XmlResourceParser parser) throws Exception {
		String tag = parser.getName();
		Shape shape;
		if (tag.equals("line"))
			shape = new Line();
		else if (tag.equals("rectangle"))
			shape = new Rectangle();
		else if (tag.equals("polygon"))
			shape = new Polygon();
		else if (tag.equals("circle"))
			shape = new Circle();
		else if (tag.equals("arc"))
			shape = new Arc();
		else
			throw new IllegalArgumentException("Unknown shape " + tag);
		// Every other attribute is set by reflection on a public int field of the same name, so an
		// unknown name or a non-integer value throws and fails the whole load.
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			String value = parser.getAttributeValue(i);
			if (parser.getAttributeName(i).equals("points")) {
				// Whitespace separates points and a comma separates x from y, so "10,20 30,40"
				// gives two points; a points attribute on a non-polygon tag throws a
				// ClassCastException.
				for (String point : value.trim().split("\\s+")) {
					String[] xy = point.split(",");
					((Polygon)shape).points.add(new PointF(Float.parseFloat(xy[0]), Float.parseFloat(xy[1])));
				}
			} else {
				shape.getClass().getField(parser.getAttributeName(i)).setInt(shape, Integer.parseInt(value));
			}
		}
		return shape;
	}

	/**
	 * Linear search by id; the first match wins.
	 */
	private static Level findLevel(LevelSet set, String id) {
		for (Level level : set.levels) {
			if (level.id.equals(id))
				return level;
		}
		return null;
	}

	public static List<LevelSet> getLevelSets() {
		return levelSets;
	}

	/**
	 * Makes the named set current and remembers it; an unknown name changes nothing.
	 */
	public static void setCurrentSet(String name, Context context) {
		// The loop does not stop at a match, so with duplicate names the last one becomes current.
		for (LevelSet set : levelSets) {
			if (set.name.equals(name)) {
				currentSet = set;
				SharedPreferences.Editor editor = context.getSharedPreferences("UserFile", 0).edit();
				editor.putString(CURRENT_SET, name);
				editor.commit();
			}
		}
	}

	/**
	 * The current set's level with this id, null if none.
	 */
	public static Level getLevel(String id) {
		return findLevel(currentSet, id);
	}

	/**
	 * The current set's first level not yet completed, null when all are.
	 */
	public static Level getNextLevel() {
		for (Level level : currentSet.levels) {
			if (!level.completed)
				return level;
		}
		return null;
	}

	/**
	 * A new list on each call, in the set's level order.
	 */
	public static List<Level> getCompletedLevels() {
		List<Level> completed = new ArrayList<Level>();
		for (Level level : currentSet.levels) {
			if (level.completed)
				completed.add(level);
		}
		return completed;
	}

	/**
	 * The current set's completed ids, each followed by ';', as loadLevelTree reads them back.
	 */
	public static String packCompletedLevels() {
		StringBuilder packed = new StringBuilder();
		for (Level level : getCompletedLevels()) {
			packed.append(level.id).append(';');
		}
		return packed.toString();
	}
}
