package com.zaltatia.a_maze_ing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * The BallIcon class is used to store the ball icon graphic.
 */

public class BallIcon
{
    /// <summary>
	/// The size of the ball icon graphic.
	/// </summary>
    public class IconBounds
    {
        public int cellX;
        public int cellY;

        public float x;
        public float y;
    }
	/**
	 * initIcon does not set these bounds.
	 */
	IconBounds position = new IconBounds();
    IconBounds centre = new IconBounds();
    public int size;

    /// <summary>
    /// Represents the the ball graphic.
    /// </summary>
    public Bitmap icon;

	/// <summary>
	/// Create the ball icon image.
	/// </summary>
	/// <param name="gameScreen">Current GameView object.</param>
	/// <param name="index">Selects the size of the ball icon.</param>
	public void initIcon(GameView gameScreen, int index)
	{
        Paint paint = new Paint();

        // The size is layout width / 16 times 1.5, 1.4, 1.3 or 1.2 for index 0 to 3. Any other
        // index gets 1.2. A width of 800 gives 75, 70, 65 or 60.
        if (0 == index)
        {
            size = Math.round((gameScreen.screenLayout.layout.width / 16.0f) * 1.5f);
        }
        else if (1 == index)
        {
            size = Math.round((gameScreen.screenLayout.layout.width / 16.0f) * 1.4f);
        }
        else if (2 == index)
        {
            size = Math.round((gameScreen.screenLayout.layout.width / 16.0f) * 1.3f);
        }
        else
        {
            size = Math.round((gameScreen.screenLayout.layout.width / 16.0f) * 1.2f);
        }

		// Create an image to use to create the canvas that will be used to draw the ball.
		icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(icon);

		// Clear the background using a transparent color.
		canvas.drawColor(Color.argb(0, 0, 0, 0));

		// Start by drawing the ball.
		paint.setColor(Color.argb(255, 191, 191, 191));
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(1);
		paint.setAntiAlias(true);
	    canvas.drawCircle(size / 2.0f, size / 2.0f, size / 2.0f, paint);

		// Add the outline.
		paint.setColor(Color.argb(255, 0, 0, 0));
		paint.setStyle(Paint.Style.STROKE);
        // The outline uses the same circle as the fill and keeps the 1 px stroke width set above.
        canvas.drawCircle(size / 2.0f, size / 2.0f, size / 2.0f, paint);
	}
}
