/*
 * Starts SplashScreen under Robolectric and prints the texts of its flipper's current child. It
 * then polls until the flipper leaves child 0 for the menu at child 1. texts walks the view tree
 * depth first and brackets each TextView's text.
 */
package com.norvelin.android.photofari;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: runs the launcher, SplashScreen, under Robolectric as the phone would, and
 * prints what it shows until it reaches its menu. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchSplashScreen {
	@Test
	public void launch() throws InterruptedException {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		ViewFlipper vf = (ViewFlipper) splash.findViewById(R.id.switchSplashLayout);
		System.out.println("SplashScreen shows: " + texts(vf.getCurrentView()));
		// Up to 200 rounds of 50 ms, about 10 s, each sleeping and then calling Screens.idle
		// before checking the flipper again.
		for (int i = 0; i < 200 && vf.getDisplayedChild() == 0; i++) {
			Thread.sleep(50);
			Screens.idle();
		}
		assertEquals(1, vf.getDisplayedChild());
		System.out.println("SplashScreen reached its menu: " + texts(vf.getCurrentView()));
	}

	private static String texts(View view) {
		if (view instanceof TextView)
			return "[" + ((TextView) view).getText() + "] ";
		String all = "";
		// Views that are neither a TextView nor a ViewGroup add nothing.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			all += texts(((ViewGroup) view).getChildAt(i));
		return all;
	}
}
