package com.zaltatia.a_maze_ing;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * Plain data holder for offsets, size, corner radius, bounds and a bitmap. selected marks a
 * selected button and starts false.
 */
public class Viewport {
	public class Offsets {
		public float offsetX;
		public float offsetY;
	}
	
	public class Dimensions {
		public int width;
		public int height;
	}
	
	public class Indices {
		public int y;
		public int x;
	}
	
	Offsets offsets = new Offsets();	
	Dimensions dimensions = new Dimensions();	
	Indices cornerRadius = new Indices();	
	boolean selected = false;
	RectF bounds = new RectF();
	Bitmap bitmap;
	
}
