package com.zaltatia.a_maze_ing;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;

/**
 * The GameView class runs the game loop and draws the game.
 */

public class GameView extends SurfaceView implements Runnable
{
	/// <summary>
	/// The game screens.
	/// </summary>
    StartMenu menu = new StartMenu();
    MazeGame mapScreen = new MazeGame();
    LevelEngine mazeScreen = new LevelEngine();

	/**
	 * The number of levels. It also feeds the scroll limit in HudLayout.layout.
	 */
	public int levelCount = 20;

    /// <summary>
	/// The last time (in milliseconds) that the game screen was redrawn.
	/// </summary>
	public long frameStart;

    /// <summary>
    /// Time (in milliseconds) at which the level was loaded or resumed.
    /// </summary>
    public long levelStartTime;

    /// <summary>
    /// The game loop thread.
    /// </summary>
    Thread gameThread = null;

    /// <summary>
    /// The video surface for this activity.
    /// </summary>
    SurfaceHolder holder;

    /**
     * Set to 0 by requestAd and to the listener's error code when a load fails.
     */
    public int adError;

    /// <summary>
    /// Object used to store the layout information.
    /// </summary>
    BoardRenderer screenLayout = new BoardRenderer();

    GameIcons hud = new GameIcons();

    /// <summary>
    /// True while the game loop is running (false when paused).
    /// </summary>
    volatile boolean running = false;

    boolean ready = true;

    /// <summary>
    /// Data about the surface used to display the game.
    /// </summary>
    RenderTarget surfaceInfo = new RenderTarget();

    /// <summary>
    /// True when the level is complete.
    /// </summary>
    boolean levelComplete = false;

    /// <summary>
    /// True when the level fails.
    /// </summary>
    boolean failed = false;

    /**
     * dispatchTouch, handleBack and run test titleShowing, then mapShowing, then playing. The first
     * one that is true wins.
     */
    public boolean titleShowing = false;
    public boolean initialized = false;

    public boolean mazeBuilt = false;
    public boolean menuBuilt = false;
    public boolean mapShowing = false;
    public boolean playing = false;
    public boolean mapBuilt = false;

    public boolean livesShopShown = false;
    public boolean coinShopShown = false;
    public boolean levelDialogShown = false;
    public boolean levelDialogBuilt = false;

    public boolean gameOverLaidOut = false;

    public boolean scoreSheetLaidOut = false;

    public boolean ratingDialogShown = false;

    public boolean gameEnded = false;

    public int adReward = 0;

    /**
     * Fills surfaceInfo's width, height and holder. Every later layout depends on these, so this
     * must run before initScreens.
     */
    public void drawTitle ()
    {
        // Make sure the Surface has been created.
        holder = this.getHolder();
        while (!holder.getSurface().isValid());

        surfaceInfo.canvas = holder.lockCanvas();

        surfaceInfo.width = surfaceInfo.canvas.getWidth();
        surfaceInfo.height = surfaceInfo.canvas.getHeight();
        surfaceInfo.holder = holder;

        Panel titleScreen = new Panel();

        titleScreen.image.original = BitmapFactory.decodeResource(this.getResources(), R.drawable.ecrantitre);

        titleScreen.size.width = titleScreen.image.original.getWidth();
        titleScreen.size.height = titleScreen.image.original.getHeight();

        titleScreen.scaledSize.width = surfaceInfo.width;
        // The height keeps the image's aspect ratio at full screen width: 720x1280 on 1080 wide
        // gives 1920. Casting to float first keeps the division from truncating to 0 or 1.
        titleScreen.scaledSize.height = Math.round((float) titleScreen.size.height / titleScreen.size.width * surfaceInfo.width);

        titleScreen.image.scaled = Bitmap.createScaledBitmap(titleScreen.image.original, titleScreen.scaledSize.width, titleScreen.scaledSize.height, true);

        // Paint the background dark blue.
        Paint paint = new Paint();
        paint.setColor(Color.rgb(0, 0, 63));
        surfaceInfo.canvas.drawRect(0, 0, surfaceInfo.width, surfaceInfo.height, paint);

        titleScreen.position.x = 0;
        // Centres the image vertically. If it is taller than the screen the offset is negative,
        // and equal parts are cut off at the top and bottom.
        titleScreen.position.y = ((float)surfaceInfo.height - titleScreen.scaledSize.height) / 2.0f;

        surfaceInfo.canvas.drawBitmap(titleScreen.image.scaled, titleScreen.position.x, titleScreen.position.y, null);
        surfaceInfo.holder.unlockCanvasAndPost(surfaceInfo.canvas);
    }

