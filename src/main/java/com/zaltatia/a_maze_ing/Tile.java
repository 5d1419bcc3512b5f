package com.zaltatia.a_maze_ing;

import android.graphics.Bitmap;

/**
 * Plain data holder for one border of the maze: its number, image, size and position, whether it
 * casts a shadow and stops the ball, and its type. It has no behaviour of its own.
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
	
	public int number;
	public Bitmap image;
	Extent extent = new Extent();
	Position position = new Position();
	boolean hasShadow;
	boolean solid;
	int type;
	
}
