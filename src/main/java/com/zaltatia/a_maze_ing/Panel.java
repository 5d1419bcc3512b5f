/*
 * Groups the original and scaled bitmaps, the source size, the scaled size and the draw position
 * of one panel into inner holders; it has no behaviour, and all four holder fields start non-null
 * with zero or null contents.
 */
package com.zaltatia.a_maze_ing;

import android.graphics.Bitmap;

/**
 * Plain data holder for an image drawn as a panel: the decoded and the scaled bitmap, the source
 * size, the scaled size and the draw position.
 */
public class Panel {
	public class Images {
		public Bitmap original;
		public Bitmap scaled;
	}
	
	public class Size {
		public int width;
		public int height;
	}
	
	public class Position {
		public float x;
		public float y;
	}
	
	Images image = new Images();
	Size size = new Size();
	Size scaledSize = new Size();
	Position position = new Position();
	
}