    /// <summary>
	/// Handle a touch event.
	/// </summary>
	public void dispatchTouch(View view, MotionEvent motionEvent, GameView gameView, InterstitialAd interstitial)
	{
        if (titleShowing)
        {
            menu.handleTouch(motionEvent, this);
        }
        else if (mapShowing)
        {
            mapScreen.handleTouch(motionEvent, this, this.getContext(), interstitial);
        }
        else if (playing)
        {
            // While paused, only a release is acted on. It restarts the loop, and levelStartTime is
            // reset so the paused time is not counted.
            if (running)
            {
                mazeScreen.onTouchEvent(motionEvent, gameView, interstitial);
            }
            else if (MotionEvent.ACTION_UP == motionEvent.getActionMasked())
            {
                // Resume the game loop when the touch is released.
                running = true;
                levelStartTime = System.currentTimeMillis();
            }
        }
    }

    /// <summary>
    /// Handle Back button events. Returns false to let the activity handle them.
    /// </summary>
    public boolean handleBack(GameView gameView, InterstitialAd interstitial)
    {
        // Every state but the title swallows Back, including when no state flag is set.
        boolean handled = true;

        if (titleShowing)
        {
            handled = false;
        }
        else if (mapShowing)
        {
            mapScreen.closeTopDialog(gameView);
        }
        else if (playing)
        {
            // Back leaves the level for the map, whether or not it has ended.
            gameEnded = true;
            mazeScreen.leaveLevel(gameView, interstitial);
        }

        return handled;
    }

    /// <summary>
    /// Initialize the game screen display
    /// </summary>
    public GameView(Context context)
    {
        super(context);
        // The thread starts before the surface exists. drawTitle waits for it to become valid.
        gameThread = new Thread(this);
        gameThread.start();
    }

    public void initScreens ()
    {
        // screenLayout.layout must come first, because the HUD and in-game layouts read
        // screenLayout.layout sizes.
        screenLayout.layout(this);
        hud.initGraphics(this);
        menu.initLayout(this.getContext(), surfaceInfo, this);
        mapScreen.initMap(this);
    }

