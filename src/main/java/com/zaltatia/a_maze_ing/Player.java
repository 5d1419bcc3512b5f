package com.zaltatia.a_maze_ing;

import android.graphics.Bitmap;

/**
 * The Player class is used to store the player's ball image and location.
 */

public class Player
{
    /// <summary>
    /// The spare balls at the start, from the balls staked.
    /// </summary>
    public int initialCount;

    /// <summary>
    /// The spare balls left, initialCount at the start.
    /// </summary>
    public int count;

    /// <summary>
    /// The ball image.
    /// </summary>
    public Bitmap image;

    /// <summary>
    /// The player location.
    /// </summary>
    public Position position = new Position();

    public class Position
    {
        public float x;
        public float y;
    }

    /// <summary>
    /// Initialize the ball image and position.
    /// </summary>
    /// <param name="gameScreen">Current GameView object.</param>
    public void init (GameView gameScreen)
    {
        count = initialCount;
        image = gameScreen.screenLayout.balls.smallBall;
        // The ball starts 5% of the layout width in from the layout's left edge. It sits 2.5% of
        // that width plus half its own height above the layout's top. With width 800, offsetX 40,
        // offsetY 200 and a 40 px image, that gives x = 80 and y = 160.
        position.x = gameScreen.screenLayout.layout.offsetX + (gameScreen.screenLayout.layout.width * 0.05f);
        position.y = gameScreen.screenLayout.layout.offsetY - (gameScreen.screenLayout.layout.width * 0.025f) - (image.getHeight() / 2.0f);
    }

}
