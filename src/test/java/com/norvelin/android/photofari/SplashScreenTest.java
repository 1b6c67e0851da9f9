package com.norvelin.android.photofari;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
	@Test
	public void startReachesTheMenu() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		ViewFlipper vf = (ViewFlipper) splash.findViewById(R.id.switchSplashLayout);
		assertEquals(0, vf.getDisplayedChild());
		for (int i = 0; i < 100 && vf.getDisplayedChild() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, vf.getDisplayedChild());
	}
}
