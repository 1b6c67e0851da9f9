/*
 * Shared Robolectric steps for the app's tests. fresh() must come before any screen starts.
 * startMenu() builds the launcher and runs what it posted to the main looper. menuButton,
 * nextStarted and complete then drive the menu, read the Intents it fires and seed saved progress.
 * picture() writes a JPEG into the app's PhotoFari folder on external storage.
 */
package com.norvelin.android.photofari;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.norvelin.android.photofari.model.Arc;
import com.norvelin.android.photofari.model.Line;
import com.norvelin.android.photofari.model.Polygon;
import com.norvelin.android.photofari.model.Rectangle;
import com.norvelin.android.photofari.model.Shape;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The steps that the tests share: the app's own start, the menu, and pictures for the scorer.
 */
final class Screens {
	/**
	 * AsyncTasks run in line, and the level tree is read afresh, since its statics outlive a test.
	 */
	static void fresh() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		LevelTree.loadLevelTree(RuntimeEnvironment.getApplication());
	}

	static void idle() {
		// In paused looper mode, nothing posted to the main thread runs until this call, which
		// runs every message already due.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The launcher, past its splash. */
	static SplashScreen startMenu() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		idle();
		return splash;
	}

	/** The menu's buttons: 0 Continue, 1 Level packs, 2 Help. */
	static View menuButton(SplashScreen splash, int index) {
		ViewFlipper vf = (ViewFlipper) splash.findViewById(R.id.switchSplashLayout);
		// Child 1 of the flipper holds the menu, and its children are counted in layout order.
		return ((ViewGroup) vf.getChildAt(1)).getChildAt(index);
	}

	static Intent nextStarted() {
		// Pops the oldest started Intent that no call has read yet, or gives null when none is
		// left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Stores progress as ProcessFileActivity does and reads the tree again. */
	static void complete(String set, String packedIds) {
		// Mode 0 is MODE_PRIVATE. Set "A" is stored under key "CompletedA;", with packedIds kept
		// as given. commit writes at once, so the reload below sees it.
		RuntimeEnvironment.getApplication().getSharedPreferences("UserFile", 0).edit()
				.putString("Completed" + set + ";", packedIds).commit();
		LevelTree.loadLevelTree(RuntimeEnvironment.getApplication());
	}

	/** A dark 800x600 JPEG, with light edges along the level's shapes when edges is true. */
	static File picture(LevelTree.Level level, boolean edges) throws IOException {
		// TYPE_INT_RGB has no alpha channel, so ImageIO's JPEG writer accepts the image.
		BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(20, 20, 20));
		g.fillRect(0, 0, 800, 600);
		g.setColor(Color.WHITE);
		g.setStroke(new BasicStroke(6));
		// With edges false the loop walks an empty list and the picture stays plain dark.
		for (Shape shape : edges ? level.shapes : java.util.Collections.<Shape>emptyList()) {
			if (shape instanceof Rectangle) {
				Rectangle r = (Rectangle) shape;
				g.drawRect(r.left, r.top, r.right - r.left, r.bottom - r.top);
			} else if (shape instanceof Line && shape.not > 0) {
				Line l = (Line) shape;
				g.drawLine(l.startx, l.starty, l.finishx, l.finishy);
			} else if (shape instanceof Polygon) {
				for (Line l : ((Polygon) shape).getLines())
					g.drawLine(l.startx, l.starty, l.finishx, l.finishy);
			} else if (shape instanceof Arc) {
				Arc a = (Arc) shape;
				// For startangle 30 and spreadangle 90, drawing starts at -30 with extent -60:
				// clockwise on screen from 30 to 90 degrees past three o'clock, matching the
				// image's y-down axis.
				g.drawArc(a.centerx - a.radius, a.centery - a.radius, 2 * a.radius, 2 * a.radius,
						-a.startangle, a.startangle - a.spreadangle);
			}
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "PhotoFari");
		dir.mkdirs();
		// nanoTime keeps names apart, so repeated calls add files and never overwrite.
		File file = new File(dir, "shot" + System.nanoTime() + ".jpg");
		ImageIO.write(image, "jpg", file);
		return file;
	}
}
