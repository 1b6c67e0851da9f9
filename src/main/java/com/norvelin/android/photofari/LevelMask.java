/*
 * Draws a level's shapes in an 800 by 600 design space scaled to the view's measured size, and
 * adds the level id and score for completed levels. setLevel supplies the level, and History uses
 * this view as a grid tile. onDraw computes a scale for each axis and hands off to doDraw. doDraw
 * colours each shape white or red by the sign of its not value and strokes a translucent band
 * around the outline before the thin edge.
 */
package com.norvelin.android.photofari;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.norvelin.android.photofari.camera.CameraView;
import com.norvelin.android.photofari.model.Arc;
import com.norvelin.android.photofari.model.Circle;
import com.norvelin.android.photofari.model.Line;
import com.norvelin.android.photofari.model.Polygon;
import com.norvelin.android.photofari.model.Rectangle;

/**
 * Renders the shapes of a level
 */
public class LevelMask extends View {
	/**
	 * The level being drawn; while it is null, onDraw and doDraw draw nothing.
	 */
	public LevelTree.Level level;
	/**
	 * Outline strokes are white for normal shapes and red for shapes whose not value is negative;
	 * mPaintText draws the level id and score.
	 */
	private Paint mPaint, mPaintNot, mPaintText;
	/**
	 * Translucent copies of the outline colours, alpha 70 of 255; they are built with FILL style
	 * but switched to STROKE in doDraw, where they draw wide bands around each outline.
	 */
	private Paint mFill, mFillNot;

	/**
	 * When false, the id and score text is left out even for completed levels.
	 */
	public boolean bDrawLevelInfo = true;

	/**
	 * Shape coordinates use this 800 by 600 design space, which onDraw scales to the view's
	 * measured size.
	 */
	private static final int MAX_HEIGHT = 600;
	private static final int MAX_WIDTH = 800;
	    
    public LevelMask(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    initDrawing(context);
    }

    public LevelMask(Context context) {
	    super(context);
	    initDrawing(context);
    }
	
    public void setLevel(LevelTree.Level aLevel) {
    	this.level = aLevel;
    }
    
	@Override
	protected void onMeasure(int wMeasureSpec, int hMeasureSpec) {
	    int measuredWidth = MeasureSpec.getSize(wMeasureSpec);
	    int measuredHeight = MeasureSpec.getSize(hMeasureSpec);

	    // Unlike LabelView, uses the no-margins variant of the fixed-ratio size.
	    Size sz = CameraView.getFixedRatioSizeNoMargins(measuredWidth, measuredHeight);
	    setMeasuredDimension(sz.width, sz.height);
	}
	    
	private void initDrawing(Context context) {
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);        
        mPaint.setStyle(Style.STROKE);        
        
        mPaintNot = new Paint();
        mPaintNot.setColor(Color.RED);        
        mPaintNot.setStyle(Style.STROKE);        
        
        mFill = new Paint();
        mFill.setColor(Color.WHITE);        
        mFill.setStyle(Style.FILL);
        mFill.setAlpha(70);
        
        mFillNot = new Paint();
        mFillNot.setColor(Color.RED);        
        mFillNot.setStyle(Style.FILL);
        mFillNot.setAlpha(70);

