/*
 * Holds one bonus or malus piece as plain fields: type code, value, collected flag, size, a
 * top-left position, a centre and two pre-rendered bitmaps. init must run before either bitmap is
 * read, because it sets type, value and size and creates both images from them. init never touches
 * position or centre, so those keep their zero defaults until something assigns them.
 */
package com.zaltatia.a_maze_ing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A bonus or malus on the board. Type 1 is a round bonus, 2 a round malus, 3 a rectangular bonus
 * and 4 a rectangular malus. position is the top-left, and centre is the centre of a round one.
 */
public class Bonus {
	/**
	 * Float coordinates in px plus integer cell copies; the same class serves both position and
	 * centre.
	 */
	public class Position {
		public float x;
		public float y;
		public int cellX;
		public int cellY;
	}
	
	public class Size {
		public int width;
		public int height;
	}
	
	public int type;
	public int value;
	public boolean collected = false;
	public Bitmap image;
	public Bitmap collectedImage;
	public int diameter;
	Size size = new Size();
	Position position = new Position();
	Position centre = new Position();
	
	/**
	 * Sets the size and builds both images: a green disc or rectangle for a bonus, a red one for a
	 * malus, and a faded copy shown once it is collected. Round types use width as the diameter.
	 */
	public void init(int speedIndex, float width, float height, int type, int value) {
		// One Paint serves both passes; style and colour are set again at the start of each pass,
		// so nothing from the first pass leaks into the second.
		Paint paint = new Paint();
		
		this.type = type;
		this.value = value;
		size.width = Math.round(width);
		size.height = Math.round(height);
		// The diameter is the rounded width, so it only means something for round types 1 and 2; a
		// width of 30.6 gives size.width and diameter 31.
		diameter = size.width;
		
		// Bitmap.createBitmap throws if a rounded width or height is 0 or less, so init needs both
		// sizes to round to at least 1.
		image = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
		collectedImage = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1f);
		// The first pass draws the image at full opacity, the second the faded collected copy.
		for (int pass = 0; pass < 2; pass++) {
			Canvas canvas = new Canvas(pass == 0 ? image : collectedImage);
			// 63 of 255 is roughly a quarter of full opacity, which is what makes the collected
			// copy look faded.
			int alpha = pass == 0 ? 255 : 63;
			canvas.drawColor(Color.argb(0, 0, 0, 0));
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			if (type == 1 || type == 3) {
				paint.setColor(Color.argb(alpha, 0, 160, 40));
			} else {
				paint.setColor(Color.argb(alpha, 200, 20, 20));
			}
			if (type == 1 || type == 2) {
				// The radius is half the width in both directions, so only a square size fills the
				// bitmap exactly with the disc.
				canvas.drawCircle(size.width / 2f, size.height / 2f, size.width / 2f, paint);
			} else {
				canvas.drawRect(0, 0, size.width, size.height, paint);
			}
			// A darker 1-px rim.
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.argb(alpha, 0, 0, 0));
			if (type == 1 || type == 2) {
				// The 1-px stroke is centred on its path, so the 0.5-px inset keeps the whole rim
				// inside the bitmap instead of clipping half of it at the edge.
				canvas.drawCircle(size.width / 2f, size.height / 2f, size.width / 2f - 0.5f, paint);
			} else {
				canvas.drawRect(0.5f, 0.5f, size.width - 0.5f, size.height - 0.5f, paint);
			}
		}
	}
}
