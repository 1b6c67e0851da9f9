/*
 * Steps through a fixed list of string pages on one TextView, moving on with each tap and
 * finishing after the last page.
 */
package com.norvelin.android.photofari;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the tutorial one page per tap and closes after the last.
 */
public class Tutorial extends Activity {
	private static final int[] PAGES = { R.string.tutorial_1, R.string.tutorial_2, R.string.tutorial_3,
			R.string.tutorial_4, R.string.tutorial_5, R.string.tutorial_6, R.string.tutorial_7 };
	/**
	 * Index into PAGES; it reaches PAGES.length only on the tap that closes the screen, and it is
	 * not saved, so a recreated activity starts again at the first page.
	 */
	private int page = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial);
		final TextView text = (TextView) findViewById(R.id.text1);
		text.setText(PAGES[page]);
		text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				page++;
				if (page < PAGES.length) {
					text.setText(PAGES[page]);
				} else {
					finish();
				}
			}
		});
	}
}
