/*
 * Bundles the ball's mutable state as plain fields with no logic; each holder is created once per
 * instance, so code that reads and code that writes the ball work on the same objects.
 */
package com.zaltatia.a_maze_ing;

import android.graphics.Bitmap;

/**
 * Plain data holder for the ball LevelEngine moves: its velocity in px/s, its position (the
 * top-left of the ball bitmap) with rounded copies, the start position, its size and its image.
 */
public class Velocity {
	public class Vector {
		public float x;
		public float y;
	}
	
	public class Position {
		public float x;
		public float y;
		public int cellX;
		public int cellY;
	}
	
	Vector vector = new Vector();
	Position position = new Position();
	Position startPosition = new Position();
	public int ballSize;
	public Bitmap ballImage;
	public boolean ballLoaded;
	
}
