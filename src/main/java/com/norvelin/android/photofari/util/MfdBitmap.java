/*
 * Applies per-pixel filters to Android bitmaps and scores how well a bitmap's colours run on in
 * straight lines. Each static filter copies the source pixels into an int array, computes new ARGB
 * values from each pixel's 3x3 neighbourhood or from a lookup table, and writes them into a new
 * bitmap with the source's size and config. The instance methods resample a straight strip or a
 * ring sector of a source bitmap into a rectangular bitmap, and score a bitmap column by column.
 * Scoring stores totalColumns and accurateCount, so getTotal, getSuccesses and toString only mean
 * something after calculateBitmapAccuracy has run.
 */
package com.norvelin.android.photofari.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.FloatMath;

public class MfdBitmap {

	/**
	 * 3x3 kernels stored row-major and indexed as 3 * (row + 1) + (col + 1) by findEdges; SOBEL_V
	 * weighs left against right neighbours, so it reacts to vertical edges, and SOBEL_H weighs top
	 * against bottom.
	 */
	public static final float[] SOBEL_V = new float[] {-1, 0, 1, -2, 0, 2, -1, 0, 1};
	public static float[] SOBEL_H = new float[] {-1, -2, -1, 0, 0, 0, 1, 2, 1};
	
	/**
	 * findEdges reads these two static references rather than the constants, so reassigning either
	 * one changes every later findEdges call in the process.
	 */
	protected static float[] vEdgeMatrix = SOBEL_V;
	protected static float[] hEdgeMatrix = SOBEL_H;
	
	// Score
	private int totalColumns = 0;
	/**
	 * Columns that passed in the last calculateBitmapAccuracy run; it is reset at the start of
	 * each run, and totalColumns is the divisor for the percentage.
	 */
	private int accurateCount = 0;
	
    /**
     * Marks flat areas black and keeps texture as gray: an interior pixel turns black only when
     * all eight neighbours differ from it by less than levels in summed channel difference,
     * otherwise it gets its own luma. For example, with levels 30 a neighbour that is 10 off in
     * each channel gives 30, which is not below 30, so the pixel stays gray.
     */
    public static Bitmap findEdges2(Bitmap origBitmap, int levels) {
        int picw = origBitmap.getWidth();
        int pich = origBitmap.getHeight();
        int[] pPixel = new int[picw * pich];
        origBitmap.getPixels(pPixel, 0, picw, 0, 0, picw, pich);
        int[] pNewPixel = new int[picw * pich];

        // The one-pixel frame is always black because the interior test below needs all eight
        // neighbours to exist.
        for (int j = 0; j < picw; j++)
        {
            pNewPixel[j] = Color.BLACK;
        }
        for (int j = 0; j < picw; j++)
        {
            pNewPixel[((pich - 1) * picw) + j] = Color.BLACK;
        }
        for (int j = 0; j < pich; j++)
        {
            pNewPixel[(j * picw) + 0] = Color.BLACK;
        }
        for (int j = 0; j < pich; j++)
        {
            pNewPixel[(j * picw) + (picw - 1)] = Color.BLACK;
        }

        for (int j = 1, i; j < pich - 1; j++)
        {
            for (i = 1; i < picw - 1; i++)
            {
            	int m = j * picw + i;
            	int px = pPixel[m];
                if (ColorDiffFactor(px,pPixel[(j-1)*picw+(i-1)]) < levels &&
                    ColorDiffFactor(px,pPixel[(j)*picw+(i-1)]) < levels &&
                    ColorDiffFactor(px,pPixel[(j+1)*picw+(i-1)]) < levels &&
                    ColorDiffFactor(px,pPixel[(j-1)*picw+(i)]) < levels &&
                    ColorDiffFactor(px,pPixel[(j+1)*picw+(i)]) < levels &&
                    ColorDiffFactor(px,pPixel[(j-1)*picw+(i+1)]) < levels &&
                    ColorDiffFactor(px,pPixel[(j)*picw+(i+1)]) < levels &&
                    ColorDiffFactor(px,pPixel[(j+1)*picw+(i+1)]) < levels)
                    pNewPixel[j * picw + i] = Color.BLACK;
                else
                {
                	int gray = getGray(px);
                	// Packs the gray value into all three channels with full alpha, whatever the
                	// source alpha was.
                	pNewPixel[j * picw + i] = ((255 << 24) | ((gray & 0xff) << 16) | ((gray & 0xff) << 8) | (gray & 0xff));
                }
            }
        }
        Bitmap bitmapCopy = Bitmap.createBitmap(picw, pich, origBitmap.getConfig());
        bitmapCopy.setPixels(pNewPixel, 0, picw, 0, 0, picw, pich);
        return bitmapCopy;
    }    
    
