/*
 * Shows the player's completed levels as a paged grid of thumbnail tiles, eight per page across
 * three table rows, and lets the player pick one to revisit. onCreate loads the list from
 * LevelTree. onNextPage and onPrevPage move the shared offset mCurrentPos and call onLoadPage,
 * which rebuilds the tiles and refreshes the Prev and Next buttons through updateButtonState.
 * Paging runs from the buttons or from a horizontal fling caught in dispatchTouchEvent. Choosing a
 * tile writes its id and a history flag to the "UserFile" preferences and finishes the activity.
 */
package com.norvelin.android.photofari;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.Toast;

import java.io.File;
import java.util.List;

public class History extends Activity implements GestureDetector.OnGestureListener  {
	/**
	 * The three table rows from the layout; onLoadPage places up to three tiles in each, skipping
	 * the third cell of the last row.
	 */
	TableRow[] mRow = new TableRow[3];
	/**
	 * Index in levels of the first tile on the current page; it moves in steps of eight.
	 */
	int mCurrentPos = 0;
	/**
	 * Tiles placed on the current page, placeholders included; it is zero until the first load,
	 * which lets the first onNextPage load the page at offset 0 without moving.
	 */
	int nPageSize = 0;
	Button btnPrev, btnNext;
	private GestureDetector gestureDetector;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history);
        // The activity is its own listener, so flings passed on by dispatchTouchEvent arrive in
        // onFling.
        gestureDetector = new GestureDetector(this, this);
        
		mRow[0] = (TableRow)findViewById(R.id.row1);
		mRow[1] = (TableRow)findViewById(R.id.row2);
		mRow[2] = (TableRow)findViewById(R.id.row3);
        
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Diavlo_BOOK_II_37.otf");
        Button btnExit = (Button) findViewById(R.id.exit);
        btnExit.setTypeface(tf);
        btnExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	            finish();
            }         
        });
        btnPrev = (Button) findViewById(R.id.prev);
        btnPrev.setTypeface(tf);
        btnPrev.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 				onPrevPage();
             }         
         });
        btnNext = (Button) findViewById(R.id.next);
        btnNext.setTypeface(tf);
        btnNext.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 				onNextPage();
             }         
         });
        
        // Must be set before onNextPage and updateButtonState, which both read its size.
        levels = LevelTree.getCompletedLevels();
     	// With nPageSize still 0 this loads the first page in place; with an empty list it loads
     	// nothing, and the next line still hides both paging buttons.
     	onNextPage();
     	updateButtonState();
    }

	private List<LevelTree.Level> levels;
	private LevelMask current;
	private void onLoadPage() {
		// Removes only LevelMask children, from index 2 down to 0, so each removal leaves the
		// lower indexes in place; other views in the rows stay.
		for (int i = 0; i < 3; i++) {
			View child2 = mRow[i].getChildAt(2);
			if (child2 != null && child2 instanceof LevelMask) {
				mRow[i].removeViewAt(2);
			}
			View child1 = mRow[i].getChildAt(1);
			if (child1 != null && child1 instanceof LevelMask) {
				mRow[i].removeViewAt(1);
			}
			View child0 = mRow[i].getChildAt(0);
			if (child0 != null && child0 instanceof LevelMask) {
				mRow[i].removeViewAt(0);
			}
		}
		nPageSize = 0;
		Display display = getWindowManager().getDefaultDisplay();
		// Tile height is the display height less 30 pixels, split over three rows, and width keeps
		// a 4:3 shape: a 480-pixel display gives (480-30)/3 = 150 high and 150*4/3 = 200 wide.
		int nHeight = (display.getHeight()-18-12)/3;
		int nWidth = nHeight*4/3;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				// The last cell of the third row is skipped, so a page holds at most eight tiles.
				if (i == 2 && j == 2) continue;
				// Level tiles are placed while levels remain; after that, empty placeholders fill
				// the page so it always counts eight. With 11 levels, the page at offset 8 gets
				// three level tiles and five placeholders.
				if (mCurrentPos + nPageSize < levels.size() && nPageSize < 8) {
					LevelMask lv = new LevelMask(this);
	    			TableRow.LayoutParams prm = new TableRow.LayoutParams(nWidth, nHeight);
	    			prm.setMargins(3, 3, 3, 3);
	    			lv.setLayoutParams(prm);
	    			lv.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							// Tiles whose level has no id do nothing; otherwise the id is stored
							// with historyMode 1, and commit writes synchronously so both values
							// are saved before the screen closes.
							if (((LevelMask)view).level.id == null) return;
							SharedPreferences settings = getSharedPreferences("UserFile", 0);
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("currentLevelId", ((LevelMask)view).level.id);
							editor.putInt("historyMode", 1);
							editor.commit();
					        finish();
						}
	    			});
	    			
	    			lv.setLevel(levels.get(mCurrentPos + nPageSize));
	    			if (lv.level.file != null) {
	    				File fileImage = new File(lv.level.file);
	    				// A null path or a missing file gives a black tile; a decode failure,
	    				// including an Error such as running out of memory, is shown as a toast
	    				// and leaves the tile without a background.
	    				if (fileImage.exists()) {
	    	            	try {  
	    	            		lv.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(lv.level.file)));
	    	                } catch (Exception ex) {
	    	        			Toast.makeText(this, ex.toString(), Toast.LENGTH_SHORT).show();
	    	                } catch (Error err) {
	    	        			Toast.makeText(this, err.toString(), Toast.LENGTH_SHORT).show();
	    	                }	    					
	    				} else {
	    					lv.setBackgroundColor(getResources().getColor(R.color.black));
	    				}	
	    			} else {
	    				lv.setBackgroundColor(getResources().getColor(R.color.black));
	    			}
	    			mRow[i].addView(lv, j);
	    			nPageSize++;
				} else if (nPageSize < 8) {
					// Placeholders get no level and no click listener, so LevelMask draws nothing
					// on them.
					LevelMask lv = new LevelMask(this);
	    			TableRow.LayoutParams prm = new TableRow.LayoutParams(nWidth, nHeight);
	    			prm.setMargins(3, 3, 3, 3);
	    			lv.setLayoutParams(prm);
	    			mRow[i].addView(lv, j);
	    			nPageSize++;					
				}
			}
		}
		updateButtonState();
		// Asks the VM to reclaim the removed tiles and their decoded bitmaps.
		System.gc();
	}
	
	private void onNextPage() {
        try {  
			// Advances by nPageSize, which is eight after any load, and only while levels lie past
			// the current page; a failure while loading is shown as a toast.
			if (mCurrentPos + nPageSize < levels.size()) {
				mCurrentPos += nPageSize;
				onLoadPage();
			}
        } catch (Exception ex) {
			Toast.makeText(this, ex.toString(), Toast.LENGTH_SHORT).show();
        }
	}
	
	private void onPrevPage() {
        try {  
			// Steps back by the fixed page size of eight, clamped at zero.
			if (mCurrentPos > 0) {
				mCurrentPos -= 8;
				if (mCurrentPos < 0) mCurrentPos = 0;
				onLoadPage();
			}
        } catch (Exception ex) {
			Toast.makeText(this, ex.toString(), Toast.LENGTH_SHORT).show();
        }
	}
	
	private void updateButtonState() {
		// Both buttons are hidden when there are no completed levels; Prev is enabled only past
		// the first page and Next only while levels remain after this page.
		if (levels.size() == 0) {
			btnPrev.setVisibility(View.GONE);
			btnNext.setVisibility(View.GONE);
		} else {
			btnPrev.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.VISIBLE);
		}
		if (mCurrentPos > 0) {
			btnPrev.setEnabled(true);
		} else {
			btnPrev.setEnabled(false);
		}
		if (mCurrentPos + nPageSize < levels.size()) {
			btnNext.setEnabled(true);
		} else {
			btnNext.setEnabled(false);
		}
	}	

	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch reaches the gesture detector before normal dispatch, so a fling is seen even
		// over tiles that handle clicks; returning the normal dispatch result keeps tile clicks
		// working.
		gestureDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent motionEvent) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent motionEvent) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent motionEvent) {
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent motionEvent) {
		// Saves the same preferences as a tile click, but only when current is set.
		if (current != null) {
			SharedPreferences settings = getSharedPreferences("UserFile", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("currentLevelId", current.level.id);
			editor.putInt("historyMode", 1);
			editor.commit();
	        finish();
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// GestureDetector passes the horizontal velocity as the third argument: a positive value
		// shows the next page, and zero or negative shows the previous one; each call does nothing
		// at the matching end of the list.
		if (distanceX > 0) {
			onNextPage();
		} else {
			onPrevPage();
		}				
		return true;
	}
}