        mPaintText = new Paint();
        mPaintText.setAntiAlias(true);
        mPaintText.setTextSize(30);
        mPaintText.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Diavlo_MEDIUM_II_37.otf"));
        mPaintText.setColor(getResources().getColor(R.color.orange));
        mPaintText.setShadowLayer(3.85f, 3.0f, 3.0f, getResources().getColor(R.color.black));

	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (level != null) {
	        // Each axis scales on its own: a 200 by 150 view gives 0.25 and 0.25, while a 200 by
	        // 100 view gives 0.25 and about 0.167.
	        float scaleX = getMeasuredWidth()/(float)MAX_WIDTH;
	        float scaleY = getMeasuredHeight()/(float)MAX_HEIGHT;
	        this.doDraw(canvas, scaleX, scaleY);
		}
	}
	
	protected void doDraw(Canvas canvas, float scaleX, float scaleY) {
		if (level == null) return;
		
		// Scaling is skipped when either factor is not positive, as when the view measured zero.
		if (scaleX > 0 && scaleY > 0) {
			canvas.scale(scaleX, scaleY);
		}

	    // Outlines are 2 divided by the horizontal scale in design units, so about 2 screen pixels
	    // after scaling: at 0.25 the width is 8.
	    mPaint.setStrokeWidth(2/scaleX);
	    mPaintNot.setStrokeWidth(2/scaleX);
		mFill.setStyle(Style.STROKE);        
	    mFillNot.setStyle(Style.STROKE);        

		for (int i = 0; i < level.shapes.size(); i++) {
			if (level.shapes.get(i) instanceof Line) {
				Line l = (Line)level.shapes.get(i);
				// The band is thickness*2+1 units wide and centred on the line, with the thin
				// outline drawn over it; thickness 5 gives an 11-unit band reaching 5.5 units each
				// side.
				mFill.setStrokeWidth(l.thickness*2+1);
				mFillNot.setStrokeWidth(l.thickness*2+1);
				canvas.drawLine(l.startx, l.starty, l.finishx, l.finishy, l.not < 0 ? mFillNot : mFill);
				canvas.drawLine(l.startx, l.starty, l.finishx, l.finishy, l.not < 0 ? mPaintNot : mPaint);
			} else if (level.shapes.get(i) instanceof Rectangle) {
				Rectangle rect = (Rectangle)level.shapes.get(i);
				mFill.setStrokeWidth(rect.thickness*2+1);
				mFillNot.setStrokeWidth(rect.thickness*2+1);
				canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, rect.not < 0 ? mFillNot : mFill);
				canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, rect.not < 0 ? mPaintNot : mPaint);
			} else if (level.shapes.get(i) instanceof Polygon) {
				Polygon polygon = (Polygon)level.shapes.get(i);
				mFill.setStrokeWidth(polygon.thickness*2+1);
				mFillNot.setStrokeWidth(polygon.thickness*2+1);
				Path path = new Path();
				// The first point starts the path and each later point adds an edge; an empty
				// point list gives an empty path.
				for (int j = 0; j < polygon.points.size(); j++) {
					PointF p = polygon.points.get(j);
					if (j == 0) {
						path.moveTo(p.x, p.y);
					} else {
						path.lineTo(p.x, p.y);
					}
				}
				canvas.drawPath(path, (polygon.not < 0 ? mFillNot : mFill));
				canvas.drawPath(path, (polygon.not < 0 ? mPaintNot : mPaint));
			} else if (level.shapes.get(i) instanceof Circle) {
				Circle c = (Circle)level.shapes.get(i);
				// The inner band is centred half its width inside the radius, so it spans radius
				// minus thicknessin up to radius, and the outer band spans radius to radius plus
				// thicknessout: with radius 100 and thicknessin 10, a 10-wide stroke at radius 95
				// covers 90 to 100.
				mFill.setStrokeWidth(c.thicknessin);
				mFillNot.setStrokeWidth(c.thicknessin);
				canvas.drawCircle(c.centerx, c.centery, c.radius - (c.thicknessin/2), c.not < 0 ? mFillNot : mFill);                    							
				mFill.setStrokeWidth(c.thicknessout);
				mFillNot.setStrokeWidth(c.thicknessout);
				canvas.drawCircle(c.centerx, c.centery, c.radius + (c.thicknessout/2), c.not < 0 ? mFillNot : mFill);                    							
				canvas.drawCircle(c.centerx, c.centery, c.radius, c.not < 0 ? mPaintNot : mPaint);                    							
			} else if (level.shapes.get(i) instanceof Arc) {
				Arc c = (Arc)level.shapes.get(i);
				mFill.setStrokeWidth(c.thicknessin);
				mFillNot.setStrokeWidth(c.thicknessin);
				// Uses the same inner and outer bands as a circle, built as bounding ovals.
				// drawArc takes a sweep in degrees, so spreadangle acts as the end angle: start 30
				// with spreadangle 120 sweeps 90 degrees, and useCenter false draws no lines to
				// the centre.
				RectF ovalMin = new RectF(c.centerx-(c.radius-c.thicknessin/2), c.centery-(c.radius-c.thicknessin/2),
						c.centerx+ c.radius-c.thicknessin/2, c.centery+c.radius-c.thicknessin/2);
				canvas.drawArc(ovalMin, c.startangle, (c.spreadangle-c.startangle), false, c.not < 0 ? mFillNot : mFill);   
				mFill.setStrokeWidth(c.thicknessout);
				mFillNot.setStrokeWidth(c.thicknessout);
				RectF ovalMax = new RectF(c.centerx-(c.radius+c.thicknessout/2), c.centery-(c.radius+c.thicknessout/2),
						c.centerx+ c.radius+c.thicknessout/2, c.centery+c.radius+c.thicknessout/2);
				canvas.drawArc(ovalMax, c.startangle, (c.spreadangle-c.startangle), false, c.not < 0 ? mFillNot : mFill);
				RectF oval = new RectF(c.centerx-c.radius, c.centery-c.radius,
						c.centerx+ c.radius, c.centery+c.radius);
				canvas.drawArc(oval, c.startangle, (c.spreadangle-c.startangle), false, c.not < 0 ? mPaintNot : mPaint);
			}
		}
		// The id is drawn left-aligned near the top left only for completed levels that have an
		// id; dividing the text size by scaleX makes it show at about 20 pixels.
		if (bDrawLevelInfo && this.level.completed && this.level.id != null) {
			mPaintText.setTextAlign(Paint.Align.LEFT);
	        mPaintText.setTextSize(20/scaleX);
			canvas.drawText(this.level.id, 12, 110, mPaintText);
		}
		if (bDrawLevelInfo && this.level.completed) {
			// The score, with a percent sign, is right-aligned, with its right end and baseline 10
			// units inside the right and bottom edges of the design space.
			mPaintText.setTextAlign(Paint.Align.RIGHT);
	        mPaintText.setTextSize(22/scaleX);
			canvas.drawText(String.valueOf(level.score)+"%", 790, 590, mPaintText);
		}
	}	
}