    public static int getRed(int px) {
    	// The shift binds tighter than the mask, so this is (px >> 16) & 0xff; alpha bits are
    	// dropped.
    	return px >> 16 & 0xff;
    }

    public static int getGreen(int px) {
    	return px >> 8 & 0xff;
    }
    
    public static int getBlue(int px) {
    	return px & 0xff;
    }
    
    public static int getGray(int px) {
    	// The weights add up to 256, so dividing by 256 keeps the result in 0..255, and the +128
    	// rounds instead of truncating. For example, pure red 255 gives (19635 + 128) / 256 = 77.
    	return (77 * getRed(px) + 150 * getGreen(px) + 29 * getBlue(px) + 128) / 256;
    }
    
    /**
     * Embosses by taking, per channel, the top-left neighbour minus the bottom-right neighbour,
     * then brightens the result and keeps only pixels whose RGB length exceeds filterTh; other
     * pixels, and the untouched one-pixel frame, stay 0 (fully transparent). For example, red 200
     * at top-left and 150 at bottom-right gives 50, while the reverse gives -50, which is clamped
     * to 0, so only edges in one diagonal direction show.
     */
    public static Bitmap findEdgesEmboss(Bitmap origBitmap, int filterTh) {
        int picw = origBitmap.getWidth();
        int pich = origBitmap.getHeight();
        int[] pPixel = new int[picw * pich];
        origBitmap.getPixels(pPixel, 0, picw, 0, 0, picw, pich);
        int[] pNewPixel = new int[picw * pich];

		int index, ppx;
		// Only k00 and k22 are nonzero, so eight of the nine products in each sum are zero.
		int k00 = 1, k01 = 0, k02 = 0,
			k10 = 0, k11 = 0, k12 = 0,
			k20 = 0, k21 = 0, k22 = -1;
		float[] hsv = new float[3];
		int r, g, b, c00, c01, c02, c10, c11, c12, c20, c21, c22;
		// With w 1 and offset 0, the division and addition below leave each sum unchanged.
		int w = 1, offset = 0;
		
		for (int y = 1; y < pich - 1; y++) {
			for (int x = 1; x < picw - 1; x++) {
				index = y * picw + x;
				// The first digit of each c name is the column (x - 1, x, x + 1) and the second is
				// the row, so c01 is the left neighbour, not the one above.
				c00 = pPixel[(y-1) * picw + (x - 1)];
				c01 = pPixel[y * picw + (x - 1)];
				c02 = pPixel[(y+1) * picw + (x - 1)];

				c10 = pPixel[(y-1) * picw + x];
				c11 = pPixel[y * picw + x];
				c12 = pPixel[(y+1) * picw + x];

				c20 = pPixel[(y-1) * picw + (x+1)];
				c21 = pPixel[(y) * picw + (x+1)];
				c22 = pPixel[(y+1) * picw + (x+1)];

				r = (getRed(c00) * k00 + getRed(c01) * k01 + getRed(c02) * k02 +
					 getRed(c10) * k10 + getRed(c11) * k11 + getRed(c12) * k12 +
					 getRed(c20) * k20 + getRed(c21) * k21 + getRed(c22) * k22) / w + offset;
				g = (getGreen(c00) * k00 + getGreen(c01) * k01 + getGreen(c02) * k02 +
					 getGreen(c10) * k10 + getGreen(c11) * k11 + getGreen(c12) * k12 +
					 getGreen(c20) * k20 + getGreen(c21) * k21 + getGreen(c22) * k22) / w + offset;
				b = (getBlue(c00) * k00 + getBlue(c01) * k01 + getBlue(c02) * k02 +
					 getBlue(c10) * k10 + getBlue(c11) * k11 + getBlue(c12) * k12 +
					 getBlue(c20) * k20 + getBlue(c21) * k21 + getBlue(c22) * k22) / w + offset;

				r = Math.min(255, Math.max(0, r));
				g = Math.min(255, Math.max(0, g));
				b = Math.min(255, Math.max(0, b));
				
				// Builds the pixel in place: red shifted and made opaque, then green ORed in, then
				// blue.
				r = r << 16 | 0xff000000;
				g = g << 8 | r;
				ppx = b | g;
				pNewPixel[index] = ppx;

				Color.colorToHSV(pNewPixel[index], hsv);
				// V lies in 0..1, so its square root brightens dark results most; for example,
				// 0.25 becomes 0.5 and 1 stays 1.
				hsv[2] = FloatMath.sqrt(hsv[2]);
				ppx = Color.HSVToColor(hsv);
				// getL ranges from 0 up to about 441.7 (white), so filterTh is compared on that
				// scale, not 0..255.
				if (getL(ppx) > filterTh)
				{
					pNewPixel[index] = ppx;
				}
				else {
					pNewPixel[index] = 0;
				}
			}
		}
		
		Bitmap newBitmap = Bitmap.createBitmap(picw, pich, origBitmap.getConfig());
		newBitmap.setPixels(pNewPixel, 0, picw, 0, 0, picw, pich);
		return newBitmap;
	}
	
