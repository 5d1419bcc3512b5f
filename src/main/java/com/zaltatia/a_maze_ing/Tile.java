package com.zaltatia.a_maze_ing;

import android.graphics.Bitmap;

/**
 * Plain data holder for one tile. It has no behaviour of its own.
 */
public class Tile {
	public class Position {
		public int y;
		public int x;
	}
	
	public class Extent {
		public int width;
		public int height;
	}
	
	public int variant;
	public Bitmap image;
	Extent extent = new Extent();
	Position position = new Position();
	boolean selected;
	boolean visible;
	int stage;
	
}