    public void run()
    {
        if (!initialized)
        {
            drawTitle();
            initialized = true;
        }

        // The title stays up for at least 3 seconds. If initScreens takes 1200 ms, the thread
        // sleeps for the remaining 1800 ms.
        long start = System.currentTimeMillis();
        initScreens();
        long remaining = 3000 - (System.currentTimeMillis() - start);
        if (remaining > 0)
        {
            try
            {
                Thread.sleep(remaining);
            }
            catch (Exception e)
            {
                // no problem
            }
        }

        running = true;
        titleShowing = true;

        // The outer loop never exits. While running is false it wakes every 1000 ms, so resuming
        // can take up to a second.
        while (true)
        {
            // Reset on resume, so the first elapsed time after a pause does not include the paused
            // time.
            frameStart = System.currentTimeMillis();

            while (running)
            {
                if (titleShowing)
                {
                    if (!menuBuilt)
                    {
                        menu.initLayout(this.getContext(), surfaceInfo, this);
                    }

                    menu.draw(surfaceInfo);
                }
                else
                {
                    if (mapShowing)
                    {
                        if (!mapBuilt)
                        {
                            mapScreen.initMap(this);
                        }

                        mapScreen.updateTimer(this.getContext());

                        mapScreen.drawFrame(this, this.getContext());

                        // Each frame multiplies the scroll speed by 0.95 until it reaches 0.01 or
                        // less. A starting value of 1.0 stops after about 90 frames.
                        if (0 != mapScreen.scrollSpeed)
                        {
                            // Update the scrolling.
                            mapScreen.updateScroll(System.currentTimeMillis() - frameStart);

                            // Reduce the speed due to friction.
                            mapScreen.scrollSpeed *= 0.95f;

                            // Check to see if we're done...
                            if(Math.abs(mapScreen.scrollSpeed) <= 0.01f)
                            {
                                // Yes... stop scrolling.
                                mapScreen.scrollSpeed = 0.0f;
                            }

                            // Reset our frame timer information.
                            frameStart = System.currentTimeMillis();
                        }

                        // The rating dialog is drawn every frame once ratingCounter reaches 30 on the
                        // map, while rating is allowed, until ratingDialogShown is set.
                        if (mapScreen.ratingCounter >= 30 & mapScreen.ratingAllowed & !ratingDialogShown)
                        {
                            mapScreen.drawConfirmDialog(this, this.getContext());
                        }
                    }
                    else if (playing)
                    {
                        // Speed settings are applied once per maze load. If no speed button is
                        // selected, the result is 1.5, 0.65 and 3.
                        if (!mazeBuilt)
                        {
                            if (mapScreen.lentButton.selected)
                            {
                                mazeScreen.speedFactor = 0.08f;
                                mazeScreen.bounceDamping = 0.35f;
                                mazeScreen.speedIndex = 0;
                            }
                            else if (mapScreen.moyenButton.selected)
                            {
                                mazeScreen.speedFactor = 0.2f;
                                mazeScreen.bounceDamping = 0.45f;
                                mazeScreen.speedIndex = 1;
                            }
                            else if (mapScreen.rapideButton.selected)
                            {
                                mazeScreen.speedFactor = 0.5f;
                                mazeScreen.bounceDamping = 0.55f;
                                mazeScreen.speedIndex = 2;
                            }
                            else
                            {
                                mazeScreen.speedFactor = 1.5f;
                                mazeScreen.bounceDamping = 0.65f;
                                mazeScreen.speedIndex = 3;
                            }

                            // If neither easy nor medium is selected, 2 spare balls are given.
                            if (mapScreen.difficultyEasy.selected)
                            {
                                mazeScreen.extraBalls.initialCount = 0;
                            }
                            else if (mapScreen.difficultyMedium.selected)
                            {
                                mazeScreen.extraBalls.initialCount = 1;
                            }
                            else
                            {
                                mazeScreen.extraBalls.initialCount = 2;
                            }

                            // Cleared before loadLevel, so the previous level's result cannot
                            // trigger the overlays below.
                            levelComplete = false;

                            failed = false;

                            mazeScreen.loadLevel(this.getContext(), this, mapScreen.selectedLevel);

                            System.gc();

                            // Taken after loading and the gc call, so load time is not counted.
                            levelStartTime = System.currentTimeMillis();
                            mazeScreen.timerStarted = true;
                        }

                        // Passes the time since the last frame. frameStart must be reset only
                        // after this call.
                        mazeScreen.update(System.currentTimeMillis() - frameStart, this);

                        // Reset our frame timer information.
                        frameStart = System.currentTimeMillis();

                        mazeScreen.drawFrame(surfaceInfo, this, this.getContext());

                        // The game-over layout and text are rebuilt on every frame while failed is
                        // set and gameOverLaidOut is false.
                        if (failed & !gameOverLaidOut)
                        {
                            mazeScreen.layoutGameOver(this);
                            mazeScreen.overlayText = getResources().getString(R.string.fail);
                        }

                        if (levelComplete & !scoreSheetLaidOut)
                        {
                            mazeScreen.layoutScoreSheet(surfaceInfo, this);
                        }
                    }
                }

                if (mapScreen.saveRequested)
                {
                    // The flag is cleared before saving, so the save runs once per completion, on
                    // the loop thread.
                    mapScreen.saveRequested = false;
                    mapScreen.saveProgression(this);
                }

                if (mapScreen.openStorePage)
                {
                    // The flag is cleared first, so the store page opens once. If no app handles
                    // the market scheme, the web page is opened instead.
                    mapScreen.openStorePage = false;

			        String address = "market://details?id=" + this.getContext().getPackageName();

                    try
                    {
                        // Open the app's page in the Play store app.
                        this.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
                    }
                    catch(ActivityNotFoundException failedToFind)
                    {
                        // Fall back to the Play store web page.
                        this.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + this.getContext().getPackageName())));
                    }
                }

                try
                {
                    // The 2 ms sleep per frame yields the CPU between frames.
                    Thread.sleep(2);
                }
                catch (Exception e)
                {
                    // no problem
                }
            }

            try
            {
                Thread.sleep(1000);
            }
            catch (Exception e)
            {
                // no problem
            }
        }
    }
}