	/**
	 * Computes the Sobel gradient magnitude separately for red, green and blue, keeping each
	 * pixel's own alpha. Near the border, a neighbour that falls outside the image is replaced by
	 * the centre pixel's own row or column, so every pixel, including the frame, gets a value.
	 */
	public static Bitmap findEdges(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] inPixels = new int[width * height];
		bitmap.getPixels(inPixels, 0, width, 0, 0, width, height);
		
		int[] outPixels = new int[width * height];
		int index = 0;
		
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				
				int rh = 0;
				int gh = 0;
				int bh = 0;
				int rv = 0;
				int gv = 0;
				int bv = 0;
				int alpha = inPixels[y * width + x] & 0xFF000000;
				
				for (int row = -1; row <= 1; row++) {
					int iy = y + row;
					int ioffset;
					if (0 <= iy && iy < height) {
						ioffset = iy * width;											
					} else {
						ioffset = y * width;
					}
					// Index of the middle entry of the kernel row: rows -1, 0 and 1 give 1, 4 and
					// 7, and adding col (-1..1) covers all nine entries.
					int moffset = 3 * (row + 1) + 1;
					for (int col = -1; col <= 1; col++) {
						int ix = x + col;
						if (!(0 <= ix && ix < width)) {
							ix = x;
						}
						ix += ioffset;
						int rgb = inPixels[ix];
						float h = hEdgeMatrix[moffset + col];
						float v = vEdgeMatrix[moffset + col];
						int r = (rgb & 0xFF0000) >> 16;
						int g = (rgb & 0xFF00) >> 8;
						int b = rgb & 0xFF;
						// The float product is cast back to int by the compound assignment; with
						// the integer Sobel weights nothing is lost.
						rh += h * r;
						gh += h * g;
						bh += h * b;
						rv += v * r;
						gv += v * g;
						bv += v * b;
					}
				}
				int rs = rh * rh + rv * rv;
				// Divides the magnitude by 1.8 before clamping. For example, a sharp red step from
				// 0 to 255 between columns gives rv = 255 * 4 = 1020 and rh = 0, so 1020 / 1.8 =
				// 566, clamped to 255.
				int r = (int)(Math.sqrt(rs) / 1.8);
				int gs = gh * gh + gv * gv;
				int g = (int)(Math.sqrt(gs) / 1.8);
				int bs = bh * bh + bv * bv;
				int b = (int)(Math.sqrt(bs) / 1.8);

				r = clamp(r);
				g = clamp(g);
				b = clamp(b);
				
