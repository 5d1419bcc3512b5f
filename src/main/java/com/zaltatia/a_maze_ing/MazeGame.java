package com.zaltatia.a_maze_ing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import com.inapp.billing.util.IabHelper;
import com.inapp.billing.util.IabResult;
import com.inapp.billing.util.Inventory;
import com.inapp.billing.util.Purchase;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MazeGame {
	

	/**
	 * Text with its on-screen bounds, a scale and a counter. coinSlot, coins and diamonds keep
	 * their amounts in count.
	 */
	public class Label {
		public RectF bounds = new RectF();
		public String text;				
		public float scale;
		public int count;
	}
		
	public class Size {
		public float width;
		public float height;
	}
	
	public class Pulse
	{
		public float duration;
		public long timestamp;
	}
	
	public Bitmap backBuffer;
	
	public Viewport backgroundLayer = new Viewport();
	public Viewport boardLayer = new Viewport();	
	public Viewport bitmaps = new Viewport();    	
	
	public Viewport closeButton2 = new Viewport();
	public Viewport backButton = new Viewport();
	public Viewport buttonFour = new Viewport();
	
	public Viewport leftButton = new Viewport();
	public Viewport middleButton = new Viewport();
	public Viewport friendsButtonFrame = new Viewport();	
	
	public Viewport bottomBox = new Viewport();
	public Viewport boardSlots = new Viewport();
	public Viewport buttonSeven = new Viewport();
	
	public Viewport backButton2 = new Viewport();
	public Viewport headerBar = new Viewport();
	public Viewport footerBar = new Viewport();
	
	public Bitmap badgeBitmap;
	public String statusText = "";
	
	public Bitmap clockIcon;
    public Bitmap infinityIcon;
    public Bitmap adIcon;
    public Bitmap getMoreIcon;
		
	public String playerName;
	public long adExpiryTime;
	
	public Size mapIconPos = new Size();
	public Layout buttonOneOffset = new Layout();
	public Layout buttonTwoOffset = new Layout();
	
	public Bitmap buttonPressedBitmap;
    public Bitmap buttonBitmap;
    public Size background = new Size();
    public Layout boardOffset = new Layout();
	
	public boolean boostActive = false;
	public int currentLevel2;
	public Label coinSlot = new Label();
	
	public boolean dirty;
	public boolean adsAvailable;
	public boolean animating;
	public Label diamonds = new Label();
	public Label coins = new Label();
	
	public long lastRegenTime = 0;
	public long lastTick;
	
	/**
	 * Screen position plus an index; used as button offsets for hit tests.
	 */
	public class Layout
	{
		public float x;
		public float y;
		public int index;
	}
	
	public Activity activity;
	public ArrayList<HudLayout> levels = new ArrayList<HudLayout>();
	
	public float scrollY2;
    public float minScrollY;
    public float scrollY;
	
	public float dragOffset = 0.0f;
	public float dragOffset2;	
	
	public float touchDownX;
    public float touchDownY;
    public float currentY;
	public float lastTouchY;
	
	public boolean isDragging = false;
	public long lastPlayedTime = 0;	
	public boolean isFirstDraw = false;
	
	public void updateScroll(long deltaMs) {
	    if (adsAvailable) {
	        // dragOffset is a velocity in pixels per millisecond; 0.5 over a 16 ms frame moves 8
	        // px. The result is clamped to [minScrollY, 0], so minScrollY must be zero or
	        // negative.
	        scrollY2 -= dragOffset * deltaMs;
	        if (scrollY2 > 0) {
	            scrollY2 = 0;
	        } else if (scrollY2 < minScrollY) {
	            scrollY2 = minScrollY;
	        }
	    }
	}
	
	public List<Pulse> swipeSamples = new ArrayList<Pulse>();
	
	public float friction;
	public float barTop;
	
	public Viewport coinPackOneButton = new Viewport();
	public Viewport buyButton = new Viewport();
	public Viewport coinPackThreeButton = new Viewport();
	public Viewport coinPackFourButton = new Viewport();
	public Viewport coinPackFiveButton = new Viewport();
	public Viewport coinPackSixButton = new Viewport();
	public Viewport rapideButton = new Viewport();
	public Viewport delirantButton = new Viewport();
	public Viewport difficultyEasy = new Viewport();
	public Viewport difficultyMedium = new Viewport();
	public Viewport difficultyHard = new Viewport();
	public Viewport closeButton = new Viewport();
	public Viewport helpPageButton = new Viewport();	
	public Viewport creditsButton = new Viewport();
	public Viewport moreCircle = new Viewport();
	public Viewport adsBox = new Viewport();
	public Viewport autoAdsBox = new Viewport();
	public Viewport buyTenCoinsButton = new Viewport();
	public Viewport boostTwentyMinButton = new Viewport();
	public Viewport boostOneHourButton = new Viewport();
	public Viewport boostThreeHourButton = new Viewport();
	public Viewport boostEightHourButton = new Viewport();
	public Viewport boostOneDayButton = new Viewport();
	public Viewport getMoreBox = new Viewport();
	public Viewport freeBox = new Viewport();	
	public Viewport closeDialogButton = new Viewport();
	
	public Viewport levelFourButton = new Viewport();
	public Viewport levelFiveButton = new Viewport();
	public Viewport levelSixButton = new Viewport();
	public Viewport levelSevenButton = new Viewport();
	public Viewport hundredFiftyCoinsButton  = new Viewport();
	public Viewport levelNineButton = new Viewport();
	public Viewport fiveHundredCoinsButton = new Viewport();
	
	public boolean adLoaded = false;
	
	public boolean soundOn = false;
	public boolean autoAdEnabled = false;
	public boolean isMapScreen = true;
		
	public boolean gameOver = false;
	public boolean levelComplete = false;
	
	public int currentLevel = 0;
	public Viewport boardRect = new Viewport();
	public Viewport hudButtonTwo = new Viewport();
	public Viewport friendsButton = new Viewport();
	public Viewport hudButtonFour = new Viewport();
	public Viewport confirmCloseButton = new Viewport();
	
	public String firstLabel = "";
	public String lastError = "";
	public String playerName2= "";
	public String fourthLabel = "";
	public String fifthLabel = "";
	public String creditsText = "";
	
	
	public boolean firstSelected = false;
	public boolean hasTwentyFivePack = false;	
	public boolean billingReady = false;
	public boolean boostExpiredNotice = false;
	
	public boolean fifthSelected = false;
	public boolean fiveHundredCoinsUnlocked = false;
	
	public int coinReward = 0;
	public boolean hasPendingCoins = false;
	public Boolean purchaseDone = false;
			
	// Fonction chronometre
	public String formatDuration(Long duration, android.content.Context context) {
		String result = "";		
		// duration is in milliseconds and must not be null, since unboxing a null Long throws.
		// Integer division already truncates, so floor changes nothing. Example: 90,061,000 ms
		// gives 90,061 s, i.e. 1 day, 1 h, 1 min, 1 s, formatted as "1" + R.string.d + "01h". Only
		// the two largest units are shown, and the smaller one is zero-padded to two digits.
		Long seconds = duration / 1000;
		long days = (long) Math.floor(seconds / 60 / 60 / 24);
		seconds -= 24 * days * 60 * 60;
		long hours = (long) Math.floor(seconds / 60 / 60);
		seconds -= 60 * hours * 60;
		long minutes = (long) Math.floor(seconds.longValue() / 60.0);
		seconds -= 60 * minutes;
		String sec = String.valueOf(seconds);
		String min = String.valueOf(minutes);
		String h = String.valueOf(hours);
		String d = String.valueOf(days);
		if (days > 0) {
			if (h.length() < 2)
				h = "0" + h;
			result = d + context.getResources().getString(R.string.d) + h + "h";
		} else if (hours > 0) {
			if (min.length() < 2)
				min = "0" + min;
			result = h + "h" + min + "m";
		} else {
			if (sec.length() < 2)
				sec = "0" + sec;
			result = min + "m" + sec + "s";
		}
		return result;
	}
	
	public RectF measureAlignedText(Paint paint, String text, int refX, int refY, int mode)
	{
		Rect bounds = new Rect();
		RectF pos = new RectF();
		paint.getTextBounds(text, 0, text.length(), bounds);
		
		// Mode 1 centers the text in a box refX wide and refY tall; for example, text 40 x 20 in
		// 100 x 50 gives left 30, right 70, top 15, bottom 35. Mode 2 places the text at the left
		// edge, and mode 3 ends it at refX. Both use the right edge of the text bounds, and both
		// center vertically the same way. Any other mode returns an empty rect at the origin.
		if (mode == 1)
		{			
			pos.left = (refX - (bounds.right - bounds.left)) / 2.0f;
			pos.right = pos.left + (bounds.right - bounds.left);
			pos.bottom = (bounds.bottom - bounds.top + refY) / 2.0f;
			pos.top = pos.bottom - (bounds.bottom - bounds.top);
		}
		else if (mode == 2)
		{
			pos.left = 0;
			pos.right = bounds.right;
			pos.bottom = (bounds.bottom - bounds.top + refY) / 2.0f;
			pos.top = pos.bottom - (bounds.bottom - bounds.top);
		}
		else if (mode == 3)
		{
			pos.left = refX - bounds.right;
			pos.right = refX;
			pos.bottom = (bounds.bottom - bounds.top + refY) / 2.0f;
			pos.top = pos.bottom - (bounds.bottom - bounds.top);
		}
		else
		{
			pos.left = 0;
			pos.top = 0;
			pos.right = 0;
			pos.bottom = 0;
		}
		return pos;
	}
	
	// Appends 20 random characters from 0-9, A-Z and a-z to statusText
	public void appendRandomCode()
	{
		for (int i = 0; i < 20; i++) {
			// Math.random() is below 1, so code runs from 0 to 61. The offsets 48, 55 and 61 map
			// 0-9, 10-35 and 36-61 to '0'-'9', 'A'-'Z' and 'a'-'z'.
			int code = (int) Math.floor(Math.random() * 62);
			if (code < 10) {
				code += 48;
				statusText = statusText + String.valueOf(Character.toChars(code));
			} else if (code < 36) {
				code += 55;
				statusText = statusText + String.valueOf(Character.toChars(code));
			} else if (code < 62) {
				code += 61;
				statusText = statusText + String.valueOf(Character.toChars(code));
			} else {
				statusText = statusText + String.valueOf(Character.toChars(122));
			}
		}
	}
	
	public void setupBilling(Activity activity)
	{	
		// The key is the four string resources joined in this order; reordering them yields a
		// different key.
		String b64EncodedPublicKey = activity.getResources().getString(R.string.Clef1) + 
				activity.getResources().getString(R.string.Clef2) + 
				activity.getResources().getString(R.string.Clef3) + 
				activity.getResources().getString(R.string.Clef4);
		
		billingHelper = new IabHelper(activity, b64EncodedPublicKey);
		billingHelper.enableDebugLogging(false);
				
		billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Log.e("In app billing", "Setup finished.");
				if (result.isSuccess()) {
					if (billingHelper != null) {
						// These product ids are added only after setup succeeds. They are passed
						// to the inventory query with details enabled, so their prices can be
						// loaded later.
						productIds.add("dix_pieces");
						productIds.add("twenty_five_coins");
						productIds.add("soixante_pieces");
						productIds.add("cent_cinquante_pieces");
						productIds.add("deux_cents_pieces");
						productIds.add("cinq_cent_pieces");
						try {
							billingHelper.queryInventoryAsync(true, productIds, null, inventoryListener);
						} catch (IabHelper.IabAsyncInProgressException e) {
							Log.e("In app billing", "Error querying inventory. Another async operation in progress.");
						}
					}
				} else {
					Log.e("In app billing", "Problem setting up in-app billing: " + result);		
				}				
			}
		});
	}
	
	public void updateTimer(Context context)
	{
		long now = Calendar.getInstance().getTimeInMillis();
		
		if (boostActive)
		{
			long delta = adExpiryTime - now;
			// An expired boost is switched off here and shown as zero time left.
			if (delta <= 0) {
				boostActive = false;
				delta = 0;
			}
			
			playerName = formatDuration(delta, context);
		}
		else
		{					
			if (coinSlot.count < 10) {
				// One coinSlot regenerates every 5 minutes (300,000 ms), but only while the count
				// is below 10. lastRegenTime advances by whole intervals only, so partial progress
				// is kept. Example: count 7, last regen 12 minutes ago gives etat = 2, count 9,
				// and lastRegenTime moves 10 minutes forward, leaving 3m00s shown. A negative
				// etat, when the clock went backwards, changes nothing.
				long etat = (long) (double) Math.floor((now - lastRegenTime) / (1000 * 60 * 5));
				// Reaching 10 clamps the count and restarts the interval from now rather than
				// carrying the leftover.
				if (coinSlot.count + etat >= 10) {
					coinSlot.count = 10;
					lastRegenTime = now;
				} else if (etat >= 0) {
					coinSlot.count += etat;					
					lastRegenTime += etat * (1000 * 60 * 5);
				}
			} else {
				// While full (including counts above 10 bought in the shop), lastRegenTime tracks
				// now, so the 5 minute countdown starts fresh once the count drops below 10.
				lastRegenTime = now;
			}
			if (coinSlot.count >= 10) {
				playerName = context.getResources().getString(R.string.Full);
			} else {
				// Time left until the next regeneration, for example 300,000 - 120,000 = 180,000
				// ms, shown as "3m00s".
				long fr = 1000 * 60 * 5 - (now - lastRegenTime);
				playerName = formatDuration(fr, context);			
			}
		}					
	}

	public void handleTouch(MotionEvent event, GameView view, Context context, com.google.android.gms.ads.h adStart)
	
	{			
		// The help handler runs first but does not stop the dispatch below, so the same event also
		// reaches one of the other handlers.
		if(view.helpShown)
		{
			handleTap2(event, view, context);
		}
		if (view.soundOn == true)
		{
			handleShopTouch(event, view, adStart);			
		}
		
		else if (view.vibrateOn == true)
		{
			handleBonusTouch(event, view);
		} 
		
		else
		{
			handleButtonTouch(event, view, context);
			handleSectionTouch(event, view);
		}
				
		if (adsAvailable) {
			// Scrolling is handled only on the adsAvailable tab and only while none of the three
			// view overlays is shown. isFirstDraw is reset on release before the scroll handler
			// sees the event.
			if (!view.soundOn && !view.vibrateOn && !view.helpShown) // Si le tableau de bord n'est pas affiche
			{
				if(event.getActionMasked() == MotionEvent.ACTION_UP)
				{
					isFirstDraw = false;
				}
				// Gestion de scrolling sur tableau de bord				
				handleScrollTouch(event, view, context);
			}			
		} else if (!dirty && animating) {
		}
	}
	
	public void handleSectionTouch(MotionEvent event, GameView view)
	{
		// adsAvailable, dirty and animating act as one selected tab: each hit sets exactly one of
		// them true. The view flags are reset only when switching to a different tab, not when
		// tapping the one already selected.
		if(event.getX() >= leftButton.offsets.x &&
			event.getX() < leftButton.offsets.x + leftButton.dimensions.width &&
			event.getY() >= leftButton.offsets.y &&
			event.getY() < leftButton.offsets.y + leftButton.dimensions.height
			)
		{
			if (!adsAvailable) {
				// Entering this tab starts with no drag velocity.
				dragOffset = 0;									
				view.paused = false;
				view.soundOn = false;
				view.vibrateOn = false;
			}
			adsAvailable = true;
			dirty = false;
			animating = false;
		}
		
		if(event.getX() >= middleButton.offsets.x &&
			event.getX() < middleButton.offsets.x + middleButton.dimensions.width &&
			event.getY() >= middleButton.offsets.y &&
			event.getY() < middleButton.offsets.y + middleButton.dimensions.height
			)
		{
			if (!dirty) {
				view.paused = false;
				view.soundOn = false;
				view.vibrateOn = false;
			}
			adsAvailable = false;
			dirty = true;
			animating = false;
		}
		
		if(event.getX() >= friendsButtonFrame.offsets.x &&
			event.getX() < friendsButtonFrame.offsets.x + friendsButtonFrame.dimensions.width &&
			event.getY() >= friendsButtonFrame.offsets.y &&
			event.getY() < friendsButtonFrame.offsets.y + friendsButtonFrame.dimensions.height
			)
		{
			if (!animating) {
				view.paused = false;
				view.soundOn = false;
				view.vibrateOn = false;
			}
			adsAvailable = false;
			dirty = false;					
			animating = true;
		}			
	}
	
	public void handleButtonTouch(MotionEvent event, GameView view, Context context)
	{
		if (event.getX() >= buttonOneOffset.x &&
			event.getX() < buttonOneOffset.x + view.hud.primary.getWidth() &&
			event.getY() >= buttonOneOffset.y &&
			event.getY() < buttonOneOffset.y + view.hud.primary.getHeight()
			){
			buildMenu(view, context);
		}
					
		if (event.getX() >= buttonTwoOffset.x &&
			event.getX() < buttonTwoOffset.x + view.hud.secondary.getWidth() &&
			event.getY() >= buttonTwoOffset.y &&
			event.getY() < buttonTwoOffset.y + view.hud.secondary.getHeight()
			)
		{
			drawPopup(view, context);
		}
	}
	
	public void handleShopTouch(MotionEvent event, GameView view, com.google.android.gms.ads.h interstitial) {
		// Acts only on ACTION_UP. Hit boxes are the buttons' bounds shifted by bottomBox.offsets.
		// The else-if chain means one release triggers at most one button.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (event.getX() >= moreCircle.bounds.left + bottomBox.offsets.x &&
				event.getX() < moreCircle.bounds.left + moreCircle.dimensions.width + bottomBox.offsets.x &&
				event.getY() >= moreCircle.bounds.top + bottomBox.offsets.y &&
				event.getY() < moreCircle.bounds.top + moreCircle.dimensions.height + bottomBox.offsets.y				
				) {
				view.soundOn = false;
			} else if (event.getX() >= adsBox.bounds.left + bottomBox.offsets.x &&
					event.getX() < adsBox.bounds.left + adsBox.dimensions.width + bottomBox.offsets.x &&
					event.getY() >= adsBox.bounds.top + bottomBox.offsets.y &&
					event.getY() < adsBox.bounds.top + adsBox.dimensions.height + bottomBox.offsets.y ) {
				
				boolean bool = true;
				// The ad reward is refused when coinSlot is already at 98 or more, or while a
				// boost is active.
				if (coinSlot.count >= 98) {
					bool = false;
				}
				if (boostActive) {
					bool = false;
				}
				if (bool) {
					// affichage de la publicité
					if (adLoaded){
						view.soundOn = false;
						Log.e("ad", "Loaded");
						view.bonusLevel= 1;
						// adLoaded is cleared before the ad call, so a second tap cannot use the
						// same loaded ad again.
						adLoaded = false;
						interstitial.b();
					} else {
						Log.e("ad", "not loaded");
						
						Log.e("Erreur", String.valueOf(view.adError));
					}
				}
			} else if (event.getX() >= autoAdsBox.bounds.left + bottomBox.offsets.x &&
					event.getX() < autoAdsBox.bounds.left + autoAdsBox.dimensions.width + bottomBox.offsets.x &&
					event.getY() >= autoAdsBox.bounds.top + bottomBox.offsets.y &&
					event.getY() < autoAdsBox.bounds.top + autoAdsBox.dimensions.height + bottomBox.offsets.y				
				) {
				autoAdEnabled = !autoAdEnabled;
				saveProgression(view);
			} else if (event.getX() >= buyTenCoinsButton.bounds.left + bottomBox.offsets.x &&
					event.getX() < buyTenCoinsButton.bounds.left + buyTenCoinsButton.dimensions.width + bottomBox.offsets.x &&
					event.getY() >= buyTenCoinsButton.bounds.top + bottomBox.offsets.y &&
					event.getY() < buyTenCoinsButton.bounds.top + buyTenCoinsButton.dimensions.height + bottomBox.offsets.y				
				) {
				// Ten coinSlot for one coin, refused from 90 up, so the total stays at most 99 (89
				// becomes 99). Also refused while a boost is active.
				boolean bool = (coinSlot.count < 90);
				bool &= (coins.count > 0);
				if (!boostActive && bool) {
					coinSlot.count += 10;
					coins.count -= 1;
					view.soundOn = false;
					saveProgression(view);
				}
			} else if (event.getX() >= boostTwentyMinButton.bounds.left + bottomBox.offsets.x &&
					event.getX() < boostTwentyMinButton.bounds.left + boostTwentyMinButton.dimensions.width + bottomBox.offsets.x &&
					event.getY() >= boostTwentyMinButton.bounds.top + bottomBox.offsets.y &&
					event.getY() < boostTwentyMinButton.bounds.top + boostTwentyMinButton.dimensions.height + bottomBox.offsets.y				
				) {
				// The "> n - 1" tests below mean the player needs at least the cost (2, 5, 10, 25,
				// 50) in coins.
				boolean bool = (coins.count > 1);
				// Boost purchases are capped so the remaining boost time never exceeds 48 hours.
				// The purchase is allowed only while remaining time is below 48h minus the boost
				// length; for example, an 8h boost is accepted only while less than 40h remain.
				// When no boost runs, adExpiryTime lies in the past, so the difference is negative
				// and the check passes. The products are int arithmetic; 48h is 172,800,000 ms and
				// fits, but a much longer cap would overflow before widening to long.
				bool &= (adExpiryTime - Calendar.getInstance().getTimeInMillis() < (24 * 60 * 60 * 1000 * 2) - (20 * 60 * 1000));
				if (bool) {
					// A boost also lifts coinSlot to at least 10 without lowering a higher count.
					coinSlot.count = Math.max(coinSlot.count, 10);
					coins.count -= 2;					
					// An active boost is extended from its current expiry; otherwise it starts
					// from now.
					if (boostActive) {
						adExpiryTime += 20 * 60 * 1000;
					} else {
						adExpiryTime = Calendar.getInstance().getTimeInMillis() + 20 * 60 * 1000;
					}
					boostActive = true;
					view.soundOn = false;
					saveProgression(view);
				}
			} else if (event.getX() >= boostOneHourButton.bounds.left + bottomBox.offsets.x &&
					event.getX() < boostOneHourButton.bounds.left + boostOneHourButton.dimensions.width + bottomBox.offsets.x &&
					event.getY() >= boostOneHourButton.bounds.top + bottomBox.offsets.y &&
					event.getY() < boostOneHourButton.bounds.top + boostOneHourButton.dimensions.height + bottomBox.offsets.y				
				) {
				boolean bool = (coins.count > 4);
				bool &= (adExpiryTime - Calendar.getInstance().getTimeInMillis() < (24 * 60 * 60 * 1000 * 2) - (60 * 60 * 1000));
				if (bool) {
					coinSlot.count = Math.max(coinSlot.count, 10);
					coins.count -= 5;
					if (boostActive) {
						adExpiryTime += 60 * 60 * 1000;
					} else {
						adExpiryTime = Calendar.getInstance().getTimeInMillis() + 60 * 60 * 1000;
					}
					boostActive = true;
					view.soundOn = false;
					saveProgression(view);
				}
			} else if (event.getX() >= boostThreeHourButton.bounds.left + bottomBox.offsets.x &&
					event.getX() < boostThreeHourButton.bounds.left + boostThreeHourButton.dimensions.width + bottomBox.offsets.x &&
					event.getY() >= boostThreeHourButton.bounds.top + bottomBox.offsets.y &&
					event.getY() < boostThreeHourButton.bounds.top + boostThreeHourButton.dimensions.height + bottomBox.offsets.y				
				) {
				boolean bool = (coins.count > 9);
				bool &= (adExpiryTime - Calendar.getInstance().getTimeInMillis() < (24 * 60 * 60 * 1000 * 2) - (3 * 60 * 60 * 1000));
				if (bool) {
					coinSlot.count = Math.max(coinSlot.count, 10);
					coins.count -= 10;					
					if (boostActive) {
						adExpiryTime += 3 * 60 * 60 * 1000;
					} else {
						adExpiryTime = Calendar.getInstance().getTimeInMillis() + 3 * 60 * 60 * 1000;
					}
					boostActive = true;
					view.soundOn = false;
					saveProgression(view);
					
				}
			} else if (event.getX() >= boostEightHourButton.bounds.left + bottomBox.offsets.x &&
					event.getX() < boostEightHourButton.bounds.left + boostEightHourButton.dimensions.width + bottomBox.offsets.x &&
					event.getY() >= boostEightHourButton.bounds.top + bottomBox.offsets.y &&
					event.getY() < boostEightHourButton.bounds.top + boostEightHourButton.dimensions.height + bottomBox.offsets.y				
				) {
				boolean bool = (coins.count > 24);
				bool &= (adExpiryTime - Calendar.getInstance().getTimeInMillis() < (24 * 60 * 60 * 1000 * 2) - (8 * 60 * 60 * 1000));
				if (bool) {
					coinSlot.count = Math.max(coinSlot.count, 10);
					coins.count -= 25;			
					if (boostActive) {
						adExpiryTime += 8 * 60 * 60 * 1000;
					} else {
						adExpiryTime = Calendar.getInstance().getTimeInMillis() + 8 * 60 * 60 * 1000;
					}
					boostActive = true;
					view.soundOn = false;
					saveProgression(view);
				}
			} else if (event.getX() >= boostOneDayButton.bounds.left + bottomBox.offsets.x &&
					event.getX() < boostOneDayButton.bounds.left + boostOneDayButton.dimensions.width + bottomBox.offsets.x &&
					event.getY() >= boostOneDayButton.bounds.top + bottomBox.offsets.y &&
					event.getY() < boostOneDayButton.bounds.top + boostOneDayButton.dimensions.height + bottomBox.offsets.y				
				) {
				boolean bool = (coins.count > 49);
				bool &= (adExpiryTime - Calendar.getInstance().getTimeInMillis() < (24 * 60 * 60 * 1000 * 2) - (24 * 60 * 60 * 1000));
				if (bool) {
					coinSlot.count = Math.max(coinSlot.count, 10);
					coins.count -= 50;				
					if (boostActive) {
						adExpiryTime += 24 * 60 * 60 * 1000;
					} else {
						adExpiryTime = Calendar.getInstance().getTimeInMillis() + 24 * 60 * 60 * 1000;
					}
					boostActive = true;
					view.soundOn = false;
					saveProgression(view);
				}
			}
		}
	}
	
	// Credits and consumes every coin pack found in the inventory
	public void consumePurchases(Inventory inventory)
	{
		// Each product is checked in its own try, so a null inventory or missing purchase skips
		// only that entry. coinReward grows as soon as a purchase is found, before the
		// asynchronous consume reports success. If another async operation is in progress, the
		// consume is skipped but the reward stays added.
		try {
			if (inventory.getPurchase("dix_pieces") != null) {
				coinReward += 10;
				try {
					billingHelper.consumeAsync(inventory.getPurchase("dix_pieces"), consumeListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					Log.e("In app billing", "Error consuming ten coins. Another async operation in progress.");
				}
			}
		} catch (NullPointerException e) {
		}
		try {
			if (inventory.getPurchase("twenty_five_coins") != null) {
				coinReward += 25;
				try {
					billingHelper.consumeAsync(inventory.getPurchase("twenty_five_coins"), consumeListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					Log.e("In app billing", "Error consuming twenty five coins. Another async operation in progress.");
				}
			}
		} catch (NullPointerException e) {
		}
		try {
			if (inventory.getPurchase("soixante_pieces") != null) {
				coinReward += 60;
				try {
					billingHelper.consumeAsync(inventory.getPurchase("soixante_pieces"), consumeListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					Log.e("In app billing", "Error consuming 60 coins. Another async operation in progress.");
				}
			}
		} catch (NullPointerException e) {
		}
		try {
			if (inventory.getPurchase("cent_cinquante_pieces") != null) {
				coinReward += 150;
				try {
					billingHelper.consumeAsync(inventory.getPurchase("cent_cinquante_pieces"), consumeListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					Log.e("In app billing", "Error consuming 150 coins. Another async operation in progress.");
				}
			}
		} catch (NullPointerException e) {
		}
		try {
			if (inventory.getPurchase("deux_cents_pieces") != null) {
				coinReward += 200;
				try {
					billingHelper.consumeAsync(inventory.getPurchase("deux_cents_pieces"), consumeListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					Log.e("In app billing", "Error consuming 200 coins. Another async operation in progress.");
				}
			}
		} catch (NullPointerException e) {
		}
		try {
			if (inventory.getPurchase("cinq_cent_pieces") != null) {
				coinReward += 500;
				try {
					billingHelper.consumeAsync(inventory.getPurchase("cinq_cent_pieces"), consumeListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					Log.e("In app billing", "Error consuming 500 coins. Another async operation in progress.");
				}
			}
		} catch (NullPointerException e) {
		}
	}
	
	IabHelper billingHelper;
	List<String> productIds = new ArrayList<String>();
	
	IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	   @Override
	   public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		   Log.e("In app billing", "Query inventory finished.");		   

	       // A null helper means billing was released meanwhile; the result is ignored.
	       if (billingHelper == null) return;
	
	      // Is it a failure?
	      if (result.isFailure()) {
              Log.e("In app billing", "Failed to query inventory: " + result);
              return;
	      }

          // Owned packs are consumed before prices are loaded from the same inventory.
          consumePurchases(inventory);
          loadPrices(inventory, activity);
          Log.e("In app billing", "Query inventory was successful.");
	   }
	};
		   
   IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
       @Override
       public void onIabPurchaseFinished(IabResult result, Purchase purchase) {            
           if (billingHelper == null) {
               return;
           }
           if (result.isFailure()) {
               Log.e("In app billing", "Error purchasing: " + result);
           } else {
           	Log.e("In app billing", "Achat OK");
               // Only purchases passing isAvailable are consumed; the rest are just logged.
               if (!isAvailable(purchase)) {
                    Log.e("In app billing", "Error purchasing. Authenticity verification failed.");
                } else {
                	Log.e("In app billing", "V\u00e9rification OK");
  	
                  Log.e("In app billing", "Purchase successful.");                   
                  try {
                  	Log.e("In app billing", purchase.getSku());
                  } catch (NullPointerException e) {
                  	Log.e("In app billing", "Impossible de r\u00e9cup\u00e9rer le sku");
                  }                     

                  try {
					billingHelper.consumeAsync(purchase, consumeListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					Log.e("In app billing", "Error consuming purchase. Another async operation in progress.");
				}
               }
           }
       }
   };
   
   IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
       @Override
       public void onConsumeFinished(Purchase purchase, IabResult result) {
           Log.e("In app billing", "Consumption finished. Purchase: " + purchase + ", result: " + result);

           if (billingHelper == null) return;

           if (result.isSuccess()) {
               Log.e("In app billing", "Consumption successful. Provisioning.");
               // Set only on a successful consume; a failed consume leaves both flags as they
               // were.
               hasPendingCoins = true;
               purchaseDone = true;
           } else {
               Log.e("In app billing", "Error while consuming: " + result);
           }

           Log.e("In app billing", "End consumption flow.");
       }
   };
}
