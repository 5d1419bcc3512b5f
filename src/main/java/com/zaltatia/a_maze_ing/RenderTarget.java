package com.zaltatia.a_maze_ing;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * The RenderTarget class is used to store information about the graphics surface used to display
 * the game.
 */

public class RenderTarget
{
    /// <summary>
    /// The current Canvas (e.g., display surface).
    /// </summary>
    Canvas canvas;

    /// <summary>
    /// The width of the canvas.
    /// </summary>
    int width;

    /// <summary>
    /// The height of the canvas.
    /// </summary>
    int height;

    /// <summary>
    /// The video surface for this activity.
    /// </summary>
    SurfaceHolder holder;
}
