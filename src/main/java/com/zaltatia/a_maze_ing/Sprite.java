package com.zaltatia.a_maze_ing;

import android.graphics.Bitmap;

/**
 * The Sprite class is used to store an image and location.
 */

public class Sprite
{
    /// <summary>
    /// The sprite image.
    /// </summary>
    public Bitmap image;

    /// <summary>
    /// The sprite size.
    /// </summary>
    public class PanelBounds
    {
        public int width;
        public int height;

        public float offsetX;
        public float offsetY;
    }
    /**
     * Created with the sprite, so size and position are never null. image stays null until
     * it is assigned.
     */
    PanelBounds size = new PanelBounds();

    /// <summary>
    /// The sprite position.
    /// </summary>
    public class CellPoint
    {
        public float x; public int cellX;
        public float y; public int cellY;
    }

    CellPoint position = new CellPoint();
}
