package com.zaltatia.a_maze_ing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

/**
 * The StartMenu class is used to display the frame and play button.
 */

public class StartMenu
{
    /// <summary>
    /// The frame button.
    /// </summary>
    public Panel frameButton = new Panel();

    /// <summary>
    /// The play button.
    /// </summary>
    public Panel playButton = new Panel();

    /// <summary>
    /// Initialize the frame and play buttons for this screen.
    /// </summary>
    /// <param name="context">Current context.</param>
    /// <param name="screenInfo">Current RenderTarget object.</param>
    /// <param name="gameScreen">The current GameView object.</param>
	public void initLayout(Context context, RenderTarget screenInfo, GameView gameScreen)
	{
        frameButton.image.original = BitmapFactory.decodeResource(context.getResources(), R.drawable.cadre);
        playButton.image.original = BitmapFactory.decodeResource(context.getResources(), R.drawable.play);

        frameButton.size.width = frameButton.image.original.getWidth();
        frameButton.size.height = frameButton.image.original.getHeight();

        // The frame is half the screen width, and its height keeps the image's aspect ratio. A
        // 600x400 image on a 1080 wide screen becomes 540x360. The float cast stops the integer
        // division from truncating.
        frameButton.scaledSize.width = Math.round(screenInfo.width / 2.0f);
        frameButton.scaledSize.height = Math.round((float) frameButton.size.height * frameButton.scaledSize.width / frameButton.size.width);

        frameButton.image.scaled = Bitmap.createScaledBitmap(frameButton.image.original, frameButton.scaledSize.width, frameButton.scaledSize.height, true);

        // Centres the frame on the screen.
        frameButton.position.x = (screenInfo.width - frameButton.scaledSize.width) / 2.0f;
        frameButton.position.y = (screenInfo.height - frameButton.scaledSize.height) / 2.0f;

        playButton.size.width = playButton.image.original.getWidth();
        playButton.size.height = playButton.image.original.getHeight();

        // The play button is 75% of the frame width (405 for a 540 frame) and is centred inside
        // the frame.
        playButton.scaledSize.width = Math.round(frameButton.scaledSize.width * 0.75f);
        playButton.scaledSize.height = Math.round((float) playButton.size.height * playButton.scaledSize.width / playButton.size.width);

        playButton.image.scaled = Bitmap.createScaledBitmap(playButton.image.original, playButton.scaledSize.width, playButton.scaledSize.height, true);

        playButton.position.x = frameButton.position.x + ((frameButton.scaledSize.width - playButton.scaledSize.width) / 2.0f);
        playButton.position.y = frameButton.position.y + ((frameButton.scaledSize.height - playButton.scaledSize.height) / 2.0f);

        // Lets the run loop skip rebuilding this layout on every frame.
        gameScreen.menuBuilt = true;
    }

    /// <summary>
    /// Handle a touch event.
    /// </summary>
    /// <param name="motionEvent">Current MotionEvent object.</param>
    /// <param name="gameScreen">Current GameView.</param>
	public void handleTouch (MotionEvent motionEvent, GameView gameScreen)
	{
        // The touch target is the whole frame, not just the play button.
        if ((motionEvent.getX() >= frameButton.position.x) && (motionEvent.getX() <= frameButton.position.x + frameButton.image.scaled.getWidth()))
		{
			if ((motionEvent.getY() >= frameButton.position.y) && (motionEvent.getY() <= frameButton.position.y + frameButton.image.scaled.getHeight()))
			{
                // The menu is left on release, not on press.
                if (MotionEvent.ACTION_UP == motionEvent.getActionMasked())
				{
					// The run loop and dispatchTouch test titleShowing before mapShowing, so it must
					// be cleared. playing stays false so touches go to mapScreen.
					gameScreen.titleShowing = false;
                    gameScreen.mapShowing = true;
                    gameScreen.playing = false;
                }
			}
		}
	}

    /// <summary>
    /// Draw the start menu.
    /// </summary>
    /// <param name="screenInfo">Current RenderTarget object.</param>
	public void draw (RenderTarget screenInfo)
	{
        // Make sure the Surface has been created.
        while (!screenInfo.holder.getSurface().isValid());

		// Each lockCanvas here must be matched by the unlockCanvasAndPost below, or the surface
		// stays locked.
		screenInfo.canvas = screenInfo.holder.lockCanvas();

		// Paint the background dark blue.
		Paint paint = new Paint();
        paint.setColor(Color.rgb(0, 0, 63));
        screenInfo.canvas.drawRect(0, 0, screenInfo.width, screenInfo.height, paint);

        // Draw the frame and play buttons.
        screenInfo.canvas.drawBitmap(frameButton.image.scaled, frameButton.position.x, frameButton.position.y, null);
        screenInfo.canvas.drawBitmap(playButton.image.scaled, playButton.position.x, playButton.position.y, null);
        screenInfo.holder.unlockCanvasAndPost(screenInfo.canvas);
    }
}