				outPixels[index++] = alpha | (r << 16) | (g << 8) | b;
			}
		}
		
		Bitmap newBitmap = Bitmap.createBitmap(width, height, bitmap.getConfig());
		newBitmap.setPixels(outPixels, 0, width, 0, 0, width, height);
		return newBitmap;
	}

	/**
	 * Maps each colour channel through one 256-entry table built from brightness and contrast,
	 * leaving alpha as it was.
	 */
	public static Bitmap contrastFilter(Bitmap bitmap, float brightness, float contrast) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] inPixels = new int[width * height];
		bitmap.getPixels(inPixels, 0, width, 0, 0, width, height);
		
		int[] outPixels = new int[width * height];

		int r, g, b;
		int alpha;
        
        int[] rTable, gTable, bTable;
        // All three names point at the same array, so red, green and blue get an identical curve.
        rTable = gTable = bTable = makeTable(brightness, contrast);
        
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
            	int rgb = inPixels[y * width + x];
                alpha = rgb & 0xFF000000;
                r = (rgb >> 16) & 0x000000FF;
                g = (rgb >>  8) & 0x000000FF;
                b = (rgb >>  0) & 0x000000FF;
                r = rTable[r];
                g = gTable[g];
                b = bTable[b];
                rgb = alpha | (r << 16) | (g << 8) | b;
                outPixels[y * width + x] = rgb;
            }
        }

		Bitmap newBitmap = Bitmap.createBitmap(width, height, bitmap.getConfig());
		newBitmap.setPixels(outPixels, 0, width, 0, 0, width, height);
		return newBitmap;
	}
	
    /**
     * Builds the curve once so each pixel needs only three array lookups. For example, brightness
     * 1 and contrast 2 map 0 to -0.5 (clamped to 0), 128 to 128 and 255 to 1.5 * 255 (clamped to
     * 255).
     */
    protected static int[] makeTable(float brightness, float contrast) {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            float f = i / 255.0f;
            f = transferFunction(f, brightness, contrast);
            // The cast truncates toward zero before the clamp, so -127.5 becomes -127 and is then
            // clamped to 0.
            table[i] = clamp((int) (255 * f));
        }
        return table;
    }
    
    public static int clamp(int c) {
        return (c < 0 ? 0 : (c > 255 ? 255 : c));
    }

    protected static float transferFunction(float h, float brightness, float contrast) {
       // Scales by brightness first, then stretches the result around the midpoint 0.5 by
       // contrast, so contrast 1 leaves the scaled value as it is.
       float p = h * brightness;
        
       p = ((p - 0.5f) * contrast) + 0.5f;
       
        return p;
    }    
	
	/**
	 * Euclidean length of the RGB triple, alpha ignored.
	 */
	private static float getL(int ppx) {
		int r, g, b;
		r = getRed(ppx);
		g = getGreen(ppx);
		b = getBlue(ppx);
		return FloatMath.sqrt(r*r + g*g + b*b);
	}
	
	/**
	 * Sum of absolute channel differences, from 0 for identical colours up to 765 for black
	 * against white; alpha is not compared.
	 */
	private static int ColorDiffFactor(int Color1, int Color2) 
	{ 
	    return Math.abs(Color.red(Color1) - Color.red(Color2)) + 
	                 Math.abs(Color.green(Color1) - Color.green(Color2)) + 
	                 Math.abs(Color.blue(Color1) - Color.blue(Color2)); 
	} 
	
	/**
	 * Counts the columns where at least one row has a pixel that is not dark and whose next
	 * precision pixels to the right are similar to it, then returns that count as a rounded
	 * percentage of the columns scanned. Which helper runs depends on the row, so rows above or
	 * below are only read where they exist.
	 */
	public int calculateBitmapAccuracy(
			Bitmap oMap, 
			int precision, 
			int experience) {		

		/*
		 * precision - количество последовательных пикселей, которое должно обладать тем
		 * 			или иным свойством как, к примеру, до близости нахождения к пикселям 
		 * 			цвета выбранной шкалы или близим точкам других бликов цвета.
		 * 
		 * experience - коэффициент разности цветов позволяющий варьировать допуск до 
		 * 			цвета шкалы где 0 - полное соответствие, а 100 полноей несоответствие.  
		 */
		
        
		totalColumns = oMap.getWidth() - precision;

		accurateCount = 0;
        int totalRows = oMap.getHeight();
        int picw = oMap.getWidth();
        int pich = oMap.getHeight();
        int[] pPixel = new int[picw * pich];
        
        oMap.getPixels(pPixel, 0, picw, 0, 0, picw, pich);
		// Columns stop at width - precision - 1, so i + precision reaches at most the last column.
		for (int i = 0; i < totalColumns; i++) {
			boolean correct = false;
			// Rows are scanned top to bottom and the first passing row ends the column, so each
			// column adds at most one to accurateCount.
			for (int j = 0; j < totalRows; j++) {
				// A one-row bitmap has no rows above or below, so only the same row is compared.
				if (totalRows == 1) {
					if(IsNotDark(pPixel, picw, i,j) && AboutColorSingleRow(pPixel, picw, i,j,precision,experience))
					{
			    		correct = true;
			    		break;
					} 
				}else if (j == 0) {
					if(IsNotDark(pPixel, picw, i,j) && AboutColorFirstRow(pPixel, picw, i,j,precision,experience))
			    	{
			    		correct = true;
			    		break;
			    	}
				} else if (j == totalRows - 1) {
					if(IsNotDark(pPixel, picw, i,j) && AboutColorLastRow(pPixel, picw, i,j,precision,experience))
			    	{
			    		correct = true;
			    		break;
			    	}
				} else {
					if(IsNotDark(pPixel, picw, i,j) && AboutColor(pPixel, picw, i,j,precision,experience))
					{
			    		correct = true;
			    		break;
					} 
				}
			}
			if (correct)
				accurateCount++;
		}

		// Percentage is taken over totalColumns, as in toString. For example, 25 hits with width
		// 60 and precision 10 gives 25*100/50 = 50.
		float accuracy = ((float)accurateCount * 100) / totalColumns;
		return Math.round(accuracy);

	}

	/**
	 * Resamples a strip of 2 * thickness + 1 rows running from start towards finish into a new
	 * bitmap whose rows are lines parallel to the segment. For example, start (0,0) to finish
	 * (3,4) with precision 3 and thickness 2 gives width 5 + 3 - 1 = 7 and height 5. Samples
	 * outside the source, or on its column 0 or row 0, stay 0.
	 */
	public Bitmap calculateBitmapRectangleEnvelope(
			Bitmap oMap, 
			int precision, 
			Point start, 
			Point finish,
			int thickness) {
		
    	// The segment length is truncated to an int before precision - 1 is added.
    	int newWidth = (int) Math.sqrt(Math.pow((finish.x - start.x),2)+Math.pow((finish.y - start.y),2)) + precision - 1;

    	int newHeight = thickness * 2 + 1;
    	
    	double theta = 0;
    	
    	// A vertical segment leaves theta at 0; only the diagonal cases read theta, and they all
    	// have differing x.
    	if (finish.x != start.x) {
    		theta = Math.atan((double)(finish.y - start.y) / (finish.x - start.x));
    	}
    	
    	Point rStart;
    	PointF iStep, jStep;
    	
		// Axis-aligned directions step one whole pixel at a time; the diagonal cases step by a
		// fraction of the segment and move across rows along the unit perpendicular (sin theta,
		// cos theta) with signs set by the case.
		char quadrant = findQuadrant(start,finish);
		PointF oMapTarget = new PointF(0,0);

		switch (quadrant) {
		case 'u':
			// Rows j = 0..2 * thickness cover columns start.x - thickness - 1 to start.x +
			// thickness - 1, and each row moves upward.
			rStart = new Point((start.x - (thickness + 1)), start.y);
        	iStep = new PointF(0, -1);
        	jStep = new PointF(1, 0);
			break;

		case 'd':
        	rStart = new Point(start.x + (thickness + 1), start.y);
        	iStep = new PointF(0, 1);
        	jStep = new PointF(-1, 0);
			break;

		case 'r':
        	rStart = new Point(start.x, start.y - (thickness + 1));
        	iStep = new PointF(1, 0);
        	jStep = new PointF(0, 1);
			break;

		case 'l':
        	rStart = new Point(start.x, start.y + (thickness + 1));
        	iStep = new PointF(-1, 0);
        	jStep = new PointF(0, -1);
			break;

		case '4':
        	rStart = new Point(start.x + Math.round((float) ((thickness + 0.5f) * Math.cos(Math.PI / 2 - theta))),
        			start.y - Math.round((float) ((thickness + 0.5f) * Math.sin(Math.PI / 2 - theta))));
        	// Each step is the segment divided by newWidth, so sample i sits at i / newWidth of
        	// the way to finish and the last sample stops one step short of it.
        	iStep = new PointF((float)(finish.x - start.x)/newWidth, (float)(finish.y - start.y)/newWidth);
	    	jStep = new PointF(-1.f * (float) Math.sin(theta), (float)Math.cos(theta));
			break;

		case '3':
        	rStart = new Point(start.x - Math.round((float) ((thickness + 0.5f) * Math.sin(theta))),
        			start.y + Math.round((float) ((thickness + 0.5f) * Math.cos(theta))));
        	iStep = new PointF((float)(finish.x - start.x)/newWidth, (float)(finish.y - start.y)/newWidth);
        	jStep = new PointF((float)Math.sin(theta), -1.f * (float)Math.cos(theta));
			break;

		case '2':
        	rStart = new Point(start.x - Math.round((float) ((thickness + 0.5f) * Math.sin(theta))),
        			start.y + Math.round((float) ((thickness + 0.5f) * Math.cos(theta))));
        	iStep = new PointF((float)(finish.x - start.x)/newWidth, (float)(finish.y - start.y)/newWidth);
        	jStep = new PointF((float)Math.sin(theta), -1.f * (float)Math.cos(theta));
			break;

		case '1':
        	rStart = new Point(start.x + Math.round((float) ((thickness + 0.5f) * Math.sin(theta))),
        			start.y - Math.round((float) ((thickness + 0.5f) * Math.cos(theta))));
        	iStep = new PointF((float)(finish.x - start.x)/newWidth, (float)(finish.y - start.y)/newWidth);
        	jStep = new PointF(-1.f * (float)Math.sin(theta), (float)Math.cos(theta));
			break;
		default:
			rStart = new Point(0, 0);
			iStep = new PointF(0, 0);
			jStep = new PointF(0, 0);
			break;
		}
		
        int picw = oMap.getWidth();
        int pich = oMap.getHeight();
        int[] pPixel = new int[picw * pich];
        int[] pNewPixel = new int[newWidth * newHeight];
        
        oMap.getPixels(pPixel, 0, picw, 0, 0, picw, pich);
        
    	// For quadrant 0 (start equals finish) no sampling happens and the result stays all zeros.
    	if (quadrant != '0') {
	        for (int j = 0; j < newHeight; j++) {
	        	// Each row restarts at rStart moved j perpendicular steps, so fractional error
	        	// does not build up from row to row.
	        	oMapTarget.set(rStart.x, rStart.y);
	        	oMapTarget.offset(j * jStep.x, j * jStep.y);
		        for (int i = 0; i < newWidth; i++) {
		        	if (oMapTarget.x > 0 && oMapTarget.y > 0 && 
		        			oMapTarget.x < oMap.getWidth() && oMapTarget.y < oMap.getHeight()) {
		        		// The float position is truncated to whole pixels, which for positive
		        		// coordinates is the pixel containing it.
		        		pNewPixel[j * newWidth + i] = pPixel[(int)oMapTarget.y * picw + (int)oMapTarget.x];
		        	}
		        	oMapTarget.offset(iStep.x, iStep.y);
		        }
	        }
    	}
        
		Bitmap rMap = Bitmap.createBitmap(
				newWidth, 
				newHeight, 
				oMap.getConfig());
		rMap.setPixels(pNewPixel,  0,  newWidth, 0, 0, newWidth, newHeight);
		
		return rMap;
	}

	/**
	 * Resamples a ring sector around center into a rectangle: row j samples radius - inThickness +
	 * j and columns move through the angle, starting from the smaller of fromAngle and toAngle.
	 */
	public Bitmap calculateBitmapRoundEnvelope(
			Bitmap oMap, 
			int precision, 
			Point center, 
			int radius,
			int inThickness,
			int outThickness,
			int fromAngle,
			int toAngle) {
    	
		double alpha;
    	// Only the size of the sweep is used, so 30 to 120 and 120 to 30 both give 90 degrees.
    	if (toAngle > fromAngle) {
    		alpha = Math.toRadians(toAngle - fromAngle);
    	} else {
    		alpha = Math.toRadians(fromAngle - toAngle);
    	}
		
    	// Arc length at the inner radius plus precision - 1. For example, radius 100, inThickness 10
    	// and 90 degrees give (int)(90 * 1.5708) + precision - 1 = 141 + precision - 1.
    	int newWidth = (int) ((radius - inThickness) * alpha) + precision - 1;
    	
    	int newHeight = inThickness + outThickness + 1;
    	
    	// Divides the sweep by the inner arc length alone, so the last precision - 1 columns run
    	// past the swept angle.
    	double stepTheta = alpha / ((double)newWidth - precision + 1);
    	
    	// The first row lies on the inner radius; r grows by one pixel per row at the end of the
    	// outer loop.
    	float r = radius - inThickness;
    	
        int picw = oMap.getWidth();
        int pich = oMap.getHeight();
        int[] pPixel = new int[picw * pich];
        int[] pNewPixel = new int[newWidth * newHeight];
        
        oMap.getPixels(pPixel, 0, picw, 0, 0, picw, pich);
        
        for (int j = 0; j < newHeight; j++) {
        	// theta starts at the smaller of the two angles and grows, which turns clockwise on
        	// screen because y points down.
        	double theta = Math.toRadians(Math.min(fromAngle, toAngle));
	        for (int i = 0; i < newWidth; i++) {
	        	PointF oMapTarget = new PointF(
	        			(float)(center.x + r * Math.cos(theta)), 
	        			(float)(center.y + r * Math.sin(theta)));
	        	// The same bounds rule as the rectangle envelope: samples outside the source, or
	        	// on its column 0 or row 0, stay 0.
	        	if (oMapTarget.x > 0 && oMapTarget.y > 0 && 
	        			oMapTarget.x < oMap.getWidth() && oMapTarget.y < oMap.getHeight()) {
	        		pNewPixel[j * newWidth + i] = pPixel[(int)oMapTarget.y * picw + (int)oMapTarget.x];
	        	}
	        	theta += stepTheta;
	        }
	        r += 1;
        }
        
		Bitmap rMap = Bitmap.createBitmap(
				newWidth, 
				newHeight, 
				oMap.getConfig());
		rMap.setPixels(pNewPixel,  0,  newWidth, 0, 0, newWidth, newHeight);
		
		return rMap;
	}

	/**
	 * Classifies the direction from start to finish in screen coordinates where y grows downward:
	 * u, d, r and l for axis-aligned moves, 1 up-right, 2 up-left, 3 down-left, 4 down-right, and
	 * 0 when the points coincide.
	 */
	private static char findQuadrant(Point start, Point finish) {
		
		if (start.x == finish.x && start.y > finish.y) { return 'u';}
		if (start.x == finish.x && start.y < finish.y) { return 'd';}
		if (start.y == finish.y && start.x < finish.x) { return 'r';}
		if (start.y == finish.y && start.x > finish.x) { return 'l';}
		if (start.x < finish.x && start.y > finish.y) { return '1';}
		if (start.x > finish.x && start.y > finish.y) { return '2';}
		if (start.x > finish.x && start.y < finish.y) { return '3';}
		if (start.x < finish.x && start.y < finish.y) { return '4';}
			
		return '0';
	}
	
	/**
	 * Width minus precision from the last calculateBitmapAccuracy run, or 0 before any run.
	 */
	public int getTotal() {
		return totalColumns;
	}
	public int getSuccesses() {
		return accurateCount;
	}
	@Override
	public String toString() {
		// The score here is over totalColumns, as in calculateBitmapAccuracy. Before any
		// calculation this is 0/0 = NaN, which Math.round turns into 0.
		return "Successes: " + getSuccesses() + ", Total: " + getTotal() + ", Score: " + Math.round(((float)accurateCount * 100) / totalColumns) + "%";	
	}
	
	/**
	 * Returns false only when all three channels are below 50; for example, (60, 0, 0) counts as
	 * not dark.
	 */
	public boolean IsNotDark(int[] pPixel, int picw, int i, int j) {
		int px = pPixel[j * picw + i];
		int r = getRed(px);
		int g = getGreen(px);
		int b = getBlue(px);	
		
		if(r < 50 &&
				g < 50 &&
				b < 50) {
			return false;
		}
		return true;
	}

	/**
	 * True when every one of the next precision pixels in the same row is similar to pixel (i, j),
	 * stopping at the first failure; precision 0 gives true.
	 */
	public boolean AboutColorSingleRow(int[] pPixel, int picw, int i, int j, int precision, int experience) {
		boolean correct = true;
		for (int k = 1; k <= precision; k++) {
			correct = SimilarColor(pPixel[j * picw + i], pPixel[j * picw + (i+k)], experience);
			if (!correct) {
				correct = false;
				break;
			}
		}
		return correct;
	}
	
	/**
	 * For each offset k, the pixel k to the right in the same row or in the row below must be
	 * similar; one offset with neither match fails the whole check.
	 */
	public boolean AboutColorFirstRow(int[] pPixel, int picw, int i, int j, int precision, int experience) {
		boolean correct = true;
		for (int k = 1; k <= precision; k++) {
			if(SimilarColor(pPixel[j * picw + i], pPixel[j * picw + (i+k)], experience) ||
					SimilarColor(pPixel[j * picw + i], pPixel[(j+1) * picw + (i+k)], experience)) {
				correct = true; 
			} else {
				correct = false;
			}
			if (!correct) {
				correct = false;
				break;
			}							
		}
		return correct;
	}
	
	/**
	 * Like the first-row check, but the row above is used because the last row has no row below.
	 */
	public boolean AboutColorLastRow(int[] pPixel, int picw, int i, int j, int precision, int experience) {
		boolean correct = true;
		for (int k = 1; k <= precision; k++) {
			if(SimilarColor(pPixel[j * picw + i], pPixel[j * picw + (i+k)], experience) ||
					SimilarColor(pPixel[j * picw + i], pPixel[(j-1) * picw + (i+k)], experience)) {
				correct = true; 
			} else {
				correct = false;
			}
			if (!correct) {
				correct = false;
				break;
			}							
		}
		return correct;
	}

	/**
	 * For each offset k, any of the three pixels k to the right (row above, same row, row below)
	 * may match.
	 */
	public boolean AboutColor(int[] pPixel, int picw, int i, int j, int precision, int experience) {
		boolean correct = true;
		for (int k = 1; k <= precision; k++) {
			if(SimilarColor(pPixel[j * picw + i], pPixel[(j-1) * picw + (i+k)], experience) ||
					SimilarColor(pPixel[j * picw + i], pPixel[j * picw + (i+k)], experience) ||
					SimilarColor(pPixel[j * picw + i], pPixel[(j+1) * picw + (i+k)], experience)) {
				correct = true; 
			} else {
				correct = false;
			}
			if (!correct) {
				correct = false;
				break;
			}							
		}
		return correct;
	}
	
	/**
	 * Each channel difference is scaled to 0..100 with integer truncation and the three are summed
	 * (0..300), then compared with experience inclusively. For example, a red difference of 30
	 * alone gives 30 * 100 / 255 = 11, so it is similar when experience is 11 or more.
	 */
	public boolean SimilarColor(int Color1, int Color2, int experience) {
		int r = Math.abs(Color.red(Color1) - Color.red(Color2)) * 100 / 255;
		int g = Math.abs(Color.green(Color1) - Color.green(Color2)) * 100 / 255;
		int b = Math.abs(Color.blue(Color1) - Color.blue(Color2)) * 100 / 255;
		
		if (r + g + b <= experience) {
			return true;
		}
		
		return false;
	}

}
