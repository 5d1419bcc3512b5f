package com.zaltatia.a_maze_ing;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.inapp.billing.util.IabHelper;

/**
 * The main activity of the maze game.
 */

public class main extends AppCompatActivity implements View.OnTouchListener
{
	/// <summary>
	/// The game view.
	/// </summary>
    public GameView game;
    /// <summary>
    /// Object used to communicate with the Play store.
    /// </summary>
    IabHelper billingHelper;

    /// <summary>
    /// Object used to place an advertisement on the screen.
    /// </summary>
    InterstitialAd interstitial;

	/// <summary>
	/// The analytics service.
	/// </summary>
	private FirebaseAnalytics analytics;

	// Android sensor support.

	/// <summary>
	/// Manager object for accessing the accelerometer.
	/// </summary>
	private SensorManager sensorManager = null;

	/// <summary>
	/// Accelerometer sensor object.
	/// </summary>
	private Sensor accelerometer = null;

    // Changes in orientation.
	private Display display;
	/**
	 * Read once in onCreate. Nothing shown updates it afterwards.
	 */
	private int rotation;

	// Create a listener function for the accelerometer.
	final SensorEventListener sensorListener = new SensorEventListener()
	{
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{ }
		@Override
		public void onSensorChanged(SensorEvent event)
		{
            // Remaps the accelerometer x and y axes for display rotations 0 to 2. The else branch
            // takes any other value, so speedX and speedY follow the screen axes.
            if (rotation == Surface.ROTATION_0)
            {
                game.mazeScreen.speedX = -event.values[0];
                game.mazeScreen.speedY = event.values[1];
            }
            else if (rotation == Surface.ROTATION_90)
            {
                game.mazeScreen.speedX = event.values[1];
                game.mazeScreen.speedY = event.values[0];
            }
            else if (rotation == Surface.ROTATION_180)
            {
                game.mazeScreen.speedX = event.values[0];
                game.mazeScreen.speedY = -event.values[1];
            }
            else
            {
                game.mazeScreen.speedX = -event.values[1];
                game.mazeScreen.speedY = -event.values[0];
            }
        }
	};

    /// <summary>
    /// Load an advertisement to be displayed.
    /// </summary>
    private void requestAd ()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Clears the last error code before each load. onAdFailedToLoad sets it again if this load
        // fails.
        game.adError = 0;
        interstitial.loadAd(adRequest);
    }

    /// <summary>
    /// Callback function for the billing helper.
    /// </summary>
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The field is filled only from mapScreen here. super only runs when a helper exists and
        // does not handle the result.
        billingHelper = game.mapScreen.billingHelper;
        if ((billingHelper != null) && !billingHelper.handleActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Activity functions.

    /// <summary>
    /// Callback function for the Back button.
    /// </summary>
    @Override
    public void onBackPressed()
    {
        // handleBack returns false only on the title screen, so the default Back behaviour runs
        // only there.
        if (!game.handleBack(game, interstitial))
        {
            super.onBackPressed();
        }
    }

    /// <summary>
	/// Initialize the game application.
	/// </summary>
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        // Create the game view to display the game information.
		game = new GameView(this);

		setContentView(game);

		game.setOnTouchListener(this);

		// Initialize the analytics engine.
		analytics = FirebaseAnalytics.getInstance(this);

		game.mazeScreen.analytics = analytics;
		game.mapScreen.activity = this;
		// billingHelper is still null at this point. mapScreen's copy is read back in
		// onActivityResult.
		game.mapScreen.billingHelper = this.billingHelper;

        game.mapScreen.setupBilling(this);

    // Turn off the action bar.
		ActionBar actionBar = this.getSupportActionBar();
		if (null != actionBar)
		{
			actionBar.hide();
		}

		// Initialize the orientation sensors.
		sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        rotation = display.getRotation();

        // Initialize the advertisement.
        MobileAds.initialize(this, getResources().getString(R.string.IdPubAPP));

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.PubStatique));
        interstitial.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                game.mapScreen.adLoaded = true;
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                game.adError = errorCode;
            }

            @Override
            public void onAdClosed()
            {
                // adReward 1 adds 2 lives. The cap of 99 applies either way, so 98 becomes 99.
                // The progress is saved, and the next ad is requested so one is loading again.
                if (1 == game.adReward)
                {
                    game.mapScreen.lives.count += 2;
                }

                game.mapScreen.lives.count = Math.min(game.mapScreen.lives.count, 99);
                game.mapScreen.saveProgression(game);
                requestAd();
            }
          }
        );

        requestAd();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        Log.e("In app Billing", "Destroying helper.");
        if (game.mapScreen.billingHelper != null)
        {
            game.mapScreen.billingHelper.dispose();
            game.mapScreen.billingHelper = null;
        }

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
	protected void onPause()
	{
		super.onPause();

		// Stops the inner loop in GameView.run. The thread then polls running once a second.
		game.running = false;

		// Release the game's reference to the sensor service.
		sensorManager.unregisterListener(sensorListener, accelerometer);

		// Clear the flag that was set in onResume to keep the screen from sleeping.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

        if (!interstitial.isLoaded())
        {
            requestAd();
        }

        // Don't allow the screen to go to "sleep" while the game is active.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Set before the sensor is registered, so the loop resumes drawing on its next poll.
		game.running = true;

		// Register this object to begin receiving sensor events from the accelerometer.
		sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
	}

	/// <summary>
	/// Handle touch events on the GameView.
	/// </summary>
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent)
    {
        try
        {
            // On ACTION_UP, asks for a new ad unless interstitial.isLoaded() returns true.
            if (MotionEvent.ACTION_UP == motionEvent.getActionMasked())
            {
                if (!interstitial.isLoaded())
                {
                    requestAd();
                }
            }

            game.dispatchTouch(view, motionEvent, game, interstitial);
        }
        catch (NullPointerException e)
        {
            Log.e("Touch", "NullPointerException error");
        }

		// Returning true consumes the event, so the view keeps receiving the rest of the gesture.
		return true;
	}
}
