/*
 * Scores a photo taken for a level. The picture named in the launching intent is loaded and scaled
 * to 800x600. A background task then passes each of the level's shapes through MfdBitmap's
 * envelope, contrast, edge and accuracy steps, adding the results into a percentage. If the score
 * reaches the level's threshold, the level is marked completed, a thumbnail is written and
 * progress is saved to shared preferences. The result screen shows the score; Back, or a tap on
 * the background or result icon, returns to GamePanel and deletes the photo unless it is kept.
 */
package com.norvelin.android.photofari;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvelin.android.photofari.camera.CameraView;
import com.norvelin.android.photofari.model.Arc;
import com.norvelin.android.photofari.model.Line;
import com.norvelin.android.photofari.model.Polygon;
import com.norvelin.android.photofari.model.Rectangle;
import com.norvelin.android.photofari.model.Shape;
import com.norvelin.android.photofari.util.MfdBitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class ProcessFileActivity extends Activity implements DialogInterface.OnCancelListener {

	public final static String LEVEL_FILE = "level.file";
	public final static String LEVEL_ID = "level.id";

	/**
	 * Passed to calculateBitmapAccuracy as its threshold; ACCURACY_PRECISION goes to both the
	 * envelope and accuracy calls, so one value governs the sampling of a shape from start to end.
	 */
	private static final int ACCURACY_THRESHOLD = 35;
	private static final int ACCURACY_PRECISION = 6;
	private static final int EDGE_THRESHOLD = 75;

	private static final float FILTER_CONTRAST = 1.0f;
	private static final float FILTER_BRIGHTNESS = 1.0f;

	/**
	 * When true, onCreate recreates a per-level debug folder with a report writer, and the task
	 * saves every intermediate bitmap and per-shape counts there.
	 */
	public static boolean debug = false;



	private TextView resultScore;
	private ImageView resultIcon;
	private Animation pulse = null;

	private Bitmap srcBitmap;

	private String filename;
	private String levelId;

	private LevelTree.Level level;

	/**
	 * Set by onPostExecute; performExit passes LEVEL_ID back to GamePanel only while this is
	 * false.
	 */
	private boolean completed = false;

	private CheckBox keepPicture;
	private ImageView tapBtn;
	private File phDir;
	private File debugDir;
	private PrintWriter debugOut;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.result);

			resultScore = (TextView) findViewById(R.id.resultScore);
			resultIcon = (ImageView) findViewById(R.id.resultIcon);
			keepPicture = (CheckBox) findViewById(R.id.keepPicture);

			tapBtn = (ImageView) findViewById(R.id.tap_btn);
			pulse = AnimationUtils.loadAnimation(this, R.anim.scale);

			Typeface tf;
			tf = Typeface.createFromAsset(getAssets(),
					"fonts/Diavlo_MEDIUM_II_37.otf");
			resultScore.setTypeface(tf);
			keepPicture.setTypeface(tf);

			ImageView lbackground = (ImageView) findViewById(R.id.level_background);
			lbackground.setAlpha(190);
			lbackground.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					performExit();
				}
			});

			Bundle extras = getIntent().getExtras();
			filename = extras.getString(LEVEL_FILE);
			levelId = extras.getString(LEVEL_ID);

			phDir = new File(
					Environment.getExternalStorageDirectory().getAbsolutePath()
							+ "/PhotoFari");

			if (!phDir.exists())
				phDir.mkdir();

			// Missing extras end the activity at once; a null extras bundle instead throws, and
			// the outer catch finishes it the same way.
			if ((filename == null) || (levelId == null)) {
				finish();
			} else {
				level = LevelTree.getLevel(levelId);
				if (level != null) {
					if (debug) {
						debugDir = new File(phDir, "debug_level" + level.id);
						// Earlier debug output is removed first so reports from different runs do
						// not mix; a failed delete is ignored and the folder is only created if it
						// is gone.
						if (debugDir.exists())
							try {
								ProcessFileActivity.deleteRecursive(debugDir);
							} catch (Exception ex) {
							}
						if (!debugDir.exists())
							debugDir.mkdir();

						try {
							FileWriter outFile = new FileWriter(new File(
									debugDir, "report.txt"));
							// Autoflush is on, so each println reaches report.txt even if the task
							// later dies.
							debugOut = new PrintWriter(outFile, true);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					Bitmap bm = BitmapFactory.decodeFile(filename);
					// The photo is stretched to exactly 800x600 whatever its aspect ratio.
					// createScaledBitmap can hand back the same object when no scaling is needed,
					// so the original is recycled only when a new bitmap was made; otherwise
					// srcBitmap itself would be recycled.
					srcBitmap = Bitmap.createScaledBitmap(bm, 800, 600, true);
					if (bm != srcBitmap)
						bm.recycle();

					// process pictures in the background
					ImageView b = (ImageView) findViewById(R.id.pic_backgrd);
					b.setImageBitmap(srcBitmap);

					// Started only after level and srcBitmap are set, because doInBackground reads
					// both.
					ProcessImageTask task = new ProcessImageTask();
					task.execute();
				}
			}

			resultIcon.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					performExit();
				}
			});

		} catch (Exception ex) {
			if (debugOut != null)
				ex.printStackTrace(debugOut);
			finish();
		} catch (Error err) {
			if (debugOut != null)
				err.printStackTrace(debugOut);
			finish();
		}
	}

	/**
	 * Reads only the bounds first, then picks the largest power-of-two inSampleSize that keeps
	 * both sides at least 800. For 3264x2448: halving gives 1632x1224 with scale 2; halving again
	 * would give 612 for the height, below 800, so the loop stops and the image decodes at about
	 * 1632x1224. An IOException yields null.
	 */
	public static Bitmap decodeFile(File f) {
		Bitmap bitmap = null;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(f);
			BitmapFactory.decodeStream(in, null, o);
			in.close();

			// The new size we want to scale to
			final int REQUIRED_SIZE = 800;

			// Find the correct scale value. It should be the power of 2.
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE
						|| height_tmp / 2 < REQUIRED_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			in = new FileInputStream(f);
			bitmap = BitmapFactory.decodeStream(in, null,
					o2);
			in.close();
		} catch (IOException e) {
		}
		return bitmap;
	}

	/**
	 * Deletes children depth-first before the directory itself. Because of the short-circuiting
	 * &&, once one child fails no further siblings are attempted and the parent is left in place;
	 * a missing path throws instead of returning false.
	 */
	public static boolean deleteRecursive(File path)
			throws FileNotFoundException {
		if (!path.exists())
			throw new FileNotFoundException(path.getAbsolutePath());
		boolean ret = true;
		if (path.isDirectory()) {
			for (File f : path.listFiles()) {
				ret = ret && ProcessFileActivity.deleteRecursive(f);
			}
		}
		return ret && path.delete();
	}

	/**
	 * Back is consumed so that leaving always goes through performExit; other keys keep their
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			performExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void performExit() {
		try {
			// onPostExecute ticks this box on a passing score, so a winning photo is kept unless
			// the user unticks it, and a failing one is deleted by default.
			if (!keepPicture.isChecked()) {
				File pictureFile = new File(filename);
				pictureFile.delete();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		Intent intentModel = new Intent();
		intentModel.setClass(this, GamePanel.class);
		if ((levelId != null) && (!completed))
			intentModel.putExtra(LEVEL_ID, levelId);
		ProcessFileActivity.this.startActivity(intentModel);
		// The view is cleared before the bitmap is recycled so it never draws a recycled bitmap.
		ImageView b = (ImageView) findViewById(R.id.pic_backgrd);
		b.setImageBitmap(null);

		if (srcBitmap != null) {
			srcBitmap.recycle();
			srcBitmap = null;
		}

		finish();
	}

	/**
	 * Cancelling the progress dialog finishes the activity; the running task itself is not
	 * cancelled here.
	 */
	public void onCancel(DialogInterface dialog) {
		finish();
	}

	/**
	 * Writes a 200x150 JPEG at quality 100 to level.file, so doInBackground must point level.file
	 * at the Thumbnails path before calling this.
	 */
	private void resizeFile() {
		// save a thumbnail of the source picture
		if (srcBitmap != null) {
			Bitmap th = Bitmap.createScaledBitmap(srcBitmap, 200, 150, true);
			try {
				FileOutputStream pfos = new FileOutputStream(level.file);
				try {
					th.compress(Bitmap.CompressFormat.JPEG, 100, pfos);
					pfos.flush();
				} finally {
					pfos.close();
				}
			} catch (Exception ex) {
				Log.e("resizeFile", "Exception while saving image.", ex);
			}
			th.recycle();
		}

	}

	protected class ProcessImageTask extends
			AsyncTask<Context, Integer, Boolean> {
		private final ProgressDialog dialog = new ProgressDialog(
				ProcessFileActivity.this);

		/**
		 * score is reset at the start of doInBackground; totalColumns and accurateCount start at
		 * zero for each new task and are only added to by processLine and the arc branch.
		 */
		private int score = 0;

		private int totalColumns = 0;
		private int accurateCount = 0;

		@Override
		protected void onPreExecute() {
			dialog.setMessage(getResources().getString(R.string.processing));
			dialog.setCancelable(true);
			dialog.setOnCancelListener(ProcessFileActivity.this);
			dialog.show();
		}

		private void saveBitmap(Bitmap envelope, String name) {
			try {
				File pictureFile = new File(debugDir, name);

				FileOutputStream pfos = new FileOutputStream(pictureFile);
				try {
					envelope.compress(Bitmap.CompressFormat.JPEG, 100, pfos);
					pfos.flush();
				} finally {
					pfos.close();
				}
			} catch (Exception ex) {
				if (debugOut != null)
					ex.printStackTrace(debugOut);
			}
		}

		/**
		 * Builds an envelope bitmap around the segment from start to finish with the given
		 * thickness, then contrast-filters it, finds its edges and counts accuracy on the result.
		 * Each intermediate bitmap is recycled as soon as the next is made.
		 */
		private void processLine(MfdBitmap mfd, Line l, String id) {
			Bitmap envelope = mfd.calculateBitmapRectangleEnvelope(srcBitmap,
					ACCURACY_PRECISION, l.getStart(), l.getFinish(),
					l.thickness);

			if (debug)
				saveBitmap(envelope, "line_" + id + "_src.jpg");

			// Filter contrast
			Bitmap bmc = MfdBitmap.contrastFilter(envelope,
					ProcessFileActivity.FILTER_BRIGHTNESS,
					ProcessFileActivity.FILTER_CONTRAST);
			envelope.recycle();

			// Edges
			Bitmap bme = MfdBitmap.findEdges(bmc);
			bmc.recycle();

			if (debug)
				saveBitmap(bme, "line_" + id + "_edges.jpg");

			mfd.calculateBitmapAccuracy(bme, ACCURACY_PRECISION,
					ACCURACY_THRESHOLD);

			if (debug) {
				if (l.not > 0) {
					debugOut.println("line_" + id + "; total: "
							+ mfd.getTotal() + "; successes: "
							+ mfd.getSuccesses());
				} else {
					debugOut.println("line_" + id + "; total: "
							+ mfd.getTotal() + "; successes: "
							+ mfd.getSuccesses() + "("
							+ (mfd.getSuccesses() * l.not) + ")");
				}
			}
			// Weighting: a positive weight adds the sampled columns and its successes. A negative
			// weight adds no columns and subtracts successes times the weight, so a line with
			// weight -1 and 5 successes lowers accurateCount by 5.
			totalColumns += l.not > 0 ? mfd.getTotal() : 0;
			accurateCount += mfd.getSuccesses() * l.not;
			bme.recycle();
		}

		@Override
		protected Boolean doInBackground(final Context... args) {
			try {
				score = 0;

				if (srcBitmap == null) {
					return false;
				}
				MfdBitmap mfd = new MfdBitmap();
				if (debug) {
					saveBitmap(srcBitmap, "main.jpg");
					debugOut.println("Start");
				}

				for (int i = 0; i < level.shapes.size(); i++) {
					Shape shape = level.shapes.get(i);
					// Any non-negative weight is forced to 1 and negative weights are kept, so a
					// shape either counts toward the score or only penalises matches.
					if (shape.not >= 0)
						shape.not = 1;

					if (shape instanceof Line) {
						Line l = (Line) shape;
						processLine(mfd, l, "l" + i);
					} else if (shape instanceof Rectangle) {
						Rectangle r = (Rectangle) shape;
						Line[] lines = r.getLines();
						for (int j = 0; j < lines.length; j++) {
							processLine(mfd, lines[j], "" + i + "_r" + j);
						}
					} else if (shape instanceof Polygon) {
						Polygon p = (Polygon) shape;
						Line[] lines = p.getLines();
						for (int j = 0; j < lines.length; j++) {
							processLine(mfd, lines[j], "" + i + "_p" + j);
						}

					} else if (shape instanceof Arc) {
						Arc c = (Arc) shape;

						// Arcs use a round envelope given by center, radius, inner and outer
						// thickness, start angle and spread. They then go through the same
						// contrast, edge and accuracy steps as lines.
						Bitmap envelope = mfd.calculateBitmapRoundEnvelope(
								srcBitmap, ACCURACY_PRECISION, new Point(
										c.centerx, c.centery), c.radius,
								c.thicknessin, c.thicknessout, c.startangle,
								c.spreadangle);

						if (debug)
							saveBitmap(envelope, "arc_" + i + "_src.jpg");

						// Filter contrast
						Bitmap bmc = MfdBitmap
								.contrastFilter(
										envelope,
										ProcessFileActivity.FILTER_BRIGHTNESS,
										ProcessFileActivity.FILTER_CONTRAST);
						envelope.recycle();

						// Edges
						Bitmap bme = MfdBitmap.findEdges(bmc);
						bmc.recycle();

						if (debug)
							saveBitmap(bme, "arc_" + i + "_edges.jpg");

						mfd.calculateBitmapAccuracy(bme, ACCURACY_PRECISION,
								ACCURACY_THRESHOLD);

						if (debug)
							debugOut.println("arc_" + i + "; total: "
									+ mfd.getTotal() + "; successes: "
									+ mfd.getSuccesses());
						totalColumns += shape.not > 0 ? mfd.getTotal() : 0;
						accurateCount += mfd.getSuccesses() * shape.not;
						bme.recycle();
					}
				}

				// With 200 columns and 130 accurate, round(130 * 100.0 / 200) gives 65. No
				// positive shapes leaves the score at 0; negative shapes can push it below 0,
				// hence the clamp to 0..100 below.
				if (totalColumns != 0) {
					score = Math.round(accurateCount * 100.0f / totalColumns);
				}

				if (debug)
					debugOut.println("Total: columns: " + totalColumns
							+ "; accurate: " + accurateCount
							+ "; percent:  " + score);

				if (score < 0)
					score = 0;
				if (score > 100)
					score = 100;

				// On a pass the threshold is raised to the score just reached, so a later attempt
				// at this level must match or beat it.
				if (score >= level.scorethreshold) {
					level.completed = true;
					level.timeStamp = "" + System.currentTimeMillis();
					level.score = score;
					level.scorethreshold = level.score;
					File file = new File(filename);

					File fileDir = new File(phDir, "Thumbnails");
					if (!fileDir.exists())
						fileDir.mkdir();
					File fileThumbnail = new File(fileDir, file.getName());

					level.file = fileThumbnail.getAbsolutePath();

					resizeFile();

					if (debug)
						debugOut.close();
					return true;
				}
			} catch (Throwable e) {
				Log.e("ProcessImageTask", e.toString());
				if (debugOut != null)
					e.printStackTrace(debugOut);
			}
			// Only the failing and exception paths reach this; the passing path closed the report
			// before returning.
			if (debug)
				try {
					debugOut.flush();
					debugOut.close();
				} catch (Exception ex) {
				}

			return false;
		}

		protected void onProgressUpdate(Integer... progress) {
			// Each progress value is read as a string resource id for the dialog message.
			dialog.setMessage(getResources().getString(progress[0]));
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			if (result) {
				CameraView.resetZoom();

				if (level != null) {
					// save in completed levels string in prefs
					String completedL = LevelTree.packCompletedLevels();
					SharedPreferences settings = getSharedPreferences(
							"UserFile", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("Completed"
							+ level.currentlevelSet.name + ";", completedL);

					// save last level in prefs
					editor.putString("LevelFile"
							+ level.currentlevelSet.name + ";"
							+ levelId, level.file);
					// save level score
					editor.putInt("LevelScore" + level.currentlevelSet.name
							+ ";" + levelId, level.score);
					editor.commit();
				}

				resultIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.picture_ok));
				resultScore.setTextColor(getResources().getColor(R.color.orange));
				keepPicture.setChecked(true);
				completed = true;

			} else {
				resultIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.picture_not_ok));
				resultScore.setTextColor(getResources().getColor(R.color.red));
				keepPicture.setChecked(false);
				completed = false;
			}
			// The score is shown even on failure, including 0 when processing stopped early.
			resultScore.setText(score + "%");

			tapBtn.startAnimation(pulse);
			findViewById(R.id.result_proc).setVisibility(View.VISIBLE);
		}

	}

}
