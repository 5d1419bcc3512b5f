/*
 * Holds a round dot bitmap sized from a ball radius, plus two Bounds records, position and centre,
 * which are created here but never set here.
 */
package com.zaltatia.a_maze_ing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class DotMarker {
	public class Bounds {
		public float x;
		public	float y;
		public int cellX;
		public	int cellY;
	
	}
	public Bitmap dot;
	public int diameter;
	Bounds position = new Bounds();
	Bounds centre = new Bounds();
	
	/**
	 * Sizes 0, 1 and 2 choose 1.0, 1.2 and 1.4 times ballRadius, and any other value chooses 1.6;
	 * ballRadius 20 with size 1 gives a diameter of 24. A diameter that rounds to 0 makes
	 * createBitmap throw.
	 */
	public void createDot(int size, float ballRadius) {
		Paint paint = new Paint();
		
		if (size == 0) {
			diameter = Math.round(ballRadius);
		} else if (size == 1) {
			diameter = Math.round(1.2f * ballRadius);
		} else if (size == 2) {
			diameter = Math.round(1.4f * ballRadius);
		} else {
			diameter = Math.round(1.6f * ballRadius);
		}
		
        dot = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dot);
        
        canvas.drawColor(Color.argb(0, 0, 0, 0));
        paint.setColor(Color.argb(0xff, 0, 0, 0));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1f);
        paint.setAntiAlias(true);
        canvas.drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, paint);
        paint.setColor(Color.argb(0xff, 0x7f, 0x7f, 0x7f));
        paint.setStyle(Paint.Style.STROKE);
        // A 1 px mid-gray outline is drawn over the black disc's edge; because the circle touches
        // the bitmap's edges, the outer half of the stroke is clipped.
        canvas.drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, paint);        
	}
}
