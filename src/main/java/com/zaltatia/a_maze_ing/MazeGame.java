/*
 * Runs the level-map screen of a maze game. It lays out and draws a header with lives, diamonds
 * and coins counters, a three-tab bar and a scrollable list of level panels into an off-screen
 * buffer, and overlays a level popup, a lives shop, a coin shop and a rating popup on it. Touches
 * enter through handleTouch, whose handlers only change fields and flags on this object and on the
 * GameView; drawFrame reads the same fields each frame to compose the surface. initMap must run
 * first: it creates the level entries, loads the saved progress, and builds the header, tab bar
 * and footer in that order before allocating backBuffer. Lives regenerate or are covered by timed
 * boosts in updateTimer, purchases pass through the billing helper's asynchronous listeners into
 * coinReward and hasPendingCoins, and saveProgression writes any change worth keeping back as XML.
 */
package com.zaltatia.a_maze_ing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.util.Xml;
import android.view.MotionEvent;
import com.google.android.gms.ads.InterstitialAd;
import com.inapp.billing.util.IabHelper;
import com.inapp.billing.util.IabResult;
import com.inapp.billing.util.Inventory;
import com.inapp.billing.util.Purchase;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class MazeGame {
	

	/**
	 * Text with its on-screen bounds, a text size and a counter. lives, coins and diamonds keep
	 * their amounts in count.
	 */
	public class Label {
		/**
		 * Rectangle of the last measured text. drawCounters overwrites it each frame with a result
		 * of measureAlignedText, whose left and bottom are offsets from the measured area's
		 * corner, not screen coordinates.
		 */
		public RectF bounds = new RectF();
		public String text;				
		public float textSize;
		/**
		 * For lives, the shown rules limit growth: regeneration stops at 10, the ten-lives offer
		 * is refused from 90 upward, and the ad offer from 98 upward. Boosts raise a lower count
		 * to 10 and never lower a higher one. Coins and diamonds have no upper limit in this
		 * class, and coins only fall through purchases that first check the balance.
		 */
		public int count;
	}
		
	public class Size {
		public float width;
		public float height;
	}
	
	// One sample of a scroll gesture: when it was taken and the touch Y at that time
	public class Pulse
	{
		public float touchY;
		public long timestamp;
	}
	
	// off-screen buffer drawn below the tab bar
	public Bitmap backBuffer;
	
	/**
	 * Header background: the full surface width, a twelfth of the surface height, at the top-left
	 * corner. buildHeader sizes every counter frame from it, so its dimensions must be set before
	 * any frame is laid out, and drawCounters draws it first so the frames sit on top of it.
	 */
	public Viewport backgroundLayer = new Viewport();
	/**
	 * The three counter frames share one size: a third of the header width times 0.85, and 0.68 of
	 * the header height. buildHeader places the lives frame in the left third, centres the
	 * diamonds frame, and mirrors the coins frame on the right.
	 */
	public Viewport livesFrame = new Viewport();	
	public Viewport diamondsFrame = new Viewport();    	
	
	public Viewport coinsFrame = new Viewport();
	/**
	 * Thin strip a twentieth of the header height, drawn directly under the header. tabBar starts
	 * at its bottom edge, so buildHeader must run before buildTabBar or the tab bar is placed from
	 * zero values.
	 */
	public Viewport countersStrip = new Viewport();
	// tab bar background
	public Viewport tabBar = new Viewport();
	
	/**
	 * The three tab buttons. Their offsets are screen coordinates, used both by drawTabBar for
	 * drawing and by handleSectionTouch for the hit tests, so both always agree on where a tab is.
	 */
	public Viewport mapTab = new Viewport();
	public Viewport rankingTab = new Viewport();
	public Viewport friendsTab = new Viewport();	
	
	// area below the tab bar
	public Viewport bottomBox = new Viewport();
	/**
	 * Both shop panels hold a transparent bitmap the full size of bottomBox, with the visible
	 * panel centred inside it. Each bitmap is copied onto backBuffer at (0, 0) when drawn, so
	 * coordinates in the bitmap equal backBuffer coordinates.
	 */
	public Viewport livesShopPanel = new Viewport();
	public Viewport coinShopPanel = new Viewport();
	
	/**
	 * scrollTrack.bounds are in backBuffer coordinates with inclusive right and bottom edges, one
	 * pixel less than left or top plus the size. scrollThumb only gets its size in buildFooter;
	 * drawLevelList places it again every frame from scrollY.
	 */
	public Viewport scrollTrack = new Viewport();
	public Viewport scrollThumb = new Viewport();
	
	/**
	 * Set by buildHeader to a 156x61 crop of the infinity image, rescaled so its width equals the
	 * ball icon's height. drawCounters shows it in place of the lives count while a boost is
	 * active.
	 */
	public Bitmap infiniteLivesBadge;
	/**
	 * Player identifier. It stays empty until initMap finds none after loading and calls
	 * appendRandomCode, which appends 20 characters; saveProgress writes it to the identifiant tag
	 * and loadProgress reads it back.
	 */
	public String playerId = "";
	
	/**
	 * Icons made by buildLivesShop on every call: infinityIcon is a cropped badge as wide as
	 * lifeRowIcon is high, and the row icons are one text line tall. drawLivesShop reads them, so
	 * the shop must have been built before it is drawn.
	 */
	public Bitmap infinityIcon;
    public Bitmap coinRowIcon;
    public Bitmap lifeRowIcon;
    public Bitmap livesHeadingIcon;
		
	/**
	 * Written by updateTimer and drawn by drawCounters, which measures it. It is null until
	 * updateTimer first runs, so updateTimer has to be called before the first frame is drawn.
	 */
	public String livesTimerText;
	/**
	 * End of the current boost in epoch milliseconds. Buying a boost while one runs adds its
	 * length to this value; otherwise the new boost starts from now. It is saved under vieinfinie
	 * and reset to 0 by initMap when the clock is found behind the last save time.
	 */
	public long adExpiryTime;
	
	/**
	 * Top-left corner of the ball icon in the lives frame, set by buildHeader. drawCounters also
	 * anchors the lives count, the timer text and the boost badge to this point.
	 */
	public Size lifeIconPos = new Size();
	/**
	 * Top-left corner of each plus icon and its size, 0.75 of the frame height. handlePlusTouch
	 * takes the hit area's width and height from the icon bitmaps in gameView.hud, not from size.
	 */
	public Layout livesPlusButton = new Layout();
	public Layout coinsPlusButton = new Layout();
	
	/**
	 * Built by buildCoinShop one text line tall; drawCoinShop puts it at the right end of every
	 * coin-shop row.
	 */
	public Bitmap packCoinIcon;
    public Bitmap coinsHeadingIcon;
    public Size diamondIconPos = new Size();
    /**
     * coinIconPos.size is 0.65 of the coins frame height and is set before
     * gameView.hud.createCoinIcon runs. x and y put the icon at the frame's left end with the same
     * margin on the left as above and below.
     */
    public Layout coinIconPos = new Layout();
	
	/**
	 * True while adExpiryTime lies in the future; updateTimer clears it once the time passes.
	 * While set, updateTimer shows the remaining boost time instead of regenerating lives, Play
	 * takes no lives, and the ad and ten-lives offers are refused.
	 */
	public boolean boostActive = false;
	/**
	 * 1-based level number of the open popup, set from the tapped panel's index plus one.
	 * drawFrame passes it to drawLevelDialogContent, which reads the high score at index
	 * selectedLevel - 1.
	 */
	public int selectedLevel;
	public Label lives = new Label();
	
	// currently selected tab
	public boolean rankingTabSelected;
	public boolean mapTabSelected;
	public boolean friendsTabSelected;
	public Label diamonds = new Label();
	public Label coins = new Label();
	
	/**
	 * Epoch milliseconds from which the next life is counted. While lives are full, updateTimer
	 * keeps setting it to now, so counting restarts from the moment lives fall below 10. A fresh
	 * save starts it at 0.
	 */
	public long lastRegenTime = 0;
	public long dragStartTime;
	
	/**
	 * Screen position plus a size; used as button offsets for hit tests.
	 */
	public class Layout
	{
		public float x;
		public float y;
		public int size;
	}
	
	/**
	 * Activity handed to the billing helper when a purchase is launched
	 */
	public Activity activity;
	/**
	 * Level entries for the map. initMap adds levelCount + 1 of them, and the last one is drawn
	 * only as a title with a notice and cannot be opened. Index i is level i + 1; saveProgress and
	 * readLevel use the index as the numero attribute.
	 */
	public ArrayList<HudLayout> levels = new ArrayList<HudLayout>();
	
	/**
	 * Keeps the scroll offset between frames. drawFrame copies it into scrollY, except while the
	 * thumb is dragged, when scrollY is derived from dragThumbY.
	 */
	public float nextScrollY;
    /**
     * Lowest allowed scroll offset, zero or negative; every scroll offset is clamped to
     * [minScrollY, 0]. drawLevelList divides scrollY by it to place the thumb, so it has to be
     * nonzero before the list is drawn.
     */
    public float minScrollY;
    /**
     * Offset used for this frame's drawing and for tap hit tests in handleScrollTouch. drawFrame
     * sets it at the start of each frame, from nextScrollY or from the dragged thumb.
     */
    public float scrollY;
	
	/**
	 * Fling velocity in pixels per millisecond, set when a swipe is released. A new press, a tap,
	 * a clamp at either end during a drag, a thumb drag or switching to the map tab sets it back
	 * to 0.
	 */
	public float scrollSpeed = 0.0f;
	/**
	 * Distance from the thumb's centre to the touch point when the thumb is grabbed, so moving the
	 * finger moves the thumb by the same amount instead of snapping it to the finger.
	 */
	public float thumbGrabOffset;	
	
	/**
	 * Position of the last ACTION_DOWN in the list area. handleScrollTouch compares the release
	 * against it to tell a tap from a swipe.
	 */
	public float touchDownX;
    public float touchDownY;
    /**
     * Thumb position while dragging. drawFrame maps it to scrollY during a drag and otherwise
     * recomputes it from scrollY, so the two never drift apart.
     */
    public float dragThumbY;
	/**
	 * Y of the previous DOWN or MOVE event; each MOVE scrolls the list by the difference from it
	 * and then stores the new Y.
	 */
	public float lastTouchY;
	
	/**
	 * Set on the first DOWN of a gesture and cleared on a swipe release. A tap release leaves it
	 * set, and while it is set a DOWN does not overwrite dragStartY and dragStartTime.
	 */
	public boolean isDragging = false;
	/**
	 * Wall-clock time of the last save, read from the temps tag. initMap treats a value later than
	 * the current time as a clock set back and resets the boost and lives.
	 */
	public long lastPlayedTime = 0;	
	/**
	 * True from an ACTION_DOWN on the thumb until handleTouch sees ACTION_UP on the map tab. While
	 * it is true, drawFrame derives scrollY from dragThumbY and zeroes scrollSpeed.
	 */
	public boolean draggingThumb = false;
	
	/**
	 * Advances the fling, called with the time since the previous call in milliseconds. Off the
	 * map tab nothing moves, but scrollSpeed keeps its value for when the map tab returns.
	 */
	public void updateScroll(long deltaMs) {
	    if (mapTabSelected) {
	        // scrollSpeed is a velocity in pixels per millisecond; 0.5 over a 16 ms frame moves 8
	        // px. The result is clamped to [minScrollY, 0], so minScrollY must be zero or
	        // negative.
	        nextScrollY -= scrollSpeed * deltaMs;
	        if (nextScrollY > 0) {
	            nextScrollY = 0;
	        } else if (nextScrollY < minScrollY) {
	            nextScrollY = minScrollY;
	        }
	    }
	}
	
	/**
	 * Recent MOVE samples, oldest first, at most five. On a swipe release the speed is taken
	 * between the first and the last sample, and the list is cleared when a speed is computed.
	 */
	public List<Pulse> swipeSamples = new ArrayList<Pulse>();
	
	/**
	 * dragStartY records the Y of a gesture's first DOWN. thumbCentreY is the thumb's vertical
	 * centre as computed by the last drawLevelList call.
	 */
	public float dragStartY;
	public float thumbCentreY;
	
	/**
	 * Level dialog popup
	 */
	public Viewport levelDialog = new Viewport();
	/**
	 * The Play, speed (lent, moyen, rapide, delirant) and difficulty buttons have offsets relative
	 * to levelDialog.bitmap, and handleTap adds the levelDialog and bottomBox offsets to hit-test
	 * them. highScoreLabelBox and highScoreValueBox hold where the two high-score texts are drawn
	 * in the same bitmap.
	 */
	public Viewport playButton = new Viewport();
	public Viewport highScoreLabelBox = new Viewport();
	public Viewport highScoreValueBox = new Viewport();
	public Viewport lentButton = new Viewport();
	public Viewport moyenButton = new Viewport();
	public Viewport rapideButton = new Viewport();
	public Viewport delirantButton = new Viewport();
	/**
	 * Button to select the easy difficulty
	 */
	public Viewport difficultyEasy = new Viewport();
	/**
	 * Button to select the medium difficulty
	 */
	public Viewport difficultyMedium = new Viewport();
	/**
	 * Button to select the hard difficulty
	 */
	public Viewport difficultyHard = new Viewport();
	/**
	 * Viewport for the level dialog close button
	 */
	public Viewport closeButton = new Viewport();
	/**
	 * Lives-shop boxes. Their bounds are in livesShopPanel.bitmap coordinates, which equal
	 * backBuffer coordinates, and handleShopTouch adds bottomBox offsets for hit tests.
	 * freeLivesBox and paidLivesBox are drawn backgrounds only and react to nothing.
	 */
	public Viewport freeLivesBox = new Viewport();	
	public Viewport paidLivesBox = new Viewport();
	public Viewport livesShopCloseButton = new Viewport();
	public Viewport adsBox = new Viewport();
	public Viewport autoAdsBox = new Viewport();
	public Viewport tenLivesButton = new Viewport();
	public Viewport boostTwentyMinButton = new Viewport();
	public Viewport boostOneHourButton = new Viewport();
	public Viewport boostThreeHourButton = new Viewport();
	public Viewport boostEightHourButton = new Viewport();
	public Viewport boostOneDayButton = new Viewport();
	/**
	 * freeCoinsBox and coinPacksBox are the two backgrounds behind the coin-shop rows. A release
	 * inside freeCoinsBox is ignored by handleCoinShopTouch, so freeCoinsButton, which lies inside
	 * it, has no action.
	 */
	public Viewport freeCoinsBox = new Viewport();
	public Viewport coinPacksBox = new Viewport();	
	public Viewport coinShopCloseButton = new Viewport();
	
	/**
	 * These seven button bounds are in the coordinates of coinShopPanel.bitmap, not the screen,
	 * because the whole panel is copied to bottomBox's top-left corner at the end.
	 */
	public Viewport freeCoinsButton = new Viewport();
	public Viewport tenCoinsButton = new Viewport();
	public Viewport twentyFiveCoinsButton = new Viewport();
	public Viewport sixtyCoinsButton = new Viewport();
	public Viewport hundredFiftyCoinsButton  = new Viewport();
	public Viewport twoHundredCoinsButton = new Viewport();
	public Viewport fiveHundredCoinsButton = new Viewport();
	
	/**
	 * True once an interstitial ad is ready; cleared when the ad is shown from the lives shop. It
	 * decides both the ad box's colour and its label in drawLivesShop.
	 */
	public boolean adLoaded = false;
	
	/**
	 * Toggled from the lives shop and saved at once under automaticad. When neither save file
	 * loads, initMap starts it at true.
	 */
	public boolean autoAdEnabled = false;
	/**
	 * Cleared by the Yes and No answers of the rating popup and saved together with ratingCounter
	 * under the note tag.
	 */
	public boolean ratingAllowed = true;
		
	/**
	 * openStorePage is raised by the Yes answer, saveRequested by closing the rating popup. This
	 * class only ever sets them to true; acting on them and clearing them is left to the caller.
	 */
	public boolean openStorePage = false;
	public boolean saveRequested = false;
	
	/**
	 * Saved under note and read back by loadProgress. closeTopDialog resets it to 0 whenever the
	 * rating popup is closed, by any of its buttons.
	 */
	public int ratingCounter = 0;
	/**
	 * Confirmation dialog popup
	 */
	public Viewport ratingDialog = new Viewport();
	/**
	 * Rating buttons. Their bounds are relative to ratingDialog.bitmap and are laid out by
	 * drawConfirmDialog; handleRatingTouch adds ratingDialog's and bottomBox's positions to test
	 * them.
	 */
	public Viewport yesButton = new Viewport();
	public Viewport laterButton = new Viewport();
	public Viewport noButton = new Viewport();
	/**
	 * Viewport for the close button of the confirmation dialog
	 */
	public Viewport confirmCloseButton = new Viewport();
	
	/**
	 * Each pack's price as billing gives it, shown on that pack's button.
	 */
	public String tenCoinsPrice = "";
	public String twentyFiveCoinsPrice = "";
	public String sixtyCoinsPrice= "";
	public String hundredFiftyCoinsPrice = "";
	public String twoHundredCoinsPrice = "";
	public String fiveHundredCoinsPrice = "";
	
	
	// Whether each coin pack can be bought
	/**
	 * Each flag turns one button blue, in the same button order as the labels above;
	 * freeCoinsButton has no flag.
	 */
	public boolean tenCoinsAvailable = false;
	public boolean twentyFiveCoinsAvailable = false;	
	public boolean sixtyCoinsAvailable = false;
	public boolean hundredFiftyCoinsAvailable = false;
	
	public boolean twoHundredCoinsAvailable = false;
	public boolean fiveHundredCoinsAvailable = false;
	
	/*
	    in app billing variables
	 */
	public int coinReward = 0;
	/**
	 * Raised by consumeListener after a successful consumption; the next drawFrame or initMap
	 * credits coinReward and lowers it again.
	 */
	public boolean hasPendingCoins = false;
	/**
	 * Set when a consumption succeeds and again when the coins are credited. Nothing in this class
	 * sets it back to false.
	 */
	public Boolean purchaseDone = false;
			
	// Fonction chronometre
	public String formatDuration(Long duration, android.content.Context context) {
		String result = "";		
		// Splits the duration into days, hours, minutes and seconds by repeated subtraction.
		// Example: 93,784,000 ms is 93,784 s, giving 1 day and 7,384 s left, then 2 hours and 184
		// s, then 3 minutes and 4 s.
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
		// Only the two largest units are shown, and only the second is padded to two digits. The
		// example gives 1, the day suffix from R.string.d, 02 and h; 2 h 3 min 4 s gives 2h03m; 3
		// min 4 s gives 3m04s; and 0 gives 0m00s.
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
		// The returned rectangle is relative to a reference box refX wide and refY high, with
		// bottom meant as the text baseline; callers add the box's own left and top. The height
		// used is that of the glyph bounds from getTextBounds.
		paint.getTextBounds(text, 0, text.length(), bounds);
		
		// Mode 1 centres the text both ways. Example: text 80 wide and 20 high in a 200x50 box
		// gives left 60, right 140, bottom 35 and top 15.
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
			// Any other mode returns an empty rectangle at the origin, so a caller passing an
			// unknown mode draws its text at the box's corner.
			pos.left = 0;
			pos.top = 0;
			pos.right = 0;
			pos.bottom = 0;
		}
		return pos;
	}
	
	// Appends 20 random characters from 0-9, A-Z and a-z to playerId
	public void appendRandomCode()
	{
		// Each step draws a code from 0 to 61 and shifts it into one of three ASCII ranges: 0-9
		// plus 48 gives the digits, 10-35 plus 55 gives A to Z (65-90), and 36-61 plus 61 gives a
		// to z (97-122). Example: 12 becomes 67, the letter C. Characters are appended, so initMap
		// calls this only while playerId is empty.
		for (int i = 0; i < 20; i++) {
			int code = (int) Math.floor(Math.random() * 62);
			if (code < 10) {
				code += 48;
				playerId = playerId + String.valueOf(Character.toChars(code));
			} else if (code < 36) {
				code += 55;
				playerId = playerId + String.valueOf(Character.toChars(code));
			} else if (code < 62) {
				code += 61;
				playerId = playerId + String.valueOf(Character.toChars(code));
			} else {
				playerId = playerId + String.valueOf(Character.toChars(122));
			}
		}
	}
	
	public void setupBilling(Activity activity)
	{	
		// IabHelper receives the concatenation of four string resources, in this order, as its
		// base64 public key.
		String b64EncodedPublicKey = activity.getResources().getString(R.string.Clef1) + 
				activity.getResources().getString(R.string.Clef2) + 
				activity.getResources().getString(R.string.Clef3) + 
				activity.getResources().getString(R.string.Clef4);
		
		billingHelper = new IabHelper(activity, b64EncodedPublicKey);
		billingHelper.enableDebugLogging(false);
				
		// Setup finishes asynchronously. Only on success are the six product ids listed and an
		// inventory query with product details started, whose result reaches inventoryListener. A
		// query refused because another operation is running is only logged, leaving prices and
		// availability flags as they were.
		billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Log.e("In app billing", "Setup finished.");
				if (result.isSuccess()) {
					if (billingHelper != null) {
						// These ids must match the strings used by consumePurchases, loadPrices
						// and handleCoinShopTouch, which look the packs up by the same names; a
						// mismatch leaves that pack unavailable.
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
		
		// While a boost runs, lives neither regenerate nor change here; the timer shows the time
		// left. At expiry the flag drops and 0m00s is shown for that one call, and regeneration
		// resumes from the next call.
		if (boostActive)
		{
			long delta = adExpiryTime - now;
			if (delta <= 0) {
				boostActive = false;
				delta = 0;
			}
			
			livesTimerText = formatDuration(delta, context);
		}
		else
		{					
			if (lives.count < 10) {
				// One life regenerates every 5 minutes (300,000 ms), but only while the count
				// is below 10. lastRegenTime advances by whole intervals only, so partial progress
				// is kept. Example: count 7, last regen 12 minutes ago gives elapsedIntervals = 2, count 9,
				// and lastRegenTime moves 10 minutes forward, leaving 3m00s shown. A negative
				// elapsedIntervals, when the clock went backwards, changes nothing.
				long elapsedIntervals = (long) Math.floor((now - lastRegenTime) / (1000 * 60 * 5));
				if (lives.count + elapsedIntervals >= 10) {
					lives.count = 10;
					lastRegenTime = now;
				} else if (elapsedIntervals >= 0) {
					lives.count += elapsedIntervals;					
					lastRegenTime += elapsedIntervals * (1000 * 60 * 5);
				}
			} else {
				lastRegenTime = now;
			}
			// Example: with 7 lives and 1 min 20 s since lastRegenTime, the text becomes 300,000 -
			// 80,000 = 220,000 ms, shown as 3m40s. At 10 or more lives the text comes from
			// R.string.Full.
			if (lives.count >= 10) {
				livesTimerText = context.getResources().getString(R.string.Full);
			} else {
				livesTimerText = formatDuration(1000 * 60 * 5 - (now - lastRegenTime), context);			
			}
		}					
	}

	/**
	 * Entry point for every touch on the map screen. It decides which handler gets the event from
	 * the view's overlay flags and the selected tab; the handlers change only fields and flags,
	 * and drawFrame shows the result on the next frame.
	 */
	public void handleTouch(MotionEvent event, GameView view, Context context, InterstitialAd interstitial)
	
	{			
		// The rating handler runs first but does not stop the dispatch below, so the same event also
		// reaches one of the other handlers.
		if(view.ratingDialogShown)
		{
			handleRatingTouch(event, view, context);
		}
		// Only one of the lives shop, the coin shop, and the plus-and-tab handlers gets the event,
		// in that order of precedence, so a tap on the header while a shop is open does not switch
		// tabs.
		if (view.livesShopShown == true)
		{
			handleShopTouch(event, view, interstitial);			
		}
		
		else if (view.coinShopShown == true)
		{
			handleCoinShopTouch(event, view);
		} 
		
		else
		{
			// handlePlusTouch and handleSectionTouch test every action, not only releases, so a
			// plus icon opens its shop on ACTION_DOWN. The following MOVE and UP events then go to
			// that shop's handler, whose boxes all lie below the header, so they do nothing.
			handlePlusTouch(event, view, context);
			handleSectionTouch(event, view);
		}
				
		if (mapTabSelected) {
			// Scrolling is handled only on the map tab and only while none of the three
			// view overlays is shown. draggingThumb is reset on release before the scroll handler
			// sees the event.
			if (!view.livesShopShown && !view.coinShopShown && !view.ratingDialogShown) // Si le tableau de bord n'est pas affiche
			{
				if(event.getActionMasked() == MotionEvent.ACTION_UP)
				{
					draggingThumb = false;
				}
				// Gestion de scrolling sur tableau de bord				
				handleScrollTouch(event, view, context);
			}			
		} else if (!rankingTabSelected && friendsTabSelected) {
		}
	}
	
	public void handleSectionTouch(MotionEvent event, GameView view)
	{
		// mapTabSelected, rankingTabSelected and friendsTabSelected act as one selected tab: each
		// hit sets exactly one of them true. The view flags are reset only when switching to a
		// different tab, not when tapping the one already selected.
		if(event.getX() >= mapTab.offsets.offsetX &&
			event.getX() < mapTab.offsets.offsetX + mapTab.dimensions.width &&
			event.getY() >= mapTab.offsets.offsetY &&
			event.getY() < mapTab.offsets.offsetY + mapTab.dimensions.height
			)
		{
			// Switching to the map tab from another tab also stops any fling left from before, so
			// the list starts still when it reappears.
			if (!mapTabSelected) {
				scrollSpeed = 0;									
				view.levelDialogShown = false;
				view.livesShopShown = false;
				view.coinShopShown = false;
			}
			mapTabSelected = true;
			rankingTabSelected = false;
			friendsTabSelected = false;
		}
		
		if(event.getX() >= rankingTab.offsets.offsetX &&
			event.getX() < rankingTab.offsets.offsetX + rankingTab.dimensions.width &&
			event.getY() >= rankingTab.offsets.offsetY &&
			event.getY() < rankingTab.offsets.offsetY + rankingTab.dimensions.height
			)
		{
			if (!rankingTabSelected) {
				view.levelDialogShown = false;
				view.livesShopShown = false;
				view.coinShopShown = false;
			}
			mapTabSelected = false;
			rankingTabSelected = true;
			friendsTabSelected = false;
		}
		
		if(event.getX() >= friendsTab.offsets.offsetX &&
			event.getX() < friendsTab.offsets.offsetX + friendsTab.dimensions.width &&
			event.getY() >= friendsTab.offsets.offsetY &&
			event.getY() < friendsTab.offsets.offsetY + friendsTab.dimensions.height
			)
		{
			if (!friendsTabSelected) {
				view.levelDialogShown = false;
				view.livesShopShown = false;
				view.coinShopShown = false;
			}
			mapTabSelected = false;
			rankingTabSelected = false;					
			friendsTabSelected = true;
		}			
	}
	
	public void handlePlusTouch(MotionEvent event, GameView view, Context context)
	{
		// Hit areas use the icon bitmaps' sizes from gameView.hud at the positions buildHeader
		// computed, so buildHeader must have run. Each hit rebuilds the whole shop, allocating new
		// bitmaps, and the two icons sit in different frames, so one touch opens at most one shop.
		if (event.getX() >= livesPlusButton.x &&
			event.getX() < livesPlusButton.x + view.hud.livesPlusIcon.getWidth() &&
			event.getY() >= livesPlusButton.y &&
			event.getY() < livesPlusButton.y + view.hud.livesPlusIcon.getHeight()
			){
			buildLivesShop(view, context);
		}
					
		if (event.getX() >= coinsPlusButton.x &&
			event.getX() < coinsPlusButton.x + view.hud.coinsPlusIcon.getWidth() &&
			event.getY() >= coinsPlusButton.y &&
			event.getY() < coinsPlusButton.y + view.hud.coinsPlusIcon.getHeight()
			)
		{
			buildCoinShop(view, context);
		}
	}
	
	public void handleShopTouch(MotionEvent event, GameView view, InterstitialAd interstitial) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Reacts only on release. Each box is tested in panel coordinates shifted by
			// bottomBox's offset, with half-open ranges. The else-if chain lets one release act on
			// one box only, and the close button is tested first.
			if (event.getX() >= livesShopCloseButton.bounds.left + bottomBox.offsets.offsetX &&
				event.getX() < livesShopCloseButton.bounds.left + livesShopCloseButton.dimensions.width + bottomBox.offsets.offsetX &&
				event.getY() >= livesShopCloseButton.bounds.top + bottomBox.offsets.offsetY &&
				event.getY() < livesShopCloseButton.bounds.top + livesShopCloseButton.dimensions.height + bottomBox.offsets.offsetY				
				) {
				view.livesShopShown = false;
			} else if (event.getX() >= adsBox.bounds.left + bottomBox.offsets.offsetX &&
					event.getX() < adsBox.bounds.left + adsBox.dimensions.width + bottomBox.offsets.offsetX &&
					event.getY() >= adsBox.bounds.top + bottomBox.offsets.offsetY &&
					event.getY() < adsBox.bounds.top + adsBox.dimensions.height + bottomBox.offsets.offsetY ) {
				
				boolean rewardAllowed = true;
				// The ad reward is refused when lives are already at 98 or more, or while a
				// boost is active.
				if (lives.count >= 98) {
					rewardAllowed = false;
				}
				if (boostActive) {
					rewardAllowed = false;
				}
				// When allowed but no ad has loaded, only log lines are written and the shop stays
				// open. When an ad is shown, view.adReward is set to 1 and adLoaded is cleared,
				// which greys the ad box until another ad loads.
				if (rewardAllowed) {
					// affichage de la publicité
					if (adLoaded){
						view.livesShopShown = false;
						Log.e("ad", "Loaded");
						view.adReward= 1;
						adLoaded = false;
						interstitial.show();
					} else {
						Log.e("ad", "not loaded");
						
						Log.e("Erreur", String.valueOf(view.adError));
					}
				}
			} else if (event.getX() >= autoAdsBox.bounds.left + bottomBox.offsets.offsetX &&
					event.getX() < autoAdsBox.bounds.left + autoAdsBox.dimensions.width + bottomBox.offsets.offsetX &&
					event.getY() >= autoAdsBox.bounds.top + bottomBox.offsets.offsetY &&
					event.getY() < autoAdsBox.bounds.top + autoAdsBox.dimensions.height + bottomBox.offsets.offsetY				
				) {
				// The toggle is saved at once. The shop stays open, so the on or off label changes
				// on the next frame.
				autoAdEnabled = !autoAdEnabled;
				saveProgression(view);
			} else if (event.getX() >= tenLivesButton.bounds.left + bottomBox.offsets.offsetX &&
					event.getX() < tenLivesButton.bounds.left + tenLivesButton.dimensions.width + bottomBox.offsets.offsetX &&
					event.getY() >= tenLivesButton.bounds.top + bottomBox.offsets.offsetY &&
					event.getY() < tenLivesButton.bounds.top + tenLivesButton.dimensions.height + bottomBox.offsets.offsetY				
				) {
				// Ten lives for one coin, refused from 90 up, so the total stays at most 99 (89
				// becomes 99). Also refused while a boost is active.
				boolean bool = (lives.count < 90);
				bool &= (coins.count > 0);
				if (!boostActive && bool) {
					lives.count += 10;
					coins.count -= 1;
					view.livesShopShown = false;
					saveProgression(view);
				}
			} else if (event.getX() >= boostTwentyMinButton.bounds.left + bottomBox.offsets.offsetX &&
					event.getX() < boostTwentyMinButton.bounds.left + boostTwentyMinButton.dimensions.width + bottomBox.offsets.offsetX &&
					event.getY() >= boostTwentyMinButton.bounds.top + bottomBox.offsets.offsetY &&
					event.getY() < boostTwentyMinButton.bounds.top + boostTwentyMinButton.dimensions.height + bottomBox.offsets.offsetY				
				) {
				// Costs 2 coins (count above 1). The second test allows the purchase only while
				// the remaining boost time is under 48 hours minus 20 minutes, 171,600,000 ms.
				// With no boost, adExpiryTime lies in the past, the difference is negative and the
				// test passes. The largest product here, 172,800,000, fits easily in an int.
				boolean bool = (coins.count > 1);
				bool &= (adExpiryTime - Calendar.getInstance().getTimeInMillis() < (24 * 60 * 60 * 1000 * 2) - (20 * 60 * 1000));
				if (bool) {
					// A boost also lifts lives to at least 10 without lowering a higher count.
					lives.count = Math.max(lives.count, 10);
					coins.count -= 2;					
					// A running boost is extended from its current end; otherwise the new boost
					// starts from now, discarding an expiry already in the past.
					if (boostActive) {
						adExpiryTime += 20 * 60 * 1000;
					} else {
						adExpiryTime = Calendar.getInstance().getTimeInMillis() + 20 * 60 * 1000;
					}
					boostActive = true;
					view.livesShopShown = false;
					saveProgression(view);
				}
			} else if (event.getX() >= boostOneHourButton.bounds.left + bottomBox.offsets.offsetX &&
					event.getX() < boostOneHourButton.bounds.left + boostOneHourButton.dimensions.width + bottomBox.offsets.offsetX &&
					event.getY() >= boostOneHourButton.bounds.top + bottomBox.offsets.offsetY &&
					event.getY() < boostOneHourButton.bounds.top + boostOneHourButton.dimensions.height + bottomBox.offsets.offsetY				
				) {
				// Same pattern: 5 coins for 1 hour, allowed while less than 47 hours remain
				// (169,200,000 ms).
				boolean bool = (coins.count > 4);
				bool &= (adExpiryTime - Calendar.getInstance().getTimeInMillis() < (24 * 60 * 60 * 1000 * 2) - (60 * 60 * 1000));
				if (bool) {
					lives.count = Math.max(lives.count, 10);
					coins.count -= 5;
					if (boostActive) {
						adExpiryTime += 60 * 60 * 1000;
					} else {
						adExpiryTime = Calendar.getInstance().getTimeInMillis() + 60 * 60 * 1000;
					}
					boostActive = true;
					view.livesShopShown = false;
					saveProgression(view);
				}
			} else if (event.getX() >= boostThreeHourButton.bounds.left + bottomBox.offsets.offsetX &&
					event.getX() < boostThreeHourButton.bounds.left + boostThreeHourButton.dimensions.width + bottomBox.offsets.offsetX &&
					event.getY() >= boostThreeHourButton.bounds.top + bottomBox.offsets.offsetY &&
					event.getY() < boostThreeHourButton.bounds.top + boostThreeHourButton.dimensions.height + bottomBox.offsets.offsetY				
				) {
				// Same pattern: 10 coins for 3 hours, allowed while less than 45 hours remain
				// (162,000,000 ms).
				boolean bool = (coins.count > 9);
				bool &= (adExpiryTime - Calendar.getInstance().getTimeInMillis() < (24 * 60 * 60 * 1000 * 2) - (3 * 60 * 60 * 1000));
				if (bool) {
					lives.count = Math.max(lives.count, 10);
					coins.count -= 10;					
					if (boostActive) {
						adExpiryTime += 3 * 60 * 60 * 1000;
					} else {
						adExpiryTime = Calendar.getInstance().getTimeInMillis() + 3 * 60 * 60 * 1000;
					}
					boostActive = true;
					view.livesShopShown = false;
					saveProgression(view);
					
				}
			} else if (event.getX() >= boostEightHourButton.bounds.left + bottomBox.offsets.offsetX &&
					event.getX() < boostEightHourButton.bounds.left + boostEightHourButton.dimensions.width + bottomBox.offsets.offsetX &&
					event.getY() >= boostEightHourButton.bounds.top + bottomBox.offsets.offsetY &&
					event.getY() < boostEightHourButton.bounds.top + boostEightHourButton.dimensions.height + bottomBox.offsets.offsetY				
				) {
				// Same pattern: 25 coins for 8 hours, allowed while less than 40 hours remain
				// (144,000,000 ms).
				boolean bool = (coins.count > 24);
				bool &= (adExpiryTime - Calendar.getInstance().getTimeInMillis() < (24 * 60 * 60 * 1000 * 2) - (8 * 60 * 60 * 1000));
				if (bool) {
					lives.count = Math.max(lives.count, 10);
					coins.count -= 25;			
					if (boostActive) {
						adExpiryTime += 8 * 60 * 60 * 1000;
					} else {
						adExpiryTime = Calendar.getInstance().getTimeInMillis() + 8 * 60 * 60 * 1000;
					}
					boostActive = true;
					view.livesShopShown = false;
					saveProgression(view);
				}
			} else if (event.getX() >= boostOneDayButton.bounds.left + bottomBox.offsets.offsetX &&
					event.getX() < boostOneDayButton.bounds.left + boostOneDayButton.dimensions.width + bottomBox.offsets.offsetX &&
					event.getY() >= boostOneDayButton.bounds.top + bottomBox.offsets.offsetY &&
					event.getY() < boostOneDayButton.bounds.top + boostOneDayButton.dimensions.height + bottomBox.offsets.offsetY				
				) {
				// Same pattern: 50 coins for 24 hours, allowed while less than 24 hours remain
				// (86,400,000 ms).
				boolean bool = (coins.count > 49);
				bool &= (adExpiryTime - Calendar.getInstance().getTimeInMillis() < (24 * 60 * 60 * 1000 * 2) - (24 * 60 * 60 * 1000));
				if (bool) {
					lives.count = Math.max(lives.count, 10);
					coins.count -= 50;				
					if (boostActive) {
						adExpiryTime += 24 * 60 * 60 * 1000;
					} else {
						adExpiryTime = Calendar.getInstance().getTimeInMillis() + 24 * 60 * 60 * 1000;
					}
					boostActive = true;
					view.livesShopShown = false;
					saveProgression(view);
				}
			}
		}
	}
	
	// Credits and consumes every coin pack found in the inventory
	public void consumePurchases(Inventory inventory)
	{
		// Each pack has its own try, so a NullPointerException while handling one pack skips only
		// that pack. The coins are added to coinReward here, but reach coins.count only after
		// consumeListener reports a success and drawFrame or initMap credits them.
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
	
	/**
	 * Helper used to start in-app purchases
	 */
	IabHelper billingHelper;
	/**
	 * Product ids for the inventory query; setupBilling adds the six pack ids when setup succeeds.
	 */
	List<String> productIds = new ArrayList<String>();
	
	/**
	 * Receives the inventory query started by setupBilling. On success it first credits and
	 * consumes owned packs, then loads prices with activity as the Context, so activity must be
	 * set before the query completes. On failure nothing changes, so every pack stays unavailable.
	 */
	IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	   @Override
	   public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		   Log.e("In app billing", "Query inventory finished.");		   

	       if (billingHelper == null) return;
	
	      // Is it a failure?
	      if (result.isFailure()) {
              Log.e("In app billing", "Failed to query inventory: " + result);
              return;
	      }

          consumePurchases(inventory);
          loadPrices(inventory, activity);
          Log.e("In app billing", "Query inventory was successful.");
	   }
	};
		   
   /**
    * Receives the result of launchPurchase. A successful purchase is consumed at once. The coins
    * later credited are the coinReward set by handleCoinShopTouch before the launch; the
    * purchase's own product id is only logged.
    */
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
   
   /**
    * Runs when a consumption finishes. Success only raises hasPendingCoins and purchaseDone;
    * coins.count itself changes in drawFrame or initMap, not in this callback. A failed
    * consumption leaves coinReward waiting.
    */
   IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
       @Override
       public void onConsumeFinished(Purchase purchase, IabResult result) {
           Log.e("In app billing", "Consumption finished. Purchase: " + purchase + ", result: " + result);

           if (billingHelper == null) return;

           if (result.isSuccess()) {
               Log.e("In app billing", "Consumption successful. Provisioning.");
               hasPendingCoins = true;
               purchaseDone = true;
           } else {
               Log.e("In app billing", "Error while consuming: " + result);
           }

           Log.e("In app billing", "End consumption flow.");
       }
   };

    public boolean isAvailable(Purchase purchase) {
        return true;
    }
    
    /**
     * Reads the vie tag's attributes by name, in any order, ignoring unknown names. Names are
     * case-sensitive, so Temps must keep its capital as saveProgress writes it. A non-numeric
     * value throws NumberFormatException out of this method.
     */
    public boolean readLifeAttributes(XmlPullParser parser){
        final int attributeCount = parser.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            switch (parser.getAttributeName(i)) {
                case "nombre":
                    lives.count = Integer.valueOf(parser.getAttributeValue(i));
                    break;
                case "Temps":
                    lastRegenTime = Long.valueOf(parser.getAttributeValue(i));
                    break;
            }
        }
        return true;
    }

    public boolean loadProgress(XmlPullParser parser, GameView gameView) throws IOException, XmlPullParserException {
        // Walks the document from the parser's current event until END_DOCUMENT, acting only on
        // start tags. Attributes are read with a null namespace, matching the tags saveProgress
        // writes without namespaces. Tags it does not know, such as the Progression root, are
        // passed over.
        while (true) {
            switch (parser.getEventType()) {
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();
                    if (tagName.equals("vie")) {
                        readLifeAttributes(parser);
                    } else if (tagName.equals("diamant")) {
                        final String number = parser.getAttributeValue(null , "nombre");
                        diamonds.count = Integer.valueOf(number);
                    } else if (tagName.equals("piece")) {
                        final String number = parser.getAttributeValue(null , "nombre");
                        coins.count = Integer.valueOf(number);
                    } else if (tagName.equals("niveau")) {
                        // readLevel writes into levels by index, so initMap creates the entries
                        // before any load.
                        readLevel(parser);
                    } else if (tagName.equals("vieinfinie")) {
                        // A stored expiry in the past leaves boostActive as it was; only a future
                        // one turns the boost on.
                        adExpiryTime = Long.valueOf(parser.getAttributeValue(null , "temps"));
                        if(adExpiryTime > Calendar.getInstance().getTimeInMillis())
                            boostActive = true;
                    } else if (tagName.equals("temps")) {
                        lastPlayedTime = Long.valueOf(parser.getAttributeValue(null , "dernier"));
                    } else if (tagName.equals("identifiant")) {
                        playerId = parser.getAttributeValue(null , "joueur");
                    } else if (tagName.equals("automaticad")) {
                        // Boolean.valueOf gives true only for the text true, ignoring case, and
                        // false for anything else, including a missing attribute.
                        autoAdEnabled = Boolean.valueOf(parser.getAttributeValue(null , "state"));
                    } else if (tagName.equals("note")) {
                        ratingCounter = Integer.valueOf(parser.getAttributeValue(null , "compteur"));
                        ratingAllowed = Boolean.valueOf(parser.getAttributeValue(null , "autorisation"));
                    }
                    break;

                // End tags carry no data, and every branch here is empty; the case only keeps end
                // tags from reaching END_DOCUMENT's return.
                case XmlPullParser.END_TAG:
                    tagName = parser.getName();
                    if(tagName.equals("vie")) {

                    } else if (tagName.equals("diamant")) {

                    } else if (tagName.equals("piece")) {

                    } else if (tagName.equals("niveau")) {

                    } else if (tagName.equals("vieinfinie")) {

                    } else if (tagName.equals("temps")) {

                    } else if (tagName.equals("identifiant")) {

                    } else if (tagName.equals("note")) {

                    }

                    break;

                case XmlPullParser.END_DOCUMENT:
                    return true;
            }
            // parser.next() can throw IOException or XmlPullParserException, which loadProgression
            // catches and turns into a false result.
            parser.next();
        }
    }

    public boolean saveProgress(XmlSerializer serializer, GameView gameView) {
        // Writes child tags inside the open Progression element in a fixed order; loadProgress
        // accepts them in any order. The return value is true every time, because failures inside
        // openTag, writeAttribute and closeTag are only logged.
        openTag(serializer, "identifiant");
        writeAttribute(serializer, "joueur", playerId);
        closeTag(serializer, "identifiant");
        openTag(serializer, "temps");
        // The save time goes into temps/dernier; initMap compares it with the clock on the next
        // start.
        writeAttribute(serializer, "dernier", String.valueOf(System.currentTimeMillis()));
        closeTag(serializer, "temps");
        openTag(serializer, "vie");
        writeAttribute(serializer, "nombre", String.valueOf(lives.count));
        writeAttribute(serializer, "Temps", String.valueOf(lastRegenTime));
        closeTag(serializer, "vie");
        openTag(serializer, "diamant");
        writeAttribute(serializer, "nombre", String.valueOf(diamonds.count));
        closeTag(serializer, "diamant");
        openTag(serializer, "piece");
        writeAttribute(serializer, "nombre", String.valueOf(coins.count));
        closeTag(serializer, "piece");
        openTag(serializer, "vieinfinie");
        writeAttribute(serializer, "temps", String.valueOf(adExpiryTime));
        closeTag(serializer, "vieinfinie");
        openTag(serializer, "automaticad");
        writeAttribute(serializer, "state", String.valueOf(autoAdEnabled));
        closeTag(serializer, "automaticad");
        openTag(serializer, "note");
        writeAttribute(serializer, "compteur", String.valueOf(ratingCounter));
        writeAttribute(serializer, "autorisation", String.valueOf(ratingAllowed));
        closeTag(serializer, "note");
        // Only the first levelCount entries are written, so the extra last entry in levels is
        // never saved. numero is written first because readLevel needs the index before the other
        // attributes.
        for (int i = 0; i < gameView.levelCount; i++) {
            openTag(serializer, "niveau");
            writeAttribute(serializer, "numero", String.valueOf(i));
            writeAttribute(serializer, "points", String.valueOf(levels.get(i).highScore));
            // Booleans are written as 1 or 0, which readLevel reads back by comparing with the
            // string 1.
            writeAttribute(serializer, "debloque", String.valueOf(levels.get(i).unlocked ? 1 : 0));
            writeAttribute(serializer, "imagedebloque", String.valueOf(levels.get(i).hasThumbnail ? 1 : 0));
            // Twelve star flags per level, named P plus row plus column, from P00 to P32.
            for (int row = 0; row < 4; row++) {
                for (int column = 0; column < 3; column++) {
                    int value = levels.get(i).stars[row][column] ? 1 : 0;
                    writeAttribute(serializer, "P" + String.valueOf(row) + String.valueOf(column), String.valueOf(value));
                }
            }
            closeTag(serializer, "niveau");
        }
        return true;
    }

    /**
     * Wraps startTag with no namespace, logging instead of throwing; true means the tag was
     * started.
     */
    public boolean openTag(XmlSerializer serializer, String tagName) {
        boolean success = false;
        try {
            serializer.startTag(null, tagName);
            success = true;
        } catch (IOException ex) {
            Log.e("IOException", "Impossible de d\u00e9marrer un Tag");
        } catch (IllegalArgumentException ex) {
            Log.e("IllegalArgException", "IllegalArgumentException");
        } catch (IllegalStateException ex) {
            Log.e("IllegalStateException", "IllegalStateException");
        }
        return success;
    }

    /**
     * An attribute is only accepted right after its start tag, before any content; otherwise the
     * serializer throws IllegalStateException, which is logged here and reported as false.
     */
    public boolean writeAttribute(XmlSerializer serializer, String name, String value) {
        boolean success = false;
        try {
            serializer.attribute(null, name, value);
            success = true;
        } catch (IOException ex) {
            Log.e("IOException", "Impossible d'\u00e9crire dans le Tag");
        } catch (IllegalArgumentException ex) {
            Log.e("IllegalArgException", "IllegalArgumentException");
        } catch (IllegalStateException ex) {
            Log.e("IllegalStateException", "IllegalStateException");
        }
        return success;
    }

    public void handleCoinShopTouch(MotionEvent event, GameView gameView) {
        // Reacts only on release, with bottomBox offsets added to the panel-relative bounds and
        // half-open ranges. The close button is tested first, so it wins wherever it overlaps
        // another box.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (event.getX() >= coinShopCloseButton.bounds.left + bottomBox.offsets.offsetX && event.getX() < coinShopCloseButton.bounds.left + coinShopCloseButton.dimensions.width + bottomBox.offsets.offsetX
                    && event.getY() >= coinShopCloseButton.bounds.top + bottomBox.offsets.offsetY && event.getY() < coinShopCloseButton.bounds.top + coinShopCloseButton.dimensions.height + bottomBox.offsets.offsetY) {
                gameView.coinShopShown = false;
            } else if (!(event.getX() >= freeCoinsBox.bounds.left + bottomBox.offsets.offsetX && event.getX() < freeCoinsBox.bounds.left + freeCoinsBox.dimensions.width + bottomBox.offsets.offsetX
                    && event.getY() >= freeCoinsBox.bounds.top + bottomBox.offsets.offsetY && event.getY() < freeCoinsBox.bounds.top + freeCoinsBox.dimensions.height + bottomBox.offsets.offsetY)) {
                // Pack buttons are tested only when the release falls outside freeCoinsBox; a
                // release inside it does nothing. The pack buttons themselves all lie in
                // coinPacksBox below it.
                if (event.getX() >= tenCoinsButton.bounds.left + bottomBox.offsets.offsetX && event.getX() < tenCoinsButton.bounds.left + tenCoinsButton.dimensions.width + bottomBox.offsets.offsetX
                        && event.getY() >= tenCoinsButton.bounds.top + bottomBox.offsets.offsetY && event.getY() < tenCoinsButton.bounds.top + tenCoinsButton.dimensions.height + bottomBox.offsets.offsetY) {
                    // A pack can be bought only when loadPrices found its details. coinReward is
                    // replaced, not added to, by the pack's amount, and the shop closes once the
                    // purchase flow has been requested.
                    if (tenCoinsAvailable) {
                        coinReward = 10;
                        launchPurchase("dix_pieces");
                        gameView.coinShopShown = false;
                    }
                } else if (event.getX() >= twentyFiveCoinsButton.bounds.left + bottomBox.offsets.offsetX && event.getX() < twentyFiveCoinsButton.bounds.left + twentyFiveCoinsButton.dimensions.width + bottomBox.offsets.offsetX
                        && event.getY() >= twentyFiveCoinsButton.bounds.top + bottomBox.offsets.offsetY && event.getY() < twentyFiveCoinsButton.bounds.top + twentyFiveCoinsButton.dimensions.height + bottomBox.offsets.offsetY) {
                    if (twentyFiveCoinsAvailable) {
                        coinReward = 25;
                        launchPurchase("twenty_five_coins");
                        gameView.coinShopShown = false;
                    }
                } else if (event.getX() >= sixtyCoinsButton.bounds.left + bottomBox.offsets.offsetX && event.getX() < sixtyCoinsButton.bounds.left + sixtyCoinsButton.dimensions.width + bottomBox.offsets.offsetX
                        && event.getY() >= sixtyCoinsButton.bounds.top + bottomBox.offsets.offsetY && event.getY() < sixtyCoinsButton.bounds.top + sixtyCoinsButton.dimensions.height + bottomBox.offsets.offsetY) {
                    if (sixtyCoinsAvailable) {
                        coinReward = 60;
                        launchPurchase("soixante_pieces");
                        gameView.coinShopShown = false;
                    }
                } else if (event.getX() >= hundredFiftyCoinsButton.bounds.left + bottomBox.offsets.offsetX && event.getX() < hundredFiftyCoinsButton.bounds.left + hundredFiftyCoinsButton.dimensions.width + bottomBox.offsets.offsetX
                        && event.getY() >= hundredFiftyCoinsButton.bounds.top + bottomBox.offsets.offsetY && event.getY() < hundredFiftyCoinsButton.bounds.top + hundredFiftyCoinsButton.dimensions.height + bottomBox.offsets.offsetY) {
                    if (hundredFiftyCoinsAvailable) {
                        coinReward = 150;
                        launchPurchase("cent_cinquante_pieces");
                        gameView.coinShopShown = false;
                    }
                } else if (event.getX() >= twoHundredCoinsButton.bounds.left + bottomBox.offsets.offsetX && event.getX() < twoHundredCoinsButton.bounds.left + twoHundredCoinsButton.dimensions.width + bottomBox.offsets.offsetX
                        && event.getY() >= twoHundredCoinsButton.bounds.top + bottomBox.offsets.offsetY && event.getY() < twoHundredCoinsButton.bounds.top + twoHundredCoinsButton.dimensions.height + bottomBox.offsets.offsetY) {
                    if (twoHundredCoinsAvailable) {
                        coinReward = 200;
                        launchPurchase("deux_cents_pieces");
                        gameView.coinShopShown = false;
                    }
                } else if (event.getX() >= fiveHundredCoinsButton.bounds.left + bottomBox.offsets.offsetX && event.getX() < fiveHundredCoinsButton.bounds.left + fiveHundredCoinsButton.dimensions.width + bottomBox.offsets.offsetX
                        && event.getY() >= fiveHundredCoinsButton.bounds.top + bottomBox.offsets.offsetY && event.getY() < fiveHundredCoinsButton.bounds.top + fiveHundredCoinsButton.dimensions.height + bottomBox.offsets.offsetY && fiveHundredCoinsAvailable) {
                    // Here the availability flag is part of the hit test itself, which has the
                    // same effect as the nested checks of the other packs.
                    coinReward = 500;
                    launchPurchase("cinq_cent_pieces");
                    gameView.coinShopShown = false;
                }
            }
        }
    }

    public void handleScrollTouch(MotionEvent event, GameView gameView, Context context) {

        
        // Squared distances avoid a square root. A release counts as near the press when it lies
        // within a fiftieth of the surface width: 21.6 px on a 1080 px wide surface.
        boolean isTap = (
                (event.getX() - touchDownX) * (event.getX() - touchDownX) + 
                        (event.getY() - touchDownY) * (event.getY() - touchDownY) < 
                        
                        (gameView.surfaceInfo.width / 50.0f) * (gameView.surfaceInfo.width / 50.0f)) ;
        
        // Only events inside the bottom box are handled; the box's offsets convert the screen
        // coordinates of the event.
        if(event.getX() >= this.bottomBox.offsets.offsetX && event.getX() < this.bottomBox.offsets.offsetX + this.bottomBox.dimensions.width) {
            if (event.getY() >= this.bottomBox.offsets.offsetY && event.getY() < this.bottomBox.offsets.offsetY + this.bottomBox.dimensions.height) {
                // With the level popup open, every event in the bottom box goes to handleTap and
                // nothing scrolls.
                if (gameView.levelDialogShown == true) {
                    handleTap(event, gameView, context);
                } else if (event.getX() < this.bottomBox.dimensions.width * 0.9f) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        // A tap is a release under 200 ms after the press and near it. The single
                        // & evaluates both sides, giving the same result as && here.
                        if (isTap & event.getEventTime() - event.getDownTime() < 200 )
                        {
                            scrollSpeed = 0;
                            float x = event.getX() - this.bottomBox.offsets.offsetX;
                            // y is measured upward from the box's bottom, the same frame as
                            // panelRect, whose top lies above its bottom. Panel j is hit when
                            // panelRect.bottom + scrollY <= y < panelRect.top + scrollY, the
                            // inverse of drawLevelList's mapping. The last entry is left out of
                            // the loop, so it cannot be opened.
                            float y = this.bottomBox.dimensions.height - (event.getY() - this.bottomBox.offsets.offsetY);
                            for(int j = 0; j < levels.size() - 1; j++)
                            {
                                if(x >= levels.get(j).panelRect.left && x < levels.get(j).panelRect.right )
                                {
                                    if( y >= levels.get(j).panelRect.bottom + scrollY && y < levels.get(j).panelRect.top + scrollY )
                                    {
                                        if(levels.get(j).unlocked == true)
                                        {
                                            //Launch level j + 1
                                            selectedLevel = j + 1;
                                            buildLevelDialog(gameView, selectedLevel, context);
                                        }
                                    }
                                }
                            }
                        } else {
                            // Speed comes from the stored samples only when more than three are
                            // held: (newest Y - oldest Y) / (newest time - oldest time). Example:
                            // 500 to 400 px over 50 ms gives -2 px/ms, which updateScroll turns
                            // into +32 px per 16 ms frame, continuing the drag's direction. Speeds
                            // under 0.3 px/ms become 0.
                            if (this.swipeSamples.size() > 3) {
                                scrollSpeed = (this.swipeSamples.get(this.swipeSamples.size() - 1).touchY - this.swipeSamples.get(0).touchY) / (this.swipeSamples.get(this.swipeSamples.size() - 1).timestamp - this.swipeSamples.get(0).timestamp);
                                this.swipeSamples.clear();
                                if (Math.abs(scrollSpeed) < 0.3f) {
                                    scrollSpeed = 0;
                                }
                            }
                            // A swipe with three or fewer samples keeps scrollSpeed as it was,
                            // which after a new press is 0, and keeps its samples for the next
                            // release.
                            if (Math.abs(scrollSpeed) < 0.01f) {
                                scrollSpeed = 0;
                            }
                            isDragging = false;
                            // frameStart is set to the current time on every swipe release.
                            gameView.frameStart = System.currentTimeMillis();
                            
                            
                        }
                    } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        // isDragging keeps the first press of a gesture as the drag start.
                        // scrollSpeed is zeroed there, so a press stops a running fling.
                        if (isDragging == false) {
                            dragStartY = event.getY();
                            dragStartTime = System.currentTimeMillis();
                            isDragging = true;
                            scrollSpeed = 0;
                        }
                        // Every press resets the reference points for the next MOVE and for the
                        // tap test on release.
                        lastTouchY = event.getY();
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                    } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {


                        // The list follows the finger one to one: moving the finger down by 30 px
                        // lowers nextScrollY by 30.
                        nextScrollY -= event.getY() - lastTouchY;
                        lastTouchY = event.getY();
                        Pulse sample = new Pulse();
                        sample.touchY = event.getY();
                        sample.timestamp = System.currentTimeMillis();
                        this.swipeSamples.add(sample);
                        // Only the five newest samples are kept, so the fling speed is measured
                        // over at most the last five moves.
                        if (this.swipeSamples.size() > 5) {
                            this.swipeSamples.remove(0);
                        }
                        // Clamped at either end, and the speed is zeroed there as well.
                        if (nextScrollY > 0) {
                            nextScrollY = 0;
                            scrollSpeed = 0;
                        } else if (nextScrollY < minScrollY) {
                            nextScrollY = minScrollY;
                            scrollSpeed = 0;
                        }
                    }
                } else {
                    // In the strip, a press grabs the thumb when it lands within its bounds
                    // extended by half the thumb height above and below, a larger target than the
                    // thumb itself.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        if (event.getX() >= this.bottomBox.offsets.offsetX + this.bottomBox.dimensions.width * 0.9f && event.getX() < this.bottomBox.offsets.offsetX + this.bottomBox.dimensions.width) {

                            if (event.getY() >= this.bottomBox.offsets.offsetY + this.scrollThumb.bounds.top - this.scrollThumb.dimensions.height/2f && event.getY() < this.bottomBox.offsets.offsetY + this.scrollThumb.bounds.bottom + this.scrollThumb.dimensions.height/2f) {
                                // thumbGrabOffset is measured from the thumb's centre in
                                // backBuffer coordinates.
                                thumbGrabOffset = event.getY() - this.bottomBox.offsets.offsetY - (this.scrollThumb.bounds.bottom + this.scrollThumb.bounds.top) / 2;
                                draggingThumb = true;
                            }
                        }
                    } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                        // Moves outside the strip's x-range are ignored even while the thumb is
                        // held; draggingThumb only ends with a release seen by handleTouch.
                        if (event.getX() >= this.bottomBox.offsets.offsetX + this.bottomBox.dimensions.width * 0.9f && event.getX() < this.bottomBox.offsets.offsetX + this.bottomBox.dimensions.width) {
                            if(draggingThumb)
                            {

                                this.dragThumbY = event.getY() - this.bottomBox.offsets.offsetY - this.thumbGrabOffset - this.scrollThumb.dimensions.height/2f;
                                // Clamped so drawFrame's mapping stays between scroll 0, at
                                // scrollTrack.bounds.bottom minus half the thumb height, and about
                                // minScrollY at the top of the track.
                                this.dragThumbY = Math.max(this.dragThumbY, this.scrollTrack.bounds.top + this.scrollThumb.dimensions.height/2f);
                                this.dragThumbY = Math.min(this.dragThumbY, this.scrollTrack.bounds.bottom - this.scrollThumb.dimensions.height/2f);

                            }
                        }
                    }
                }
            }
        }
    }
    
    
    public void buildHeader(GameView gameView) {

        //HUD
        //Background
        backgroundLayer.offsets.offsetX = 0;
        backgroundLayer.offsets.offsetY = 0;
        backgroundLayer.dimensions.width = gameView.surfaceInfo.width;
        // The header is a twelfth of the surface height: 160 px on a 1920 px surface.
        backgroundLayer.dimensions.height = Math.round(gameView.surfaceInfo.height / 12.0f);
        backgroundLayer.bitmap = BitmapFactory.decodeResource(gameView.getResources(), R.drawable.boistitre1);
        // The decoded image is replaced by a copy stretched to the header's size.
        backgroundLayer.bitmap = Bitmap.createScaledBitmap(backgroundLayer.bitmap, backgroundLayer.dimensions.width, backgroundLayer.dimensions.height, true);


        //Life Counter
        livesFrame.dimensions.width = Math.round(backgroundLayer.dimensions.width/3f * 0.85f);
        // On a 1080x1920 surface each frame is round(360 * 0.85) = 306 px wide and round(160 *
        // 0.68) = 109 px high.
        livesFrame.dimensions.height = Math.round(backgroundLayer.dimensions.height * 0.68f);
        // The lives frame is centred in the left third of the header and moved one pixel up and
        // left: round((360 - 306) / 2) - 1 = 26, and vertically round(25.5) - 1 = 25.
        livesFrame.offsets.offsetX = backgroundLayer.offsets.offsetX + Math.round((backgroundLayer.dimensions.width/3f - livesFrame.dimensions.width)/2f) - 1;
        livesFrame.offsets.offsetY = backgroundLayer.offsets.offsetY + Math.round(((float) backgroundLayer.dimensions.height - livesFrame.dimensions.height)/2f) - 1;
        // A corner radius of half the height gives the frames round ends.
        livesFrame.cornerRadius.x = Math.round(livesFrame.dimensions.height/2f);
        livesFrame.cornerRadius.y = livesFrame.cornerRadius.x;
        // x is the frame's left plus a 2.8th of its width minus
        // gameView.screenLayout.lifeIconSize.height; y centres that same height in the frame.
        lifeIconPos.width = livesFrame.dimensions.width/2.8f - gameView.screenLayout.lifeIconSize.height + livesFrame.offsets.offsetX;
        lifeIconPos.height = (livesFrame.dimensions.height - gameView.screenLayout.lifeIconSize.height)/2f + livesFrame.offsets.offsetY;

        // The plus icon is 0.75 of the frame height: 82 px for a 109 px frame, with 13.5 px to the
        // frame's right edge, the same as above and below. Its size is set before
        // gameView.hud.createLivesPlusIcon runs.
        livesPlusButton.size = Math.round(livesFrame.dimensions.height * 0.75f);
        gameView.hud.createLivesPlusIcon(gameView);
        livesPlusButton.x = livesFrame.offsets.offsetX + livesFrame.dimensions.width - livesPlusButton.size - (livesFrame.dimensions.height - livesPlusButton.size)/2f;
        livesPlusButton.y = livesFrame.offsets.offsetY + (livesFrame.dimensions.height - livesPlusButton.size)/2f;

        //Diamant Counter
        diamondsFrame.dimensions.width = livesFrame.dimensions.width;
        diamondsFrame.dimensions.height = livesFrame.dimensions.height;
        // The diamonds frame is centred across the full header width, then moved one pixel left.
        diamondsFrame.offsets.offsetX = backgroundLayer.offsets.offsetX + Math.round(((float) backgroundLayer.dimensions.width - diamondsFrame.dimensions.width)/2f) - 1;
        diamondsFrame.offsets.offsetY = livesFrame.offsets.offsetY;
        diamondsFrame.cornerRadius.x = livesFrame.cornerRadius.x;
        diamondsFrame.cornerRadius.y = livesFrame.cornerRadius.y;
        diamondsFrame.cornerRadius.x = Math.round(diamondsFrame.dimensions.height/2f);
        diamondsFrame.cornerRadius.y = diamondsFrame.cornerRadius.x;
        gameView.hud.createDiamondIcon(gameView);
        // The diamond icon's right edge lands a third of the way across the frame, and it is
        // centred vertically.
        diamondIconPos.width = diamondsFrame.dimensions.width/3f - gameView.hud.diamondIconSmall.getWidth() + diamondsFrame.offsets.offsetX;
        diamondIconPos.height = (diamondsFrame.dimensions.height - gameView.hud.diamondIconSmall.getHeight())/2f + diamondsFrame.offsets.offsetY;

        //Coin Counter
        coinsFrame.dimensions.width = livesFrame.dimensions.width;
        coinsFrame.dimensions.height = livesFrame.dimensions.height;
        // The coins frame mirrors the lives frame: its gap to the right edge equals the lives
        // frame's left offset, less one more pixel. On 1080 px: 1080 - 306 - 26 - 1 = 747.
        coinsFrame.offsets.offsetX = backgroundLayer.dimensions.width - coinsFrame.dimensions.width - livesFrame.offsets.offsetX - 1;
        coinsFrame.offsets.offsetY = livesFrame.offsets.offsetY;
        coinsFrame.cornerRadius.x = Math.round(coinsFrame.dimensions.height/2f);
        coinsFrame.cornerRadius.y = coinsFrame.cornerRadius.x;

        coinsPlusButton.size = Math.round(coinsFrame.dimensions.height * 0.75f);
        gameView.hud.createCoinsPlusIcon(gameView);
        coinsPlusButton.x = coinsFrame.offsets.offsetX + coinsFrame.dimensions.width - coinsPlusButton.size - (coinsFrame.dimensions.height - coinsPlusButton.size)/2f;
        coinsPlusButton.y = coinsFrame.offsets.offsetY + (coinsFrame.dimensions.height - coinsPlusButton.size)/2f;

        coinIconPos.size = Math.round(coinsFrame.dimensions.height * 0.65f);
        gameView.hud.createCoinIcon(gameView);
        // The coin icon sits at the frame's left end with the same margin on the left as above and
        // below.
        coinIconPos.x = coinsFrame.offsets.offsetX + (coinsFrame.dimensions.height - coinIconPos.size)/2f;
        coinIconPos.y = coinsFrame.offsets.offsetY + (coinsFrame.dimensions.height - coinIconPos.size)/2f;

        //Back of Counters
        countersStrip.offsets.offsetX = backgroundLayer.offsets.offsetX;
        // countersStrip starts right under the header and is a twentieth of its height: 8 px for a
        // 160 px header.
        countersStrip.offsets.offsetY = backgroundLayer.offsets.offsetY + backgroundLayer.dimensions.height;
        countersStrip.dimensions.width = backgroundLayer.dimensions.width;
        countersStrip.dimensions.height = Math.round(backgroundLayer.dimensions.height/20f);


        //badge
        infiniteLivesBadge = BitmapFactory.decodeResource(gameView.getResources(), R.drawable.infini);
        // The infinity image is scaled to 413x311 and drawn at (-130, -155) into a 156x61 bitmap,
        // so the bitmap keeps the region whose top-left corner is (130, 155).
        infiniteLivesBadge = Bitmap.createScaledBitmap(infiniteLivesBadge, 413 , 311, true);

        Bitmap badgeCrop = Bitmap.createBitmap(156, 61, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(badgeCrop);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawBitmap(infiniteLivesBadge, -130, -155, null);

        // The crop is rescaled so its width equals the ball icon's height, keeping its aspect
        // ratio: a 40 px ball gives a 40x16 badge.
        float ratio = gameView.hud.ball.getHeight() / (float)badgeCrop.getWidth();
        infiniteLivesBadge = Bitmap.createScaledBitmap(badgeCrop, gameView.hud.ball.getHeight(), Math.round(ratio * badgeCrop.getHeight() ), true);
        //HUD

    }


/**
 * Draws only while view.levelDialogShown; otherwise it draws nothing. It draws everything into
 * levelDialog.bitmap, then copies that bitmap onto backBuffer.
 */
public void drawLevelDialogContent(GameView view, int level, Context context)
{
	Paint fillPaint = new Paint();
	Paint borderPaint = new Paint();
	Paint textPaint = new Paint();
	
	if (view.levelDialogShown)
	{
		// Draws over whatever buildLevelDialog left in levelDialog.bitmap. Only the buttons and
		// texts are repainted each frame, and the filled boxes cover their earlier state.
		Canvas canvas = new Canvas(levelDialog.bitmap);
	
		textPaint.setTextSize(levelDialog.dimensions.width / 20.0f);
		textPaint.setStrokeWidth(1);
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setAntiAlias(true);
		String text = context.getResources().getString(R.string.HighScore);
		textPaint.setColor(Color.argb(255, 255, 255, 255));
		// Texts are drawn with their baseline at the box's offsetY plus its height.
		canvas.drawText(text, highScoreLabelBox.offsets.offsetX, highScoreLabelBox.offsets.offsetY + highScoreLabelBox.dimensions.height, textPaint);
	
		NumberFormat formatter = NumberFormat.getNumberInstance();
		// The high score comes from gameView.mapScreen.levels, a different list from this.levels,
		// at index level - 1, since level is 1-based.
		text = formatter.format(view.mapScreen.levels.get(level-1).highScore);
		canvas.drawText(text, highScoreValueBox.offsets.offsetX, highScoreValueBox.offsets.offsetY + highScoreValueBox.dimensions.height, textPaint);
	
		// A selected box is drawn in the lighter blue and an unselected one in the normal blue;
		// the outline colour is the same in both.
		if (lentButton.selected)
		{
			fillPaint.setColor(Color.argb(255, 0, 78, 193));
			borderPaint.setColor(Color.argb(255, 0, 39, 98));
		}
		else
		{
			fillPaint.setColor(Color.argb(255, 0, 59, 147));
			borderPaint.setColor(Color.argb(255, 0, 39, 98));
		}
		fillPaint.setStrokeWidth(levelDialog.dimensions.width / 200.0f);
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	
		// Fill and outline use the same stroke width, a two-hundredth of the dialog width, and the
		// same corner radius, a fortieth of it.
		canvas.drawRoundRect(lentButton.bounds, (levelDialog.dimensions.width / 40.0f), (levelDialog.dimensions.width / 40.0f), fillPaint);
	
		borderPaint.setColor(Color.argb(255, 0, 39, 98));
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setStrokeWidth(levelDialog.dimensions.width / 200.0f);
	
		canvas.drawRoundRect(lentButton.bounds, (levelDialog.dimensions.width / 40.0f), (levelDialog.dimensions.width / 40.0f), borderPaint);
	
		textPaint.setTextSize(levelDialog.dimensions.width / 30.0f);
		textPaint.setStrokeWidth(levelDialog.dimensions.width / 400.0f);
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	
		text = context.getResources().getString(R.string.Lent);
		// Labels are centred in their button with mode 1, and the result is added to the button's
		// left and top.
		RectF textArea = measureAlignedText(textPaint, text, Math.round(lentButton.bounds.right - lentButton.bounds.left), Math.round(lentButton.bounds.bottom - lentButton.bounds.top), 1);
	
		textPaint.setColor(Color.argb(255, 255, 255, 255));
		canvas.drawText(text, lentButton.bounds.left+textArea.left, lentButton.bounds.top+textArea.bottom, textPaint);
	
		if (moyenButton.selected)
		{
			fillPaint.setColor(Color.argb(255, 0, 78, 193));
			borderPaint.setColor(Color.argb(255, 0, 39, 98));
		}
		else
		{
			fillPaint.setColor(Color.argb(255, 0, 59, 147));
			borderPaint.setColor(Color.argb(255, 0, 39, 98));
		}
		canvas.drawRoundRect(moyenButton.bounds, (levelDialog.dimensions.width / 40.0f), (levelDialog.dimensions.width / 40.0f), fillPaint);
		canvas.drawRoundRect(moyenButton.bounds, (levelDialog.dimensions.width / 40.0f), (levelDialog.dimensions.width / 40.0f), borderPaint);
	
		text = context.getResources().getString(R.string.Moyen);
		textArea = measureAlignedText(textPaint, text, Math.round(moyenButton.bounds.right - moyenButton.bounds.left), Math.round(moyenButton.bounds.bottom - moyenButton.bounds.top), 1);
		canvas.drawText(text, moyenButton.bounds.left+textArea.left, moyenButton.bounds.top+textArea.bottom, textPaint);
	
		if (rapideButton.selected)
		{
			fillPaint.setColor(Color.argb(255, 0, 78, 193));
			borderPaint.setColor(Color.argb(255, 0, 39, 98));
		}
		else
		{
			fillPaint.setColor(Color.argb(255, 0, 59, 147));
			borderPaint.setColor(Color.argb(255, 0, 39, 98));
		}
	
		canvas.drawRoundRect(rapideButton.bounds, (levelDialog.dimensions.width / 40.0f), (levelDialog.dimensions.width / 40.0f), fillPaint);
		canvas.drawRoundRect(rapideButton.bounds, (levelDialog.dimensions.width / 40.0f), (levelDialog.dimensions.width / 40.0f), borderPaint);
	
		text = context.getResources().getString(R.string.Rapide);
		textArea = measureAlignedText(textPaint, text, Math.round(rapideButton.bounds.right - rapideButton.bounds.left), Math.round(rapideButton.bounds.bottom - rapideButton.bounds.top), 1);
	
		canvas.drawText(text, rapideButton.bounds.left+textArea.left, rapideButton.bounds.top+textArea.bottom, textPaint);
	
		if (delirantButton.selected)
		{
			fillPaint.setColor(Color.argb(255, 0, 78, 193));
			borderPaint.setColor(Color.argb(255, 0, 39, 98));
		}
		else
		{
			fillPaint.setColor(Color.argb(255, 0, 59, 147));
			borderPaint.setColor(Color.argb(255, 0, 39, 98));
		}
		canvas.drawRoundRect(delirantButton.bounds, (levelDialog.dimensions.width / 40.0f), (levelDialog.dimensions.width / 40.0f), fillPaint);
		canvas.drawRoundRect(delirantButton.bounds, (levelDialog.dimensions.width / 40.0f), (levelDialog.dimensions.width / 40.0f), borderPaint);
	
		text = context.getResources().getString(R.string.Delirant);
		textArea = measureAlignedText(textPaint, text, Math.round(delirantButton.bounds.right - delirantButton.bounds.left), Math.round(delirantButton.bounds.bottom - delirantButton.bounds.top), 1);
		canvas.drawText(text, delirantButton.bounds.left+textArea.left, delirantButton.bounds.top+textArea.bottom, textPaint);

		// greyed out until enough is unlocked
		if (lives.count < 1)
		{
			// A difficulty box is grey while lives are below its cost: 1 for easy, 2 for medium
			// and 3 for hard, the same thresholds handleTap checks before selecting it.
			fillPaint.setColor(Color.argb(255, 127, 127, 127));
			borderPaint.setColor(Color.argb(255, 63, 63, 63));
		}
		else 
		{
			if (difficultyEasy.selected)
			{
				fillPaint.setColor(Color.argb(255, 0, 78, 193));
				borderPaint.setColor(Color.argb(255, 0, 39, 98));
			}
			else
			{
				fillPaint.setColor(Color.argb(255, 0, 59, 147));
				borderPaint.setColor(Color.argb(255, 0, 39, 98));
			}
		}
		canvas.drawRoundRect(difficultyEasy.bounds, (levelDialog.dimensions.width / 40.0f), (levelDialog.dimensions.width / 40.0f), fillPaint);
		canvas.drawRoundRect(difficultyEasy.bounds, (levelDialog.dimensions.width / 40.0f), (levelDialog.dimensions.width / 40.0f), borderPaint);
	
		// Easy shows one ball centred in its box.
		canvas.drawBitmap(view.hud.ball, 
				difficultyEasy.offsets.offsetX + (difficultyEasy.dimensions.width / 2.0f) - view.hud.ball.getWidth() / 2.0f, 
				difficultyEasy.offsets.offsetY + (difficultyEasy.dimensions.height / 2.0f) - view.hud.ball.getHeight() / 2.0f,
				null);
	
		if (lives.count < 2)
		{
			fillPaint.setColor(Color.argb(255, 127, 127, 127));
			borderPaint.setColor(Color.argb(255, 63, 63, 63));
		}
		else
		{
			if (difficultyMedium.selected)
			{
				fillPaint.setColor(Color.argb(255, 0, 78, 193));
				borderPaint.setColor(Color.argb(255, 0, 39, 98));
			}
			else
			{
				fillPaint.setColor(Color.argb(255, 0, 59, 147));
				borderPaint.setColor(Color.argb(255, 0, 39, 98));
			}
		}
		canvas.drawRoundRect(difficultyMedium.bounds, (levelDialog.dimensions.width / 40.0f), (levelDialog.dimensions.width / 40.0f), fillPaint);
		canvas.drawRoundRect(difficultyMedium.bounds, (levelDialog.dimensions.width / 40.0f), (levelDialog.dimensions.width / 40.0f), borderPaint);
	
		// Medium shows two balls, at the centre minus 1.25 and plus 0.25 ball widths, so the pair
		// is centred with half a ball width between them.
		canvas.drawBitmap(view.hud.ball, 
				difficultyMedium.offsets.offsetX + (difficultyMedium.dimensions.width / 2.0f) - 1.25f*view.hud.ball.getWidth(), 
				difficultyMedium.offsets.offsetY + (difficultyMedium.dimensions.height / 2.0f) - view.hud.ball.getHeight() / 2.0f,
				null);
	
		canvas.drawBitmap(view.hud.ball, 
				difficultyMedium.offsets.offsetX + (difficultyMedium.dimensions.width / 2.0f) + 0.25f*view.hud.ball.getWidth(), 
				difficultyMedium.offsets.offsetY + (difficultyMedium.dimensions.height / 2.0f) - view.hud.ball.getHeight() / 2.0f,
				null);
    	
		if (lives.count < 3)
		{
			fillPaint.setColor(Color.argb(255, 127, 127, 127));
			borderPaint.setColor(Color.argb(255, 63, 63, 63));
		}
		else
		{
			if (difficultyHard.selected)
			{
				fillPaint.setColor(Color.argb(255, 0, 78, 193));
				borderPaint.setColor(Color.argb(255, 0, 39, 98));
			}
			else
			{
				fillPaint.setColor(Color.argb(255, 0, 59, 147));
				borderPaint.setColor(Color.argb(255, 0, 39, 98));
			}
		}
		canvas.drawRoundRect(difficultyHard.bounds, (levelDialog.dimensions.width / 40.0f), (levelDialog.dimensions.width / 40.0f), fillPaint);
		canvas.drawRoundRect(difficultyHard.bounds, (levelDialog.dimensions.width / 40.0f), (levelDialog.dimensions.width / 40.0f), borderPaint);
	
		// Hard shows three balls starting at -2, -0.5 and +1 ball widths from the centre: the row
		// spans four widths, from -2 to +2, with half-width gaps.
		canvas.drawBitmap(view.hud.ball, 
				difficultyHard.offsets.offsetX + (difficultyHard.dimensions.width / 2.0f) - 2.0f*view.hud.ball.getWidth(), 
				difficultyHard.offsets.offsetY + (difficultyHard.dimensions.height / 2.0f) - view.hud.ball.getHeight() / 2.0f,
				null);
    
		canvas.drawBitmap(view.hud.ball, 
				difficultyHard.offsets.offsetX + (difficultyHard.dimensions.width / 2.0f) - 0.5f*view.hud.ball.getWidth(), 
				difficultyHard.offsets.offsetY + (difficultyHard.dimensions.height / 2.0f) - view.hud.ball.getHeight() / 2.0f,
				null);
    
		canvas.drawBitmap(view.hud.ball, 
				difficultyHard.offsets.offsetX + (difficultyHard.dimensions.width / 2.0f) + view.hud.ball.getWidth(), 
				difficultyHard.offsets.offsetY + (difficultyHard.dimensions.height / 2.0f) - view.hud.ball.getHeight() / 2.0f,
				null);
	
		// Play is drawn from its offsets and dimensions, since buildLevelDialog sets only its
		// offsets and size, not its bounds.
		RectF playRect = new RectF();
		
		playRect.left = playButton.offsets.offsetX;
		playRect.top = playButton.offsets.offsetY;
		playRect.right = playButton.offsets.offsetX + playButton.dimensions.width;
		playRect.bottom = playButton.offsets.offsetY + playButton.dimensions.height;
	
		fillPaint.setStrokeWidth(levelDialog.dimensions.width / 200.0f);
		borderPaint.setStrokeWidth(levelDialog.dimensions.width / 200.0f);
		// Play is grey below one life, the minimum handleTap asks for even during a boost.
		if (lives.count < 1)
		{
			fillPaint.setColor(Color.argb(255, 127, 127, 127));
			borderPaint.setColor(Color.argb(255, 63, 63, 63));
		}
		else if (playButton.selected)
		{
			fillPaint.setColor(Color.argb(255, 0, 78, 193));
			borderPaint.setColor(Color.argb(255, 0, 59, 147));
		}
		else
		{
			fillPaint.setColor(Color.argb(255, 0, 59, 147));
			borderPaint.setColor(Color.argb(255, 0, 39, 98));
		}
	
		canvas.drawRoundRect(playRect, (levelDialog.dimensions.width / 20.0f), (levelDialog.dimensions.width / 20.0f), fillPaint);
		canvas.drawRoundRect(playRect, (levelDialog.dimensions.width / 20.0f), (levelDialog.dimensions.width / 20.0f), borderPaint);
	
		textPaint.setTextSize(levelDialog.dimensions.width / 20.0f);
		textPaint.setStrokeWidth(levelDialog.dimensions.width / 400.0f);
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	
		text = context.getResources().getString(R.string.play);
		textArea = measureAlignedText(textPaint, text, playButton.dimensions.width, playButton.dimensions.height, 1);
		textPaint.setColor(Color.argb(255, 255, 255, 255));
		canvas.drawText(text, playButton.offsets.offsetX+textArea.left, playButton.offsets.offsetY+textArea.bottom, textPaint);

		// The dialog bitmap is copied into backBuffer at its offsets, which are relative to
		// bottomBox, the same frame as backBuffer.
		Canvas backCanvas = new Canvas(backBuffer);
    
		backCanvas.drawBitmap(levelDialog.bitmap, levelDialog.offsets.offsetX, levelDialog.offsets.offsetY, null);
	}	
}

/**
 * Must run before any box here is hit-tested or drawn, since it sets their bounds from bottomBox.
 * Each call allocates a new panel bitmap and new icon bitmaps.
 */
public void buildLivesShop(GameView view, Context context)
{
	Paint textPaint = new Paint();
	Paint fillPaint = new Paint();
	Paint borderPaint = new Paint();
	
	// This first size only serves to measure the font's line height; the real size is derived from
	// it below.
	float textSize = (bottomBox.dimensions.width / 30.0f);
	
	textPaint.setAntiAlias(true);
	textPaint.setStrokeWidth(1);
	textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	
	textPaint.setTextSize(textSize);
	float fontHeight = textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top;
	
	// The 26.5 lines are 2.5 for the heading, 7 for freeLivesBox, 0.5 gap, 15.5 for
	// paidLivesBox and 1 left below it. Changing any row height means changing this total too.
	float usableHeight = 0.8f * bottomBox.dimensions.height;
	
	// scale the text so that 26.5 lines fill 80% of the screen height
	textSize = (bottomBox.dimensions.width / 30.0f / (fontHeight * 26.5f)) * usableHeight;
	
	// Example: if a 36 px font gives a 42 px line and usableHeight is 1200, the new size is 36 /
	// (42 * 26.5) * 1200 ≈ 38.8, giving lines of about 45 px, and 26.5 lines of about 1200 px,
	// since line height grows in proportion to size.
	textPaint.setTextSize(textSize);
	
	// lineHeight uses top and bottom, while iconSize uses ascent and descent, so the two
	// differ for the same size.
	int lineHeight = (int) Math.floor(textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top);
	
	// The panel is 26.5 lines high and 1.6 times taller than wide: with 45 px lines, 1193 by 746
	// px.
	livesShopPanel.dimensions.height = Math.round(26.5f * lineHeight);
	livesShopPanel.dimensions.width = Math.round(livesShopPanel.dimensions.height / 1.6f);
	
	// The panel is centred in the box by integer division, so it can sit one pixel off centre.
	livesShopPanel.bounds.left = (bottomBox.dimensions.width - livesShopPanel.dimensions.width)/2;
	livesShopPanel.bounds.right = livesShopPanel.bounds.left + livesShopPanel.dimensions.width;
	livesShopPanel.bounds.top = (bottomBox.dimensions.height - livesShopPanel.dimensions.height)/2;
	livesShopPanel.bounds.bottom = livesShopPanel.bounds.top + livesShopPanel.dimensions.height;
	
	// The bitmap is screen-sized, so panel bounds are screen coordinates. Space outside the panel
	// also lets livesShopCloseButton overhang the corner.
	livesShopPanel.bitmap = Bitmap.createBitmap(bottomBox.dimensions.width, bottomBox.dimensions.height, Bitmap.Config.ARGB_8888);
	
	Canvas canvas = new Canvas(livesShopPanel.bitmap);
	canvas.drawARGB(0,0,0,0);

	fillPaint.setColor(Color.argb(255,0,59,147));
	fillPaint.setAntiAlias(true);
	fillPaint.setStrokeWidth(livesShopPanel.dimensions.width / 100.0f);
	fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	
	// The panel is filled and then outlined with the same width, a hundredth of the panel width,
	// and a corner radius of a twentieth.
	canvas.drawRoundRect(livesShopPanel.bounds, livesShopPanel.dimensions.width / 20.0f, livesShopPanel.dimensions.width / 20.0f, fillPaint);
	
	borderPaint.setColor(Color.argb(255, 0, 39, 98));
	borderPaint.setAntiAlias(true);
	borderPaint.setStrokeWidth(livesShopPanel.dimensions.width / 100.0f);
	borderPaint.setStyle(Paint.Style.STROKE);
	
	canvas.drawRoundRect(livesShopPanel.bounds, livesShopPanel.dimensions.width / 20.0f, livesShopPanel.dimensions.width / 20.0f, borderPaint);
	
	// Both inner boxes are 90% of the panel width and centred. The free box starts 2.5 lines below
	// the panel top, below the heading.
	freeLivesBox.dimensions.width = Math.round(0.9f*livesShopPanel.dimensions.width);
	freeLivesBox.dimensions.height = 7*lineHeight;
	freeLivesBox.bounds.left = livesShopPanel.bounds.left + (livesShopPanel.dimensions.width - freeLivesBox.dimensions.width)/2;
	freeLivesBox.bounds.right = freeLivesBox.bounds.left + freeLivesBox.dimensions.width;
	freeLivesBox.bounds.top = Math.round(livesShopPanel.bounds.top + 2.5f*lineHeight);
	freeLivesBox.bounds.bottom = freeLivesBox.bounds.top + freeLivesBox.dimensions.height;
	
	// A lighter blue sets the inner boxes apart; borderPaint keeps its dark blue, with a width
	// scaled to each box.
	fillPaint.setColor(Color.argb(255,0,69,173));
	canvas.drawRoundRect(freeLivesBox.bounds, freeLivesBox.dimensions.width / 20.0f, freeLivesBox.dimensions.width / 20.0f, fillPaint);
	borderPaint.setStrokeWidth(freeLivesBox.dimensions.width / 100.0f);
	canvas.drawRoundRect(freeLivesBox.bounds, freeLivesBox.dimensions.width / 20.0f, freeLivesBox.dimensions.width / 20.0f, borderPaint);
	
	paidLivesBox.dimensions.width = Math.round(0.9f*livesShopPanel.dimensions.width);
	paidLivesBox.dimensions.height = Math.round(15.5f*lineHeight);
	paidLivesBox.bounds.left = livesShopPanel.bounds.left + (livesShopPanel.dimensions.width - paidLivesBox.dimensions.width)/2;
	paidLivesBox.bounds.right = paidLivesBox.bounds.left + paidLivesBox.dimensions.width;
	// lineHeight/2 is integer division: a 45 px line leaves a 22 px gap between the boxes.
	paidLivesBox.bounds.top = freeLivesBox.bounds.bottom + lineHeight/2;
	paidLivesBox.bounds.bottom = paidLivesBox.bounds.top + paidLivesBox.dimensions.height;
	
	canvas.drawRoundRect(paidLivesBox.bounds, paidLivesBox.dimensions.width / 20.0f, paidLivesBox.dimensions.width / 20.0f, fillPaint);
	borderPaint.setStrokeWidth(paidLivesBox.dimensions.width / 100.0f);
	canvas.drawRoundRect(paidLivesBox.bounds, paidLivesBox.dimensions.width / 20.0f, paidLivesBox.dimensions.width / 20.0f, borderPaint);
	
	
	// Action rows are 80% of the panel width and 2 lines high, centred like the boxes.
	adsBox.dimensions.width = Math.round(0.8f*livesShopPanel.dimensions.width);
	adsBox.dimensions.height = 2*lineHeight;
	adsBox.bounds.left = livesShopPanel.bounds.left + (livesShopPanel.dimensions.width - adsBox.dimensions.width)/2;
	adsBox.bounds.right = adsBox.bounds.left + adsBox.dimensions.width;
	// adsBox and autoAdsBox are placed inside freeLivesBox: 2 lines down, 2 high, a 0.5 line
	// gap, then 2 more. That ends at 6.5 lines, within its 7.
	adsBox.bounds.top = freeLivesBox.bounds.top + 2*lineHeight;
	adsBox.bounds.bottom = adsBox.bounds.top + adsBox.dimensions.height;
	
	autoAdsBox.dimensions.width = Math.round(0.8f*livesShopPanel.dimensions.width);
	autoAdsBox.dimensions.height = 2*lineHeight;
	autoAdsBox.bounds.left = livesShopPanel.bounds.left + (livesShopPanel.dimensions.width - autoAdsBox.dimensions.width)/2;
	autoAdsBox.bounds.right = autoAdsBox.bounds.left + autoAdsBox.dimensions.width;
	autoAdsBox.bounds.top = adsBox.bounds.bottom + Math.round(0.5*lineHeight);
	autoAdsBox.bounds.bottom = autoAdsBox.bounds.top + autoAdsBox.dimensions.height;
	
	tenLivesButton.dimensions.width = Math.round(0.8f*livesShopPanel.dimensions.width);
	tenLivesButton.dimensions.height = 2*lineHeight;
	tenLivesButton.bounds.left = livesShopPanel.bounds.left + (livesShopPanel.dimensions.width - tenLivesButton.dimensions.width)/2;
	tenLivesButton.bounds.right = tenLivesButton.bounds.left + tenLivesButton.dimensions.width;
	// The coin button and the five boost rows stack inside paidLivesBox. Six rows of 2 lines,
	// each with a 0.5 line gap above, end 15 lines below its top, within its 15.5. A seventh row
	// would spill past the box.
	tenLivesButton.bounds.top = paidLivesBox.bounds.top + Math.round(0.5*lineHeight);
	tenLivesButton.bounds.bottom = tenLivesButton.bounds.top + tenLivesButton.dimensions.height;
	
	boostTwentyMinButton.dimensions.width = Math.round(0.8f*livesShopPanel.dimensions.width);
	boostTwentyMinButton.dimensions.height = 2*lineHeight;
	boostTwentyMinButton.bounds.left = livesShopPanel.bounds.left + (livesShopPanel.dimensions.width - boostTwentyMinButton.dimensions.width)/2;
	boostTwentyMinButton.bounds.right = boostTwentyMinButton.bounds.left + boostTwentyMinButton.dimensions.width;
	boostTwentyMinButton.bounds.top = tenLivesButton.bounds.bottom + Math.round(0.5*lineHeight);
	boostTwentyMinButton.bounds.bottom = boostTwentyMinButton.bounds.top + boostTwentyMinButton.dimensions.height;
	
	boostOneHourButton.dimensions.width = Math.round(0.8f*livesShopPanel.dimensions.width);
	boostOneHourButton.dimensions.height = 2*lineHeight;
	boostOneHourButton.bounds.left = livesShopPanel.bounds.left + (livesShopPanel.dimensions.width - boostOneHourButton.dimensions.width)/2;
	boostOneHourButton.bounds.right = boostOneHourButton.bounds.left + boostOneHourButton.dimensions.width;
	boostOneHourButton.bounds.top = boostTwentyMinButton.bounds.bottom + Math.round(0.5*lineHeight);
	boostOneHourButton.bounds.bottom = boostOneHourButton.bounds.top + boostOneHourButton.dimensions.height;
	
	boostThreeHourButton.dimensions.width = Math.round(0.8f*livesShopPanel.dimensions.width);
	boostThreeHourButton.dimensions.height = 2*lineHeight;
	boostThreeHourButton.bounds.left = livesShopPanel.bounds.left + (livesShopPanel.dimensions.width - boostThreeHourButton.dimensions.width)/2;
	boostThreeHourButton.bounds.right = boostThreeHourButton.bounds.left + boostThreeHourButton.dimensions.width;
	boostThreeHourButton.bounds.top = boostOneHourButton.bounds.bottom + Math.round(0.5*lineHeight);
	boostThreeHourButton.bounds.bottom = boostThreeHourButton.bounds.top + boostThreeHourButton.dimensions.height;
	
	boostEightHourButton.dimensions.width = Math.round(0.8f*livesShopPanel.dimensions.width);
	boostEightHourButton.dimensions.height = 2*lineHeight;
	boostEightHourButton.bounds.left = livesShopPanel.bounds.left + (livesShopPanel.dimensions.width - boostEightHourButton.dimensions.width)/2;
	boostEightHourButton.bounds.right = boostEightHourButton.bounds.left + boostEightHourButton.dimensions.width;
	boostEightHourButton.bounds.top = boostThreeHourButton.bounds.bottom + Math.round(0.5*lineHeight);
	boostEightHourButton.bounds.bottom = boostEightHourButton.bounds.top + boostEightHourButton.dimensions.height;
	
	boostOneDayButton.dimensions.width = Math.round(0.8f*livesShopPanel.dimensions.width);
	boostOneDayButton.dimensions.height = 2*lineHeight;
	boostOneDayButton.bounds.left = livesShopPanel.bounds.left + (livesShopPanel.dimensions.width - boostOneDayButton.dimensions.width)/2;
	boostOneDayButton.bounds.right = boostOneDayButton.bounds.left + boostOneDayButton.dimensions.width;
	boostOneDayButton.bounds.top = boostEightHourButton.bounds.bottom + Math.round(0.5*lineHeight);
	boostOneDayButton.bounds.bottom = boostOneDayButton.bounds.top + boostOneDayButton.dimensions.height;
	
	// The close button is 13% of the panel width and straddles the panel's top-right corner. With
	// its int divisions, a 97 px button has its centre 15.5 px in from the right edge and 16.5 px
	// below the top.
	livesShopCloseButton.dimensions.width = Math.round(livesShopPanel.dimensions.width*0.13f);
	livesShopCloseButton.dimensions.height = livesShopCloseButton.dimensions.width;
	livesShopCloseButton.bounds.left = livesShopPanel.bounds.right - livesShopCloseButton.dimensions.width/2 - livesShopCloseButton.dimensions.width/6;
	livesShopCloseButton.bounds.right = livesShopCloseButton.bounds.left + livesShopCloseButton.dimensions.width;
	livesShopCloseButton.bounds.top = livesShopPanel.bounds.top - livesShopCloseButton.dimensions.height/2 + livesShopCloseButton.dimensions.height/6;
	livesShopCloseButton.bounds.bottom = livesShopCloseButton.bounds.top + livesShopCloseButton.dimensions.height;
	// offsets copy the bounds' top-left corner; handleShopTouch reads bounds and dimensions.
	livesShopCloseButton.offsets.offsetX = livesShopCloseButton.bounds.left;
	livesShopCloseButton.offsets.offsetY = livesShopCloseButton.bounds.top;
	
	fillPaint.setStrokeWidth(livesShopPanel.dimensions.width / 100.0f);
	canvas.drawCircle((livesShopCloseButton.bounds.left + livesShopCloseButton.bounds.right)/2.0f, (livesShopCloseButton.bounds.top + livesShopCloseButton.bounds.bottom)/2.0f, livesShopCloseButton.dimensions.width / 2.0f, fillPaint);
	borderPaint.setStrokeWidth(livesShopPanel.dimensions.width / 100.0f);
	canvas.drawCircle((livesShopCloseButton.bounds.left + livesShopCloseButton.bounds.right)/2.0f, (livesShopCloseButton.bounds.top + livesShopCloseButton.bounds.bottom)/2.0f, livesShopCloseButton.dimensions.width / 2.0f, borderPaint);
	
	textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	textPaint.setColor(Color.argb(255,255,255,255));
	// The cross strokes are a tenth of the button wide and run between points a quarter of the
	// button from its centre.
	textPaint.setStrokeWidth(livesShopCloseButton.dimensions.width / 10.0f);
	
	// the cross inside the circle
	canvas.drawLine((livesShopCloseButton.bounds.left + livesShopCloseButton.bounds.right)/2.0f - livesShopCloseButton.dimensions.width/4.0f, (livesShopCloseButton.bounds.top + livesShopCloseButton.bounds.bottom)/2.0f - livesShopCloseButton.dimensions.height/4.0f, (livesShopCloseButton.bounds.left + livesShopCloseButton.bounds.right)/2.0f + livesShopCloseButton.dimensions.width/4.0f, (livesShopCloseButton.bounds.top + livesShopCloseButton.bounds.bottom)/2.0f + livesShopCloseButton.dimensions.height/4.0f, textPaint);
	canvas.drawLine((livesShopCloseButton.bounds.left + livesShopCloseButton.bounds.right)/2.0f + livesShopCloseButton.dimensions.width/4.0f, (livesShopCloseButton.bounds.top + livesShopCloseButton.bounds.bottom)/2.0f - livesShopCloseButton.dimensions.height/4.0f, (livesShopCloseButton.bounds.left + livesShopCloseButton.bounds.right)/2.0f - livesShopCloseButton.dimensions.width/4.0f, (livesShopCloseButton.bounds.top + livesShopCloseButton.bounds.bottom)/2.0f + livesShopCloseButton.dimensions.height/4.0f, textPaint);
	
	textPaint.setStrokeWidth(1);
	
	// The heading uses 1.5 times the text size, and iconSize is its ascent-to-descent height; the
	// ball icon next to it is scaled to that square.
	textPaint.setTextSize(1.5f*textSize);
	int iconSize = Math.round(textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent);
	String text = context.getResources().getString(R.string.getmore);
	// The heading is fitted to the panel width minus one icon size, leaving room for the coin icon
	// after it. Its height is the 2.5 lines above freeLivesBox.
	RectF textArea = measureAlignedText(textPaint, text, Math.round(livesShopPanel.dimensions.width - iconSize), Math.round(freeLivesBox.bounds.top - livesShopPanel.bounds.top), 1);
	textPaint.setColor(Color.argb(255, 255, 255, 255));
	canvas.drawText(text, livesShopPanel.bounds.left+textArea.left, livesShopPanel.bounds.top+textArea.bottom, textPaint);

	livesHeadingIcon = Bitmap.createScaledBitmap(view.hud.ball, Math.round(iconSize), Math.round(iconSize), true);
	
	// The icon is drawn half an icon size right of the heading's measured end.
	canvas.drawBitmap(livesHeadingIcon, textArea.right + livesShopPanel.bounds.left + 0.5f * iconSize, iconSize*0.867f/2.0f + livesShopPanel.bounds.top, null);
	
	textPaint.setTextSize(textSize);
	// iconSize is recomputed at the normal text size for the row icons that follow.
	iconSize = Math.round(textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent);
	text = context.getResources().getString(R.string.free);
	// The free label is centred in the 2 lines between freeLivesBox's top and adsBox's top.
	textArea = measureAlignedText(textPaint, text, Math.round(freeLivesBox.dimensions.width), Math.round(adsBox.bounds.top - freeLivesBox.bounds.top), 1);
	textPaint.setColor(Color.argb(255, 255, 255, 255));
	canvas.drawText(text, freeLivesBox.bounds.left+textArea.left, freeLivesBox.bounds.top+textArea.bottom, textPaint);

	lifeRowIcon = Bitmap.createScaledBitmap(view.hud.ball, iconSize, iconSize, true);
	
	coinRowIcon = Bitmap.createScaledBitmap(view.hud.coinIcon, iconSize, iconSize, true);
	
	// infinityIcon is rebuilt on every call the same way buildHeader builds infiniteLivesBadge,
	// but sized to lifeRowIcon instead of the ball.
	infinityIcon = BitmapFactory.decodeResource(view.getResources(), R.drawable.infini);

	infinityIcon = Bitmap.createScaledBitmap(infinityIcon, 413,  311, true);
	
	// cut a 156x61 region out of the scaled image
	Bitmap badgeCrop = Bitmap.createBitmap(156, 61, Bitmap.Config.ARGB_8888);
	Canvas cropCanvas = new Canvas(badgeCrop);
	
	cropCanvas.drawARGB(0, 0, 0, 0);
	
	cropCanvas.drawBitmap(infinityIcon, -130, -155, null);
	
	// The tile is scaled so its width equals lifeRowIcon's height, keeping its aspect ratio. Example:
	// lifeRowIcon 40 px high gives ratio = 40/156 and a height of round(15.6) = 16.
	float ratio = (float)lifeRowIcon.getHeight() / badgeCrop.getWidth();
	// This replaces the decoded image in infinityIcon with the scaled tile.
	infinityIcon = Bitmap.createScaledBitmap(badgeCrop, lifeRowIcon.getHeight(), Math.round(ratio*badgeCrop.getHeight()), true);

	// Every build shows the lives shop.
	view.livesShopShown = true;
}


    public void handleTap(MotionEvent event, GameView view, Context context)
    {
        if(event.getActionMasked() == MotionEvent.ACTION_UP)
        {
            if(event.getEventTime()-event.getDownTime()<200)	// regular tap, not a long press
            {

                // The Play button's offsets are relative to levelDialog, whose offsets are
                // relative to bottomBox, so the absolute edge is the sum of all three. Every test
                // below uses the same chain and half-open ranges: the left and top edges hit, the
                // right and bottom edges do not. The tests are independent ifs, so overlapping
                // buttons would all react to one tap.
                if((event.getX() >= playButton.offsets.offsetX + levelDialog.offsets.offsetX + bottomBox.offsets.offsetX) && (event.getX() < playButton.offsets.offsetX + levelDialog.offsets.offsetX + bottomBox.offsets.offsetX + playButton.dimensions.width)
                        &&(event.getY() >= playButton.offsets.offsetY + levelDialog.offsets.offsetY + bottomBox.offsets.offsetY)&&(event.getY() < playButton.offsets.offsetY + levelDialog.offsets.offsetY + bottomBox.offsets.offsetY + playButton.dimensions.height))
                {
                    // The balls staked depend on the selected difficulty (easy 1, medium 2, hard or
                    // none 3, as in GameView); only the first selected in this order counts. The
                    // lives must cover them, which a stake kept from before the lives ran out may
                    // not. A boost charges nothing but still needs a life.
                    int stake = difficultyEasy.selected ? 1 : difficultyMedium.selected ? 2 : 3;
                    // Example: hard selected with 2 lives and no boost fails the test and opens
                    // the lives shop instead; with a boost, 1 life is enough and none is taken.
                    if(lives.count>=(boostActive ? 1 : stake))
                    {
                        // Starting the level hides the map and the popup and clears
                        // levelDialogBuilt, so the popup is rebuilt the next time a panel is
                        // tapped.
                        if(!(boostActive)) lives.count-=stake;
                        playButton.selected = true;
                        view.titleShowing = false;
                        view.mapShowing = false;
                        view.playing = true;
                        view.levelDialogShown = false;
                        view.levelDialogBuilt = false;
                    }

                    else
                    {
                        buildLivesShop(view, context);
                    }
                }




                // Close goes through closeTopDialog. handleScrollTouch only calls here when no
                // shop or rating popup is open, so it closes the level popup.
                if((event.getX() >= closeButton.offsets.offsetX + levelDialog.offsets.offsetX + bottomBox.offsets.offsetX) && (event.getX() < closeButton.offsets.offsetX + levelDialog.offsets.offsetX + bottomBox.offsets.offsetX + closeButton.dimensions.width)
                        &&(event.getY() >= closeButton.offsets.offsetY + levelDialog.offsets.offsetY + bottomBox.offsets.offsetY)&&(event.getY() < closeButton.offsets.offsetY + levelDialog.offsets.offsetY + bottomBox.offsets.offsetY + closeButton.dimensions.height))
                {
                    closeTopDialog(view);
                }


                // The four speed buttons act as one choice: a hit selects one and clears the other
                // three. drawLevelDialogContent colours them from this state.
                if((event.getX() >= lentButton.offsets.offsetX + levelDialog.offsets.offsetX + bottomBox.offsets.offsetX) && (event.getX() < lentButton.offsets.offsetX + levelDialog.offsets.offsetX + bottomBox.offsets.offsetX + lentButton.dimensions.width)
                        &&(event.getY() >= lentButton.offsets.offsetY + levelDialog.offsets.offsetY + bottomBox.offsets.offsetY)&&(event.getY() < lentButton.offsets.offsetY + levelDialog.offsets.offsetY + bottomBox.offsets.offsetY + lentButton.dimensions.height))
                {
                    lentButton.selected = true;
                    moyenButton.selected = false;
                    rapideButton.selected = false;
                    delirantButton.selected = false;
                }



                if((event.getX() >= moyenButton.offsets.offsetX + levelDialog.offsets.offsetX + bottomBox.offsets.offsetX) && (event.getX() < moyenButton.offsets.offsetX + levelDialog.offsets.offsetX + bottomBox.offsets.offsetX + moyenButton.dimensions.width)
                        &&(event.getY() >= moyenButton.offsets.offsetY + levelDialog.offsets.offsetY + bottomBox.offsets.offsetY)&&(event.getY() < moyenButton.offsets.offsetY + levelDialog.offsets.offsetY + bottomBox.offsets.offsetY + moyenButton.dimensions.height))
                {
                    lentButton.selected = false;
                    moyenButton.selected = true;
                    rapideButton.selected = false;
                    delirantButton.selected = false;
                }



                // Rapide
                if((event.getX() >= rapideButton.offsets.offsetX + levelDialog.offsets.offsetX + bottomBox.offsets.offsetX) && (event.getX() < rapideButton.offsets.offsetX + levelDialog.offsets.offsetX + bottomBox.offsets.offsetX + rapideButton.dimensions.width)
                        &&(event.getY() >= rapideButton.offsets.offsetY + levelDialog.offsets.offsetY + bottomBox.offsets.offsetY)&&(event.getY() < rapideButton.offsets.offsetY + levelDialog.offsets.offsetY + bottomBox.offsets.offsetY + rapideButton.dimensions.height))
                {
                    lentButton.selected = false;
                    moyenButton.selected = false;
                    rapideButton.selected = true;
                    delirantButton.selected = false;
                }



                // Délirant
                if((event.getX() >= delirantButton.offsets.offsetX + levelDialog.offsets.offsetX + bottomBox.offsets.offsetX) && (event.getX() < delirantButton.offsets.offsetX + levelDialog.offsets.offsetX + bottomBox.offsets.offsetX + delirantButton.dimensions.width)
                        &&(event.getY() >= delirantButton.offsets.offsetY + levelDialog.offsets.offsetY + bottomBox.offsets.offsetY)&&(event.getY() < delirantButton.offsets.offsetY + levelDialog.offsets.offsetY + bottomBox.offsets.offsetY + delirantButton.dimensions.height))
                {
                    lentButton.selected = false;
                    moyenButton.selected = false;
                    rapideButton.selected = false;
                    delirantButton.selected = true;
                }

                // Difficulté : facile
                if((event.getX() >= difficultyEasy.offsets.offsetX + levelDialog.offsets.offsetX + bottomBox.offsets.offsetX) && (event.getX() < difficultyEasy.offsets.offsetX + levelDialog.offsets.offsetX + bottomBox.offsets.offsetX + difficultyEasy.dimensions.width)
                        &&(event.getY() >= difficultyEasy.offsets.offsetY + levelDialog.offsets.offsetY + bottomBox.offsets.offsetY)&&(event.getY() < difficultyEasy.offsets.offsetY + levelDialog.offsets.offsetY + bottomBox.offsets.offsetY + difficultyEasy.dimensions.height))
                {
                    // A difficulty can be selected only when lives.count covers its cost: 1, 2
                    // or 3, matching the amounts charged on buy. Otherwise buildLivesShop is called and
                    // the current selection is left as it was.
                    if(lives.count>=1)
                    {
                        difficultyEasy.selected = true;
                        difficultyMedium.selected = false;
                        difficultyHard.selected = false;
                    }
                    else
                    {
                        buildLivesShop(view, context);
                    }
                }



                // Difficulté : moyenne
                if((event.getX() >= difficultyMedium.offsets.offsetX + levelDialog.offsets.offsetX + bottomBox.offsets.offsetX) && (event.getX() < difficultyMedium.offsets.offsetX + levelDialog.offsets.offsetX + bottomBox.offsets.offsetX + difficultyMedium.dimensions.width)
                        &&(event.getY() >= difficultyMedium.offsets.offsetY + levelDialog.offsets.offsetY + bottomBox.offsets.offsetY)&&(event.getY() < difficultyMedium.offsets.offsetY + levelDialog.offsets.offsetY + bottomBox.offsets.offsetY + difficultyMedium.dimensions.height))
                {
                    if(lives.count>=2)
                    {
                        difficultyEasy.selected = false;
                        difficultyMedium.selected = true;
                        difficultyHard.selected = false;
                    }
                    else
                    {
                        buildLivesShop(view, context);
                    }
                }


                // Difficulté : difficile
                if((event.getX() >= difficultyHard.offsets.offsetX + levelDialog.offsets.offsetX + bottomBox.offsets.offsetX) && (event.getX() < difficultyHard.offsets.offsetX + levelDialog.offsets.offsetX + bottomBox.offsets.offsetX + difficultyHard.dimensions.width)
                        &&(event.getY() >= difficultyHard.offsets.offsetY + levelDialog.offsets.offsetY + bottomBox.offsets.offsetY)&&(event.getY() < difficultyHard.offsets.offsetY + levelDialog.offsets.offsetY + bottomBox.offsets.offsetY + difficultyHard.dimensions.height))
                {
                    if(lives.count>=3)
                    {
                        difficultyEasy.selected = false;
                        difficultyMedium.selected = false;
                        difficultyHard.selected = true;
                    }
                    else
                    {
                        buildLivesShop(view, context);
                    }
                }
            }
        }
    }



    public void buildTabBar(GameView view)
    {
        tabBar.offsets.offsetX = 0.0f;

        tabBar.offsets.offsetY = countersStrip.offsets.offsetY + countersStrip.dimensions.height;
        tabBar.dimensions.width = view.surfaceInfo.width;
        // The header strip spans the full surface width and is 1/15 of its height, placed directly
        // under countersStrip. With a 1920 px surface it is 128 px tall.
        tabBar.dimensions.height = Math.round(view.surfaceInfo.height/15.0f);
        tabBar.bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(view.getResources(), R.drawable.boistitre2), tabBar.dimensions.width, tabBar.dimensions.height, true);

        // Each tab is 85% of a quarter of the bar width and 0.68 of its height: on 1080 px,
        // round(229.5) = 230 wide.
        mapTab.dimensions.width = Math.round((tabBar.dimensions.width/4.0f)*0.85f);
        mapTab.dimensions.height = Math.round(tabBar.dimensions.height*0.68f);
        // The space left after three tabs is split into four gaps, before each tab and after the
        // last: (1080 - 690) / 4 = 97.5, rounded to 98. Rounding makes the last gap differ; here
        // it is 96.
        mapTab.offsets.offsetX = tabBar.offsets.offsetX + Math.round(((tabBar.dimensions.width-3*mapTab.dimensions.width)/4.0f));
        // Vertically centred, then raised one pixel, as the counter frames are.
        mapTab.offsets.offsetY = tabBar.offsets.offsetY + Math.round((((float)tabBar.dimensions.height-mapTab.dimensions.height)/2.0f))-1;

        // Both corner radii are half the button height, rounded. With a height of 87 this gives
        // round(43.5) = 44.
        mapTab.cornerRadius.x = Math.round((mapTab.dimensions.height)/2.0f);
        mapTab.cornerRadius.y = mapTab.cornerRadius.x;
        rankingTab.dimensions.width = mapTab.dimensions.width;
        rankingTab.dimensions.height = mapTab.dimensions.height;
        // The middle and right buttons copy the left one's size and step right by one width plus
        // one gap, so mapTab must be laid out first.
        rankingTab.offsets.offsetX = mapTab.offsets.offsetX + mapTab.dimensions.width + Math.round(((tabBar.dimensions.width-3*mapTab.dimensions.width)/4.0f));
        rankingTab.offsets.offsetY = mapTab.offsets.offsetY;
        rankingTab.cornerRadius.x = Math.round((rankingTab.dimensions.height)/2.0f);
        rankingTab.cornerRadius.y = rankingTab.cornerRadius.x;
        friendsTab.dimensions.width = mapTab.dimensions.width;
        friendsTab.dimensions.height = mapTab.dimensions.height;
        friendsTab.offsets.offsetX = rankingTab.offsets.offsetX + rankingTab.dimensions.width + Math.round(((tabBar.dimensions.width-3*mapTab.dimensions.width)/4.0f));
        friendsTab.offsets.offsetY = mapTab.offsets.offsetY;
        friendsTab.cornerRadius.x = Math.round((friendsTab.dimensions.height)/2.0f);
        friendsTab.cornerRadius.y = friendsTab.cornerRadius.x;

    }




    public void buildCoinShop(GameView view, Context context)
    {
        // populate the popup
        Paint paint;
        Paint fillPaint;
        Paint edgePaint;
        Canvas canvas;
        paint = new Paint();
        fillPaint = new Paint();
        edgePaint = new Paint();

        // As in buildLivesShop, this first size only measures the line height; textSize is then
        // chosen so 23.5 lines fill 80% of the box height.
        float textSize = bottomBox.dimensions.width/30.0f;
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextSize(textSize);
        float startLineHeight = paint.getFontMetrics().bottom-paint.getFontMetrics().top;
        float startTextSize = bottomBox.dimensions.width/30.0f;
        textSize = (bottomBox.dimensions.height*0.8f)*(startTextSize/(startLineHeight*23.5f));
        paint.setTextSize(textSize);


        // new bitmap popup to be drawn onto
        int lineHeight = (int)Math.floor(paint.getFontMetrics().bottom - paint.getFontMetrics().top);
        // The popup is 23.5 lines tall with a 1:1.6 width to height ratio. With lineHeight 65:
        // height round(1527.5) = 1528 and width round(955.0) = 955.
        coinShopPanel.dimensions.height = Math.round(lineHeight*23.5f);
        coinShopPanel.dimensions.width = Math.round(coinShopPanel.dimensions.height/1.6f);

        // The panel is centred in the box by integer division.
        coinShopPanel.bounds.left = (bottomBox.dimensions.width-coinShopPanel.dimensions.width)/2;
        coinShopPanel.bounds.right = coinShopPanel.bounds.left + coinShopPanel.dimensions.width;
        coinShopPanel.bounds.top = (bottomBox.dimensions.height-coinShopPanel.dimensions.height)/2;
        coinShopPanel.bounds.bottom = coinShopPanel.bounds.top + coinShopPanel.dimensions.height;


        // The bitmap is bottomBox-sized and transparent, so the panel's bounds are also backBuffer
        // coordinates.
        coinShopPanel.bitmap = Bitmap.createBitmap(bottomBox.dimensions.width, bottomBox.dimensions.height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(coinShopPanel.bitmap);
        canvas.drawARGB(0, 0, 0, 0);
        fillPaint.setColor(Color.argb(255, 0, 59, 147));
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(coinShopPanel.dimensions.width/100.0f);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Filled, then outlined with a hundredth of the panel width.
        canvas.drawRoundRect(coinShopPanel.bounds, coinShopPanel.dimensions.width/20.0f, coinShopPanel.dimensions.width/20.0f, fillPaint);
        edgePaint.setColor(Color.argb(255, 0, 39, 98));
        edgePaint.setAntiAlias(true);
        edgePaint.setStrokeWidth(coinShopPanel.dimensions.width/100.0f);
        edgePaint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(coinShopPanel.bounds, coinShopPanel.dimensions.width/20.0f, coinShopPanel.dimensions.width/20.0f, edgePaint);

        freeCoinsBox.dimensions.width = Math.round(coinShopPanel.dimensions.width*0.9f);
        // Vertical budget in lines: 2.5 for the title, 4.5 for freeCoinsBox, a 0.5 gap, then 15.5
        // for coinPacksBox. That makes 23 of the popup's 23.5 lines.
        freeCoinsBox.dimensions.height = Math.round(lineHeight*4.5f);
        freeCoinsBox.bounds.left = coinShopPanel.bounds.left + (coinShopPanel.dimensions.width - freeCoinsBox.dimensions.width)/2;
        freeCoinsBox.bounds.right = freeCoinsBox.bounds.left + freeCoinsBox.dimensions.width;
        freeCoinsBox.bounds.top = Math.round(coinShopPanel.bounds.top + lineHeight*2.5f);
        freeCoinsBox.bounds.bottom = freeCoinsBox.bounds.top + freeCoinsBox.dimensions.height;

        // The inner boxes use a lighter blue fill with the dark outline.
        fillPaint.setColor(Color.argb(255, 0, 69, 173));
        canvas.drawRoundRect(freeCoinsBox.bounds, freeCoinsBox.dimensions.width/20.0f, freeCoinsBox.dimensions.width/20.0f, fillPaint);
        edgePaint.setStrokeWidth(freeCoinsBox.dimensions.width/100.0f);
        canvas.drawRoundRect(freeCoinsBox.bounds, freeCoinsBox.dimensions.width/20.0f, freeCoinsBox.dimensions.width/20.0f, edgePaint);

        coinPacksBox.dimensions.width = Math.round(coinShopPanel.dimensions.width*0.9f);
        coinPacksBox.dimensions.height = Math.round(lineHeight*15.5f);
        coinPacksBox.bounds.left = coinShopPanel.bounds.left + (coinShopPanel.dimensions.width - coinPacksBox.dimensions.width)/2;
        coinPacksBox.bounds.right = coinPacksBox.bounds.left + coinPacksBox.dimensions.width;
        // lineHeight/2 is integer division, so odd line heights lose half a pixel of gap.
        coinPacksBox.bounds.top = freeCoinsBox.bounds.bottom + lineHeight/2;
        coinPacksBox.bounds.bottom = coinPacksBox.bounds.top + coinPacksBox.dimensions.height;

        canvas.drawRoundRect(coinPacksBox.bounds, coinPacksBox.dimensions.width/20.0f, coinPacksBox.dimensions.width/20.0f, fillPaint);
        edgePaint.setStrokeWidth(coinPacksBox.dimensions.width/100.0f);
        canvas.drawRoundRect(coinPacksBox.bounds, coinPacksBox.dimensions.width/20.0f, coinPacksBox.dimensions.width/20.0f, edgePaint);

        // All seven buttons are 80% of the panel width, 2 lines high and centred horizontally.
        freeCoinsButton.dimensions.width = Math.round(coinShopPanel.dimensions.width*0.8f);
        freeCoinsButton.dimensions.height = lineHeight*2;
        freeCoinsButton.bounds.left = coinShopPanel.bounds.left + (coinShopPanel.dimensions.width - freeCoinsButton.dimensions.width)/2;
        freeCoinsButton.bounds.right = freeCoinsButton.bounds.left + freeCoinsButton.dimensions.width;
        // This button starts 2 lines into freeCoinsBox and is 2 lines tall, ending at 4 of its 4.5
        // lines.
        freeCoinsButton.bounds.top = freeCoinsBox.bounds.top + lineHeight*2;
        freeCoinsButton.bounds.bottom = freeCoinsButton.bounds.top + freeCoinsButton.dimensions.height;


        tenCoinsButton.dimensions.width = Math.round(coinShopPanel.dimensions.width*0.8f);
        tenCoinsButton.dimensions.height = lineHeight*2;
        tenCoinsButton.bounds.left = coinShopPanel.bounds.left + (coinShopPanel.dimensions.width - tenCoinsButton.dimensions.width)/2;
        tenCoinsButton.bounds.right = tenCoinsButton.bounds.left + tenCoinsButton.dimensions.width;
        // Six 2-line buttons are stacked in coinPacksBox with 0.5-line gaps and a 0.5-line top margin:
        // 0.5 + 6×2 + 5×0.5 = 15 of coinPacksBox's 15.5 lines. Each top depends on the previous
        // button's bottom, so they must be laid out in this order.
        tenCoinsButton.bounds.top = coinPacksBox.bounds.top + lineHeight*0.5f;
        tenCoinsButton.bounds.bottom = tenCoinsButton.bounds.top + tenCoinsButton.dimensions.height;

        twentyFiveCoinsButton.dimensions.width = Math.round(coinShopPanel.dimensions.width*0.8f);
        twentyFiveCoinsButton.dimensions.height = lineHeight*2;
        twentyFiveCoinsButton.bounds.left = coinShopPanel.bounds.left + (coinShopPanel.dimensions.width - twentyFiveCoinsButton.dimensions.width)/2;
        twentyFiveCoinsButton.bounds.right = twentyFiveCoinsButton.bounds.left + twentyFiveCoinsButton.dimensions.width;
        twentyFiveCoinsButton.bounds.top = tenCoinsButton.bounds.bottom + lineHeight*0.5f;
        twentyFiveCoinsButton.bounds.bottom = twentyFiveCoinsButton.bounds.top + twentyFiveCoinsButton.dimensions.height;


        sixtyCoinsButton.dimensions.width = Math.round(coinShopPanel.dimensions.width*0.8f);
        sixtyCoinsButton.dimensions.height = lineHeight*2;
        sixtyCoinsButton.bounds.left = coinShopPanel.bounds.left + (coinShopPanel.dimensions.width - sixtyCoinsButton.dimensions.width)/2;
        sixtyCoinsButton.bounds.right = sixtyCoinsButton.bounds.left + sixtyCoinsButton.dimensions.width;
        sixtyCoinsButton.bounds.top = twentyFiveCoinsButton.bounds.bottom + lineHeight*0.5f;
        sixtyCoinsButton.bounds.bottom = sixtyCoinsButton.bounds.top + sixtyCoinsButton.dimensions.height;


        hundredFiftyCoinsButton.dimensions.width = Math.round(coinShopPanel.dimensions.width*0.8f);
        hundredFiftyCoinsButton.dimensions.height = lineHeight*2;
        hundredFiftyCoinsButton.bounds.left = coinShopPanel.bounds.left + (coinShopPanel.dimensions.width - hundredFiftyCoinsButton.dimensions.width)/2;
        hundredFiftyCoinsButton.bounds.right = hundredFiftyCoinsButton.bounds.left + hundredFiftyCoinsButton.dimensions.width;
        hundredFiftyCoinsButton.bounds.top = sixtyCoinsButton.bounds.bottom + lineHeight*0.5f;
        hundredFiftyCoinsButton.bounds.bottom = hundredFiftyCoinsButton.bounds.top + hundredFiftyCoinsButton.dimensions.height;

        twoHundredCoinsButton.dimensions.width = Math.round(coinShopPanel.dimensions.width*0.8f);
        twoHundredCoinsButton.dimensions.height = lineHeight*2;
        twoHundredCoinsButton.bounds.left = coinShopPanel.bounds.left + (coinShopPanel.dimensions.width - twoHundredCoinsButton.dimensions.width)/2;
        twoHundredCoinsButton.bounds.right = twoHundredCoinsButton.bounds.left + twoHundredCoinsButton.dimensions.width;
        twoHundredCoinsButton.bounds.top = hundredFiftyCoinsButton.bounds.bottom + lineHeight*0.5f;
        twoHundredCoinsButton.bounds.bottom = twoHundredCoinsButton.bounds.top + twoHundredCoinsButton.dimensions.height;

        fiveHundredCoinsButton.dimensions.width = Math.round(coinShopPanel.dimensions.width*0.8f);
        fiveHundredCoinsButton.dimensions.height = lineHeight*2;
        fiveHundredCoinsButton.bounds.left = coinShopPanel.bounds.left + (coinShopPanel.dimensions.width - fiveHundredCoinsButton.dimensions.width)/2;
        fiveHundredCoinsButton.bounds.right = fiveHundredCoinsButton.bounds.left + fiveHundredCoinsButton.dimensions.width;
        fiveHundredCoinsButton.bounds.top = twoHundredCoinsButton.bounds.bottom + lineHeight*0.5f;
        fiveHundredCoinsButton.bounds.bottom = fiveHundredCoinsButton.bounds.top + fiveHundredCoinsButton.dimensions.height;


        // cross to close the menu
        coinShopCloseButton.dimensions.width = Math.round(coinShopPanel.dimensions.width*0.13f);
        coinShopCloseButton.dimensions.height = coinShopCloseButton.dimensions.width;
        // Placed like the lives-shop close button, straddling the top-right corner with its centre
        // about a sixth of its width inside both edges.
        coinShopCloseButton.bounds.left = coinShopPanel.bounds.right - (coinShopCloseButton.dimensions.width/2) - (coinShopCloseButton.dimensions.width/6);
        coinShopCloseButton.bounds.right = coinShopCloseButton.bounds.left + coinShopCloseButton.dimensions.width;
        coinShopCloseButton.bounds.top = coinShopPanel.bounds.top - (coinShopCloseButton.dimensions.height/2) + (coinShopCloseButton.dimensions.height/6);
        coinShopCloseButton.bounds.bottom = coinShopCloseButton.bounds.top + coinShopCloseButton.dimensions.height;

        coinShopCloseButton.offsets.offsetX = coinShopCloseButton.bounds.left;
        coinShopCloseButton.offsets.offsetY = coinShopCloseButton.bounds.top;
        fillPaint.setStrokeWidth(coinShopPanel.dimensions.width/100.0f);
        canvas.drawCircle((coinShopCloseButton.bounds.left + coinShopCloseButton.bounds.right)/2.0f,(coinShopCloseButton.bounds.top + coinShopCloseButton.bounds.bottom)/2.0f,coinShopCloseButton.dimensions.width/2.0f,fillPaint);
        edgePaint.setStrokeWidth(coinShopPanel.dimensions.width/100.0f);
        canvas.drawCircle((coinShopCloseButton.bounds.left + coinShopCloseButton.bounds.right)/2.0f,(coinShopCloseButton.bounds.top + coinShopCloseButton.bounds.bottom)/2.0f,coinShopCloseButton.dimensions.width/2.0f,edgePaint);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.argb(255, 255, 255, 255));
        paint.setStrokeWidth(coinShopCloseButton.dimensions.width/10.0f);
        canvas.drawLine(((coinShopCloseButton.bounds.left + coinShopCloseButton.bounds.right)/2.0f) - (coinShopCloseButton.dimensions.width/4.0f), ((coinShopCloseButton.bounds.top + coinShopCloseButton.bounds.bottom)/2.0f) - (coinShopCloseButton.dimensions.height/4.0f), ((coinShopCloseButton.bounds.left + coinShopCloseButton.bounds.right)/2.0f) + (coinShopCloseButton.dimensions.width/4.0f), ((coinShopCloseButton.bounds.top + coinShopCloseButton.bounds.bottom)/2.0f) + (coinShopCloseButton.dimensions.height/4.0f), paint);
        canvas.drawLine(((coinShopCloseButton.bounds.left + coinShopCloseButton.bounds.right)/2.0f) + (coinShopCloseButton.dimensions.width/4.0f), ((coinShopCloseButton.bounds.top + coinShopCloseButton.bounds.bottom)/2.0f) - (coinShopCloseButton.dimensions.height/4.0f), ((coinShopCloseButton.bounds.left + coinShopCloseButton.bounds.right)/2.0f) - (coinShopCloseButton.dimensions.width/4.0f), ((coinShopCloseButton.bounds.top + coinShopCloseButton.bounds.bottom)/2.0f) + (coinShopCloseButton.dimensions.height/4.0f), paint);


        paint.setStrokeWidth(1);
        // The heading uses 1.5 times the text size with the coin icon after it; iconSize is the
        // heading's ascent-to-descent height.
        paint.setTextSize(textSize*1.5f);
        int iconSize = Math.round(paint.getFontMetrics().descent-paint.getFontMetrics().ascent);
        String text = context.getResources().getString(R.string.getmore);
        RectF textBounds = measureAlignedText(paint, text, Math.round(coinShopPanel.dimensions.width-iconSize), Math.round(freeCoinsBox.bounds.top-coinShopPanel.bounds.top), 1);
        paint.setColor(Color.argb(255, 255, 255, 255));
        canvas.drawText(text, textBounds.left + coinShopPanel.bounds.left, textBounds.bottom + coinShopPanel.bounds.top, paint);
        coinsHeadingIcon = Bitmap.createScaledBitmap(view.hud.coinIcon, Math.round(iconSize), Math.round(iconSize), true);
        canvas.drawBitmap(coinsHeadingIcon, textBounds.right + coinShopPanel.bounds.left + (0.5f*iconSize), iconSize*0.867f/2.0f + coinShopPanel.bounds.top, null);


        paint.setTextSize(textSize);
        iconSize = Math.round(paint.getFontMetrics().descent-paint.getFontMetrics().ascent);
        text = context.getResources().getString(R.string.free);
        // The free label is centred in the 2 lines above freeCoinsButton.
        textBounds = measureAlignedText(paint, text, Math.round(freeCoinsBox.dimensions.width), Math.round(freeCoinsButton.bounds.top-freeCoinsBox.bounds.top), 1);
        paint.setColor(Color.argb(255, 255, 255, 255));
        canvas.drawText(text, textBounds.left + freeCoinsBox.bounds.left, textBounds.bottom + freeCoinsBox.bounds.top, paint);
        // packCoinIcon is one normal line tall; drawCoinShop puts it on every row.
        packCoinIcon = Bitmap.createScaledBitmap(view.hud.coinIcon, iconSize, iconSize, true);

        // Every call rebuilds the whole panel and shows it, as buildLivesShop does.
        view.coinShopShown = true;
    }




    public boolean readLevel(XmlPullParser parser)
    {
        // levelIndex starts at 0 and is set by numero, so numero must come before the tag's other
        // attributes, as saveProgress writes it; otherwise those values land on level 0. An index
        // at or beyond levels.size() makes levels.get throw.
        int attributeCount = 0;
        int index = 0;
        int levelIndex = 0;
        attributeCount = parser.getAttributeCount();
        for(index = 0; index < attributeCount; index++)
        {
            String attrib = parser.getAttributeName(index);
            String value = parser.getAttributeValue(index);
            switch(attrib)
            {
                case "numero":
                    levelIndex = Integer.valueOf(value);
                    break;
                // Any value other than the string 1 reads as false.
                case "imagedebloque":
                    if (value.equals("1")) levels.get(levelIndex).hasThumbnail = true;
                    else levels.get(levelIndex).hasThumbnail = false;
                    break;
                // Names "P" + row + column map to stars[row][col]: rows 0 to 3, columns 0 to 2.
                case "P00":
                    if (value.equals("1")) levels.get(levelIndex).stars[0][0] = true;
                    else levels.get(levelIndex).stars[0][0] = false;
                    break;
                case "P01":
                    if (value.equals("1")) levels.get(levelIndex).stars[0][1] = true;
                    else levels.get(levelIndex).stars[0][1] = false;
                    break;
                case "P02":
                    if (value.equals("1")) levels.get(levelIndex).stars[0][2] = true;
                    else levels.get(levelIndex).stars[0][2] = false;
                    break;
                case "P10":
                    if (value.equals("1")) levels.get(levelIndex).stars[1][0] = true;
                    else levels.get(levelIndex).stars[1][0] = false;
                    break;
                case "P11":
                    if (value.equals("1")) levels.get(levelIndex).stars[1][1] = true;
                    else levels.get(levelIndex).stars[1][1] = false;
                    break;
                case "P12":
                    if (value.equals("1")) levels.get(levelIndex).stars[1][2] = true;
                    else levels.get(levelIndex).stars[1][2] = false;
                    break;
                case "P20":
                    if (value.equals("1")) levels.get(levelIndex).stars[2][0] = true;
                    else levels.get(levelIndex).stars[2][0] = false;
                    break;
                case "P21":
                    if (value.equals("1")) levels.get(levelIndex).stars[2][1] = true;
                    else levels.get(levelIndex).stars[2][1] = false;
                    break;
                case "P22":
                    if (value.equals("1")) levels.get(levelIndex).stars[2][2] = true;
                    else levels.get(levelIndex).stars[2][2] = false;
                    break;
                case "P30":
                    if (value.equals("1")) levels.get(levelIndex).stars[3][0] = true;
                    else levels.get(levelIndex).stars[3][0] = false;
                    break;
                case "P31":
                    if (value.equals("1")) levels.get(levelIndex).stars[3][1] = true;
                    else levels.get(levelIndex).stars[3][1] = false;
                    break;
                case "P32":
                    if (value.equals("1")) levels.get(levelIndex).stars[3][2] = true;
                    else levels.get(levelIndex).stars[3][2] = false;
                    break;
                case "debloque":
                    if (value.equals("1")) levels.get(levelIndex).unlocked = true;
                    else levels.get(levelIndex).unlocked = false;
                    break;
                case "points":
                    // The "points" attribute is stored in the level's highScore field.
                    levels.get(levelIndex).highScore = Integer.valueOf(value);
                    break;

            }
        }
        return true;
    }


    /**
     * Same pattern as openTag, for endTag.
     */
    public boolean closeTag(XmlSerializer serializer, String tagName)
    {
        boolean success = false;
        try{
            serializer.endTag(null,tagName);

            success = true;
        } catch (IOException e) {
            Log.e("IOException", "Impossible de démarrer un Tag");
        }
        catch (IllegalArgumentException e)
        {
            Log.e("IllegalArgException","IllegalArgumentException");
        }
        catch (IllegalStateException e)
        {
            Log.e("IllegalStateException","IllegalStateException");
        }
        return success;
    }

    /**
     * Gives the layout objects fresh instances. Fields not listed keep the objects from their
     * declarations, and levels starts empty until initMap fills it.
     */
    public MazeGame()
    {

        backgroundLayer = new Viewport();
        livesFrame = new Viewport();
        diamondsFrame = new Viewport();


        coinsFrame = new Viewport();
        countersStrip = new Viewport();

        tabBar = new Viewport();
        mapTab = new Viewport();
        rankingTab = new Viewport();
        friendsTab = new Viewport();
        bottomBox = new Viewport();
        livesShopPanel = new Viewport();
        coinShopPanel = new Viewport();

        playerId = "";
        lifeIconPos = new Size();
        diamondIconPos = new Size();
        coinIconPos = new Layout();
        lives = new Label();
        boostActive = false;
        levels = new ArrayList<>();
        levelDialog = new Viewport();
        playButton = new Viewport();
        lentButton = new Viewport();
        moyenButton = new Viewport();
        rapideButton = new Viewport();
        delirantButton = new Viewport();
        difficultyEasy = new Viewport();
        difficultyMedium = new Viewport();
        difficultyHard = new Viewport();
        closeButton = new Viewport();
        freeCoinsBox = new Viewport();
        coinPacksBox = new Viewport();
        coinShopCloseButton = new Viewport();
        freeCoinsButton = new Viewport();
        tenCoinsButton = new Viewport();
        twentyFiveCoinsButton = new Viewport();
        sixtyCoinsButton = new Viewport();
        hundredFiftyCoinsButton = new Viewport();
        twoHundredCoinsButton = new Viewport();
        fiveHundredCoinsButton = new Viewport();
    }


    public void handleRatingTouch(MotionEvent event, GameView gameView, Context context) {
        // a short tap hit-tests the board buttons
        if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getEventTime() - event.getDownTime() < 200L) {
            // Button bounds are relative to ratingDialog, which sits inside bottomBox, so each test
            // adds both offsets to reach screen coordinates. Left and top edges count as hits;
            // right and bottom edges do not.
            if(event.getX()>=confirmCloseButton.bounds.left+ratingDialog.bounds.left+bottomBox.offsets.offsetX&&event.getX()<(confirmCloseButton.bounds.left+ratingDialog.bounds.left+bottomBox.offsets.offsetX+confirmCloseButton.dimensions.width) &&event.getY()>=confirmCloseButton.bounds.top+ratingDialog.bounds.top+bottomBox.offsets.offsetY&&event.getY()<(confirmCloseButton.bounds.top+ratingDialog.bounds.top+bottomBox.offsets.offsetY+confirmCloseButton.dimensions.height)) {
                closeTopDialog(gameView);
            }else if(event.getX()>=yesButton.bounds.left+ratingDialog.bounds.left+bottomBox.offsets.offsetX&&event.getX()<(yesButton.bounds.left+ratingDialog.bounds.left+bottomBox.offsets.offsetX+yesButton.dimensions.width)&&event.getY()>=(yesButton.bounds.top+ratingDialog.bounds.top+bottomBox.offsets.offsetY)&&event.getY()<(yesButton.bounds.top+ratingDialog.bounds.top+bottomBox.offsets.offsetY+yesButton.dimensions.height)){
                // Yes stops future prompts, raises openStorePage for the caller and closes the
                // popup. Closing also resets ratingCounter and raises saveRequested.
                ratingAllowed=false;
                openStorePage=true;
                closeTopDialog(gameView);
            }else if(event.getX()>=laterButton.bounds.left+ratingDialog.bounds.left+bottomBox.offsets.offsetX&&event.getX()<(laterButton.bounds.left+ratingDialog.bounds.left+bottomBox.offsets.offsetX+laterButton.dimensions.width)&&event.getY()>=(laterButton.bounds.top+ratingDialog.bounds.top+bottomBox.offsets.offsetY)&&event.getY()<(laterButton.bounds.top+ratingDialog.bounds.top+bottomBox.offsets.offsetY+laterButton.dimensions.height)){
                // Later only closes, so ratingAllowed stays true while ratingCounter goes back to
                // 0; No also clears ratingAllowed.
                closeTopDialog(gameView);
            }else if(event.getX()>=noButton.bounds.left+ratingDialog.bounds.left+bottomBox.offsets.offsetX&&event.getX()<(noButton.bounds.left+ratingDialog.bounds.left+bottomBox.offsets.offsetX+noButton.dimensions.width)&&event.getY()>=(noButton.bounds.top+ratingDialog.bounds.top+bottomBox.offsets.offsetY)&&event.getY()<(noButton.bounds.top+ratingDialog.bounds.top+bottomBox.offsets.offsetY+noButton.dimensions.height)){
                ratingAllowed=false;
                closeTopDialog(gameView);
            }
        }
    }




    public void buildFooter(GameView gameView)
    {
        //initialisation du background
        Paint paint=new Paint();
        bottomBox.dimensions.width = gameView.surfaceInfo.width;
        // Needs tabBar's offset and size set first. For example, a 1920 high surface with
        // tabBar at y 100.4 and 200 high gives round(100.4) = 100 and a height of 1620.
        bottomBox.dimensions.height = gameView.surfaceInfo.height-Math.round(tabBar.offsets.offsetY)-tabBar.dimensions.height;

        bottomBox.offsets.offsetX = 0.0F;
        bottomBox.offsets.offsetY = tabBar.offsets.offsetY+tabBar.dimensions.height;

        bottomBox.bounds.left = bottomBox.offsets.offsetX;
        // Top is 0 because these bounds are local to the back buffer, which is placed at
        // bottomBox.offsets.
        bottomBox.bounds.top = 0.0F;
        bottomBox.bounds.right = bottomBox.bounds.left+bottomBox.dimensions.width-1.0F;
        bottomBox.bounds.bottom = bottomBox.bounds.top+bottomBox.dimensions.height-1.0F;

        // bitmap initialisation width and height are the ones from previous step

         /*
         * Note the use of createScaledBitmap, which allows generating a new
         * bitmap as a scaled version of the source bitmap - this is useful for
         *   resolution-independent graphics, i.e. an unspecified or arbitrary screen size;
         */
        bottomBox.bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(gameView.getResources(),R.drawable.boismap),bottomBox.dimensions.width,bottomBox.dimensions.height, true);

        // The scroll track is 1% of the surface width; its height is 90% of the box less one line
        // at the thumb's text size.
        scrollTrack.dimensions.width = Math.round(gameView.surfaceInfo.width*0.01F);
        paint.setTextSize(gameView.surfaceInfo.height / 60.0F);
        float textVerticalSize = paint.getFontMetrics().bottom-paint.getFontMetrics().top;
        scrollTrack.dimensions.height= Math.round(bottomBox.dimensions.height*0.9F -textVerticalSize);
        // Example: a 1620 px box and a 40 px line give a 1418 px track with top (40 + 1620 - 1418)
        // / 2 = 121 and bottom 1538, leaving 121 px above and 81 below.
        scrollTrack.bounds.top= (textVerticalSize+bottomBox.dimensions.height-scrollTrack.dimensions.height)/2.0F;
        scrollTrack.bounds.bottom = scrollTrack.bounds.top + scrollTrack.dimensions.height-1.0F;
        // The track's centre sits 6.25% of the surface width in from the box's last column: on
        // 1080 px with an 11 px track, left = 1079 - 67.5 - 5.5 = 1006.
        scrollTrack.bounds.left = bottomBox.dimensions.width-1.0F-gameView.surfaceInfo.width*0.0625F - scrollTrack.dimensions.width / 2.0F;
        scrollTrack.bounds.right = scrollTrack.bounds.left+scrollTrack.dimensions.width-1.0F;

        // The thumb is 5% of the surface width wide and 1.6 times wider than high: 54 by 34 px on
        // 1080 px.
        scrollThumb.dimensions.width   = Math.round(gameView.surfaceInfo.width*0.05F);
        scrollThumb.dimensions.height  = Math.round(scrollThumb.dimensions.width/1.6F);
    }





    public void drawFrame(GameView gameView,Context context) {
        if(draggingThumb){
            // Maps the thumb position dragThumbY to a scroll offset. At dragThumbY =
            // scrollTrack.bounds.bottom - scrollThumb.dimensions.height/2 the scroll is 0, and each
            // pixel up moves scrollY by minScrollY/(scrollTrack.dimensions.height -
            // scrollThumb.dimensions.height). The two heights must differ or this divides by zero.
            scrollY= -(dragThumbY-scrollTrack.bounds.bottom+scrollThumb.dimensions.height/2.0F)/(scrollTrack.dimensions.height-scrollThumb.dimensions.height)*minScrollY;
            nextScrollY=scrollY;
            scrollSpeed=0.0F;
        } else{
            scrollY=nextScrollY;
            // This is the inverse of the mapping above, so the thumb follows a scroll set
            // elsewhere in nextScrollY. minScrollY must be nonzero here.
            dragThumbY=scrollTrack.bounds.bottom-scrollThumb.dimensions.height/2.0F-scrollY/minScrollY*(scrollTrack.dimensions.height-scrollThumb.dimensions.height);
        }
        // Coins from consumed purchases are added here; the billing callbacks only raise
        // hasPendingCoins.
        if(hasPendingCoins){
            coins.count+=coinReward;
            Log.e("In app billing",String.valueOf(coinReward));
            coinReward=0;
            hasPendingCoins=false;
            purchaseDone=true;
        }

        while (!gameView.surfaceInfo.holder.getSurface().isValid());

        // lock the canvas before drawing
        gameView.surfaceInfo.canvas = gameView.surfaceInfo.holder.lockCanvas();


        // The whole surface is cleared to black before the header and tab bar are drawn straight
        // onto it.
        Paint paint=new Paint();
        paint.setColor(Color.argb(255, 0, 0, 0));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        gameView.surfaceInfo.canvas.drawRect(0.0F, 0.0F, gameView.surfaceInfo.width,gameView.surfaceInfo.height, paint);

        drawCounters(gameView);

        drawTabBar(gameView,context);


        // Tab content goes into backBuffer, not onto the surface; the level popup is drawn over it
        // only on the map tab.
        if(mapTabSelected){
            drawLevelList(gameView,bottomBox.dimensions.width,bottomBox.dimensions.height,context);
            drawLevelDialogContent(gameView,selectedLevel,context);
        } else if (rankingTabSelected) {
            drawUnavailableScreen(gameView,context);
        }
        else if(friendsTabSelected){
            drawComingSoonScreen(gameView,context);
        }

        // Shops and the rating popup are drawn after the tab content, in this order, so each
        // covers what came before.
        if(gameView.livesShopShown){
            drawLivesShop(gameView, context);
        }
        if(gameView.coinShopShown){
            drawCoinShop(gameView, context);
        }
        if(gameView.ratingDialogShown){
            Canvas auxCanvas=new Canvas(backBuffer);
            // ratingDialog.bounds are relative to bottomBox, matching backBuffer.
            auxCanvas.drawBitmap(ratingDialog.bitmap,ratingDialog.bounds.left,ratingDialog.bounds.top,null);

        }
        // draw the buffer in the surfaceview
        gameView.surfaceInfo.canvas.drawBitmap(backBuffer, bottomBox.offsets.offsetX, bottomBox.offsets.offsetY, null);

        // unlock the canvas and post the changes for all to see
        gameView.surfaceInfo.holder.unlockCanvasAndPost(gameView.surfaceInfo.canvas);
    }



    public void drawCounters(GameView gameView){
        Paint paint=new Paint();
        // The rectangles of the lives, diamonds and coins frames.
        RectF livesRect=new RectF();
        RectF diamondsRect=new RectF();
        RectF coinsRect=new RectF();
        // draw the background
        gameView.surfaceInfo.canvas.drawBitmap(backgroundLayer.bitmap, backgroundLayer.offsets.offsetX, backgroundLayer.offsets.offsetY, null);
        // draw the first frame
        paint.setColor(Color.rgb(89, 38, 19));
        paint.setStyle(Paint.Style.STROKE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Frame outlines are a twentieth of the frame height wide, in dark brown.
        paint.setStrokeWidth(livesFrame.dimensions.height / 20.0F);
        livesRect.left = livesFrame.offsets.offsetX;
        livesRect.right = livesFrame.dimensions.width + livesFrame.offsets.offsetX;
        livesRect.top = livesFrame.offsets.offsetY;
        livesRect.bottom = livesFrame.dimensions.height + livesFrame.offsets.offsetY;
        gameView.surfaceInfo.canvas.drawRoundRect(livesRect, livesFrame.cornerRadius.x, livesFrame.cornerRadius.y, paint);
        // Size fields are used here as x and y coordinates: width is x and height is y. The same
        // holds for diamondIconPos below.
        gameView.surfaceInfo.canvas.drawBitmap(gameView.hud.ball, lifeIconPos.width, lifeIconPos.height, null);
        gameView.surfaceInfo.canvas.drawBitmap(gameView.hud.livesPlusIcon, livesPlusButton.x, livesPlusButton.y, null);
        // draw the second frame
        diamondsRect.left = diamondsFrame.offsets.offsetX;
        diamondsRect.right = diamondsFrame.dimensions.width + diamondsFrame.offsets.offsetX;
        diamondsRect.top = diamondsFrame.offsets.offsetY;
        diamondsRect.bottom = diamondsFrame.dimensions.height + diamondsFrame.offsets.offsetY;
        gameView.surfaceInfo.canvas.drawRoundRect(diamondsRect, diamondsFrame.cornerRadius.x, diamondsFrame.cornerRadius.y, paint);
        gameView.surfaceInfo.canvas.drawBitmap(gameView.hud.diamondIconSmall, diamondIconPos.width, diamondIconPos.height, null);
        // draw the third frame
        coinsRect.left = coinsFrame.offsets.offsetX;
        coinsRect.right =  coinsFrame.dimensions.width +coinsFrame.offsets.offsetX ;
        coinsRect.top = coinsFrame.offsets.offsetY;
        coinsRect.bottom =  coinsFrame.dimensions.height + coinsFrame.offsets.offsetY;
        gameView.surfaceInfo.canvas.drawRoundRect(coinsRect, coinsFrame.cornerRadius.x, coinsFrame.cornerRadius.y, paint);
        gameView.surfaceInfo.canvas.drawBitmap(gameView.hud.coinsPlusIcon, coinsPlusButton.x, coinsPlusButton.y, null);
        gameView.surfaceInfo.canvas.drawBitmap(gameView.hud.coinIcon, coinIconPos.x, coinIconPos.y, null);
        //draw countersStrip
        paint.setColor(Color.rgb(70, 30, 15));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        gameView.surfaceInfo.canvas.drawRect(countersStrip.offsets.offsetX, countersStrip.offsets.offsetY, countersStrip.dimensions.width+countersStrip.offsets.offsetX, countersStrip.dimensions.height+countersStrip.offsets.offsetY, paint);
        //draw Labels
        paint.setColor(Color.rgb(255, 255, 255));
        paint.setTextSize(gameView.hud.ball.getHeight());
        paint.setStrokeWidth(1.0f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // During a boost the badge replaces the count; it ends a fifth of the ball's width left of
        // the ball and is centred on its height.
        if (boostActive) {
            // draw the boost Icon
            gameView.surfaceInfo.canvas.drawBitmap(infiniteLivesBadge, lifeIconPos.width - infiniteLivesBadge.getWidth() - Math.round(0.2f * gameView.hud.ball.getWidth()), lifeIconPos.height + (gameView.hud.ball.getHeight() - infiniteLivesBadge.getHeight()) / 2, null);
        }
        else {
                // The count is centred in the space between the frame's left edge and the ball
                // icon, and vertically on the ball's height.
                lives.text=String.valueOf(lives.count);
                lives.textSize = livesFrame.dimensions.height * 0.4f;
                paint.setTextSize(lives.textSize);
                lives.bounds = measureAlignedText(paint, lives.text, (int) (lifeIconPos.width - livesRect.left) + 1, gameView.hud.ball.getHeight(), 1);
                gameView.surfaceInfo.canvas.drawText(lives.text, livesRect.left + lives.bounds.left, lifeIconPos.height + lives.bounds.bottom, paint);
                // outlined text
                paint.setColor(Color.rgb(204, 204, 204));
                paint.setStyle(Paint.Style.STROKE);
                gameView.surfaceInfo.canvas.drawText(lives.text, livesRect.left + lives.bounds.left, lifeIconPos.height + lives.bounds.bottom, paint);
        }

        // lives timer
        paint.setTextSize(livesFrame.dimensions.height * 0.3f);
        paint.setColor(Color.rgb(255, 255, 255));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Reuses lives.bounds for the timer layout, so after this line it no longer holds the
        // lives text bounds.
        lives.bounds = measureAlignedText(paint, livesTimerText, (int) (livesPlusButton.x - lifeIconPos.width - gameView.hud.ball.getWidth()) + 1, gameView.hud.ball.getHeight(), 1);
        // The timer is centred between the ball's right edge and the plus icon.
        gameView.surfaceInfo.canvas.drawText(livesTimerText, lifeIconPos.width + gameView.hud.ball.getWidth() + lives.bounds.left, lifeIconPos.height + lives.bounds.bottom, paint);
        // outlined lives timer
        paint.setColor(Color.rgb(204, 204, 204));
        paint.setStyle(Paint.Style.STROKE);
        gameView.surfaceInfo.canvas.drawText(livesTimerText, lifeIconPos.width + gameView.hud.ball.getWidth() + lives.bounds.left, lifeIconPos.height + lives.bounds.bottom, paint);

        lives.textSize=livesFrame.dimensions.height*0.3f;
        paint.setTextSize(lives.textSize);
        paint.setColor(Color.rgb(255, 255, 255));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // counter of the second frame
        diamonds.text = NumberFormat.getNumberInstance().format(diamonds.count);
        diamonds.textSize = diamondsFrame.dimensions.height * 0.4f;
        paint.setTextSize(diamonds.textSize);
        // The available width runs from after the diamond icon to half a frame height before the
        // frame's right edge.
        diamonds.bounds = measureAlignedText(paint, diamonds.text, (int) (diamondsRect.right - diamondsFrame.dimensions.height / 2 - diamondIconPos.width - gameView.hud.diamondIconSmall.getWidth()) + 1, diamondsFrame.dimensions.height, 3);
        // Mode 3 right-aligns the count, so it ends half a frame height before the frame's right
        // edge.
        gameView.surfaceInfo.canvas.drawText(diamonds.text, diamondIconPos.width + gameView.hud.diamondIconSmall.getWidth() + diamonds.bounds.left, diamondsFrame.offsets.offsetY + diamonds.bounds.bottom, paint);
        // counter of the third frame
        coins.text = NumberFormat.getNumberInstance().format(coins.count);
        coins.textSize=coinsFrame.dimensions.height*0.4f;
        paint.setTextSize(coins.textSize);
        // The coin count is centred between the coin icon's right edge and the plus icon.
        coins.bounds = measureAlignedText(paint, coins.text, (int) (coinsPlusButton.x - gameView.hud.coinIcon.getWidth() - coinIconPos.x) + 1, coinsFrame.dimensions.height, 1);
        gameView.surfaceInfo.canvas.drawText(coins.text, coinIconPos.x + gameView.hud.coinIcon.getWidth() + coins.bounds.left, coinsFrame.offsets.offsetY + coins.bounds.bottom, paint);
        // outlined counters
        paint.setColor(Color.rgb(204, 204, 204));
        paint.setStyle(Paint.Style.STROKE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(lives.textSize);
        paint.setTextSize(diamonds.textSize);
        gameView.surfaceInfo.canvas.drawText(diamonds.text, diamondIconPos.width + gameView.hud.diamondIconSmall.getWidth() + diamonds.bounds.left, diamondsFrame.offsets.offsetY + diamonds.bounds.bottom, paint);
        paint.setTextSize(coins.textSize);
        gameView.surfaceInfo.canvas.drawText(coins.text, coinIconPos.x + gameView.hud.coinIcon.getWidth() + coins.bounds.left, coinsFrame.offsets.offsetY + coins.bounds.bottom, paint);
    }


    public void drawTabBar(GameView gameView,Context context){
        RectF mapRect=new RectF();
        RectF rankingRect=new RectF();
        RectF friendsRect=new RectF();
        Paint paint=new Paint();
        Paint labelPaint=new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(70, 30, 15));
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // The tab bar is drawn straight onto the surface canvas, which drawFrame has locked.
        gameView.surfaceInfo.canvas.drawBitmap(tabBar.bitmap, tabBar.offsets.offsetX, tabBar.offsets.offsetY, null);

        // map tab: filled when selected, then border and label
        mapRect.left=mapTab.offsets.offsetX;
        mapRect.top=mapTab.offsets.offsetY;
        mapRect.right=mapTab.dimensions.width+mapTab.offsets.offsetX;
        mapRect.bottom=mapTab.dimensions.height+mapTab.offsets.offsetY;
        // The selected tab gets a light brown fill under its outline; the others let the bar show
        // through.
        if(mapTabSelected){
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(Color.argb(255,153,102,83));
            gameView.surfaceInfo.canvas.drawRoundRect(mapRect, mapTab.cornerRadius.x, mapTab.cornerRadius.y, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(89, 38, 19));
        // The stroke width set here also serves the other two tabs, which share mapTab's height.
        paint.setStrokeWidth(mapTab.dimensions.height / 20.0F);
        gameView.surfaceInfo.canvas.drawRoundRect(mapRect, mapTab.cornerRadius.x, mapTab.cornerRadius.y, paint);
        labelPaint.setColor(Color.argb(255, 255, 255, 255));
        labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        labelPaint.setAntiAlias(true);
        labelPaint.setStrokeWidth(1.0f);
        // Labels are a third of the tab height; gameView.screenLayout.measureText gives the
        // offsets added to the tab's corner.
        labelPaint.setTextSize(mapTab.dimensions.height / 3.0F);
        String label= context.getResources().getString(R.string.map);
        RectF  labelBounds = gameView.screenLayout.measureText(labelPaint,label , mapTab.dimensions.width, mapTab.dimensions.height, 1);
        gameView.surfaceInfo.canvas.drawText(label,mapRect.left+ labelBounds.left , labelBounds.bottom + mapRect.top, labelPaint);

        // ranking tab
        rankingRect.left=rankingTab.offsets.offsetX;
        rankingRect.top=rankingTab.offsets.offsetY;
        rankingRect.right=rankingTab.dimensions.width+rankingTab.offsets.offsetX;
        rankingRect.bottom=rankingTab.dimensions.height+rankingTab.offsets.offsetY;
        if(rankingTabSelected){
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(Color.argb(255,153,102,83));
            gameView.surfaceInfo.canvas.drawRoundRect(rankingRect, rankingTab.cornerRadius.x, rankingTab.cornerRadius.y, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(89, 38, 19));
        gameView.surfaceInfo.canvas.drawRoundRect(rankingRect, rankingTab.cornerRadius.x, rankingTab.cornerRadius.y, paint);
        label= context.getResources().getString(R.string.classement);
        labelBounds = gameView.screenLayout.measureText(labelPaint,label , rankingTab.dimensions.width, rankingTab.dimensions.height, 1);
        gameView.surfaceInfo.canvas.drawText(label,rankingRect.left+ labelBounds.left , labelBounds.bottom + rankingRect.top, labelPaint);

        // friends tab
        friendsRect.left=friendsTab.offsets.offsetX;
        friendsRect.top=friendsTab.offsets.offsetY;
        friendsRect.right=friendsTab.dimensions.width+friendsTab.offsets.offsetX;
        friendsRect.bottom=friendsTab.dimensions.height+friendsTab.offsets.offsetY;
        if(friendsTabSelected){
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(Color.argb(255,153,102,83));
            gameView.surfaceInfo.canvas.drawRoundRect(friendsRect, friendsTab.cornerRadius.x, friendsTab.cornerRadius.y, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(89, 38, 19));
        gameView.surfaceInfo.canvas.drawRoundRect(friendsRect, friendsTab.cornerRadius.x, friendsTab.cornerRadius.y, paint);
        label= context.getResources().getString(R.string.amis);
        labelBounds = gameView.screenLayout.measureText(labelPaint,label , friendsTab.dimensions.width, friendsTab.dimensions.height, 1);
        gameView.surfaceInfo.canvas.drawText(label,friendsRect.left+ labelBounds.left , labelBounds.bottom + friendsRect.top, labelPaint);

    }

    /**
     * Fills backBuffer with the wood background and the R.string.bientot notice in grey, then
     * outlines the same text in darker grey at the same spot. drawComingSoonScreen draws exactly
     * the same.
     */
    public void drawUnavailableScreen(GameView gameView,Context context){
        Paint paint = new Paint();
        Canvas auxCanvas=new Canvas(backBuffer);
        // backgroundLayer's offsets are 0, 0, so the background covers the buffer from its corner.
        auxCanvas.drawBitmap(bottomBox.bitmap,backgroundLayer.offsets.offsetX,backgroundLayer.offsets.offsetY,null);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1.0f);
        paint.setColor(Color.argb(255, 127, 127, 127));
        paint.setAntiAlias(true);
        paint.setTextSize(bottomBox.dimensions.height / 20f);
        String text= context.getResources().getString(R.string.bientot);
        RectF bounds = gameView.screenLayout.measureText(paint, text, bottomBox.dimensions.width, bottomBox.dimensions.height, 1);
        auxCanvas.drawText(text, bounds.left, bounds.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        // The outline width is a six-hundredth of the box height.
        paint.setStrokeWidth(bottomBox.dimensions.height / 600f);
        paint.setColor(Color.argb(255, 63, 63, 63));
        paint.setAntiAlias(true);
        paint.setTextSize(bottomBox.dimensions.height / 20f);
        text= context.getResources().getString(R.string.bientot);
        bounds = gameView.screenLayout.measureText(paint, text, bottomBox.dimensions.width, bottomBox.dimensions.height, 1);
        auxCanvas.drawText(text, bounds.left, bounds.bottom, paint);
    }

    public boolean loadProgression(GameView gameView) {
        // Returns true only when the file opened, parsed to its end and closed; a missing file, a
        // read or parse error, or a failed close gives false. Values read before a failure stay
        // applied.
        String full_filename = gameView.getContext().getFilesDir().getAbsolutePath()+File.separator+"Progression.xml";
        FileInputStream fs=null;
        File file=new File(full_filename);
        try {
            fs = new FileInputStream(file);
            XmlPullParser parser;
            try {
                parser = XmlPullParserFactory.newInstance().newPullParser();
                // Namespace processing is off, so tags are matched by their plain names.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                // A null encoding lets the parser detect it from the document.
                parser.setInput(fs, null);
                try {
                    loadProgress(parser, gameView);

                } catch (IOException e) {

                    Log.e("Fichier Progression", "erreur de lecture");
                    return false;
                }
            } catch (XmlPullParserException e) {

                Log.e("Fichier Progression", "problème de déchiffrage du fichier");
                return false;
            }
        } catch (FileNotFoundException e) {

            Log.e("FileNotFoundException", "Fichier Progression Inexistant");
            return false;
        }
            try {

                fs.close();
                return true;
            } catch (IOException e) {

                    Log.e("Fichier Progression", "mal fermé");


            }
            return false;
    }

    /**
     * Same drawing as drawUnavailableScreen, used for the friends tab.
     */
    public void drawComingSoonScreen(GameView gameView,Context context){
        Paint paint = new Paint();
        Canvas auxCanvas=new Canvas(backBuffer);
        auxCanvas.drawBitmap(bottomBox.bitmap,backgroundLayer.offsets.offsetX,backgroundLayer.offsets.offsetY,null);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1.0f);
        paint.setColor(Color.argb(255, 127, 127, 127));
        paint.setAntiAlias(true);
        paint.setTextSize(bottomBox.dimensions.height / 20f);
        String text= context.getResources().getString(R.string.bientot);
        RectF bounds = gameView.screenLayout.measureText(paint, text, bottomBox.dimensions.width, bottomBox.dimensions.height, 1);
        auxCanvas.drawText(text, bounds.left, bounds.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(bottomBox.dimensions.height / 600f);
        paint.setColor(Color.argb(255, 63, 63, 63));
        paint.setAntiAlias(true);
        paint.setTextSize(bottomBox.dimensions.height / 20f);
        text= context.getResources().getString(R.string.bientot);
        bounds = gameView.screenLayout.measureText(paint, text, bottomBox.dimensions.width, bottomBox.dimensions.height, 1);
        auxCanvas.drawText(text, bounds.left, bounds.bottom, paint);
    }


    /**
     * Same steps as loadProgression, on ProgressionB.xml, the copy saveProgression keeps of the
     * previous save; only a missing file is logged.
     */
    public boolean loadProgressionBackup(GameView gameView) {
        String full_filename = gameView.getContext().getFilesDir().getAbsolutePath()+File.separator+"ProgressionB.xml";
        FileInputStream fs=null;
        File file=new File(full_filename);
        try {
            fs = new FileInputStream(file);
            XmlPullParser parser;
            try {
                parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(fs, null);
                try {
                    loadProgress(parser, gameView);

                } catch (IOException e) {

                    return false;
                }
            } catch (XmlPullParserException e) {


                return false;
            }
        } catch (FileNotFoundException e) {

            Log.e("FileNotFoundException", "Fichier ProgressionB Inexistant");
            return false;
        }
        try {

            fs.close();
            return true;
        } catch (IOException e) {
        }
        return false;
    }



	public void drawLivesShop(GameView gameView
		,Context context)
	{
		// Nothing is drawn, and backBuffer is left as it was, unless gameView.livesShopShown is set.
		if( gameView.livesShopShown)
		{
			String text;
			RectF textBounds;
			Paint fillPaint = new Paint();
			Paint borderPaint = new Paint();
			Paint textPaint = new Paint();

			// All boxes are drawn in livesShopPanel.bitmap coordinates, and that bitmap is copied
			// onto backBuffer at bottomBox's top-left corner at the end. Canvas(Bitmap) requires
			// the bitmap to be mutable.
			Canvas canvas = new Canvas(livesShopPanel.bitmap);
			fillPaint.setAntiAlias(true);

			fillPaint.setStrokeWidth(adsBox.dimensions.width/200.0f);
			fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			borderPaint.setAntiAlias(true);
			borderPaint.setStrokeWidth(adsBox.dimensions.width/200.0f);
			borderPaint.setStyle(Paint.Style.STROKE);

			// Blue marks an enabled box and grey a disabled one. The ad box is enabled only while
			// lives.count is below 98, no boost is active and an ad has loaded. The
			// non-short-circuit & evaluates all three operands.
			if( ((lives.count < 98) & (boostActive == false) & adLoaded)  )
			{
				fillPaint.setColor( Color.argb( 255, 0, 79, 196));
				borderPaint.setColor( Color.argb( 255, 0, 39, 98));
			}
			else
			{
				fillPaint.setColor( Color.argb( 255, 127, 127, 127));
				borderPaint.setColor( Color.argb( 255, 63, 63, 63));
			}
			canvas.drawRoundRect(adsBox.bounds, adsBox.dimensions.width / 20.0f, adsBox.dimensions.width / 20.0f, fillPaint);


			borderPaint.setStrokeWidth(adsBox.dimensions.width / 200.0f);
			canvas.drawRoundRect(adsBox.bounds, adsBox.dimensions.width / 20.0f, adsBox.dimensions.width / 20.0f, borderPaint);

			// The auto-ad box is always blue; its state shows only in the on or off label.
			fillPaint.setColor(Color.argb(255, 0, 79, 196));
			borderPaint.setColor(Color.argb(255, 0, 39, 98));
			canvas.drawRoundRect(autoAdsBox.bounds, autoAdsBox.dimensions.width / 20.0f, autoAdsBox.dimensions.width / 20.0f, fillPaint);
			borderPaint.setStrokeWidth(autoAdsBox.dimensions.width / 200.0f);
			canvas.drawRoundRect(autoAdsBox.bounds, autoAdsBox.dimensions.width / 20.0f, autoAdsBox.dimensions.width / 20.0f, borderPaint);


			// Enabled only while lives.count is below 90, coins.count is at least 1 and no
			// boost is active.
			if (((lives.count < 90) & (coins.count > 0)) & (boostActive == false))
			{
				fillPaint.setColor(Color.argb(255, 0, 79, 196));
				borderPaint.setColor(Color.argb(255, 0, 39, 98));
			}
			else
			{
				fillPaint.setColor(Color.argb(255, 127, 127, 127));
				borderPaint.setColor(Color.argb(255, 63, 63, 63));
			}
			canvas.drawRoundRect(tenLivesButton.bounds, tenLivesButton.dimensions.width / 20.0f, tenLivesButton.dimensions.width / 20.0f, fillPaint);
			borderPaint.setStrokeWidth(tenLivesButton.dimensions.width / 200.0f);
			canvas.drawRoundRect(tenLivesButton.bounds, tenLivesButton.dimensions.width / 20.0f, tenLivesButton.dimensions.width / 20.0f, borderPaint);

			// each boost is only offered while the remaining time plus the boost stays within 48 hours
			if (((coins.count > 1) & (adExpiryTime - Calendar.getInstance().getTimeInMillis() < 171600000L))
				)
			{
				// 171,600,000 ms is 48 hours minus 20 minutes, the limit handleShopTouch checks,
				// and coins.count > 1 is the 2-coin price. A running boost does not grey the
				// button.
				fillPaint.setColor(Color.argb(255, 0, 79, 196));
				borderPaint.setColor(Color.argb(255, 0, 39, 98));
			}
			else
			{
				fillPaint.setColor(Color.argb(255, 127, 127, 127));
				borderPaint.setColor(Color.argb(255, 63, 63, 63));
			}
			canvas.drawRoundRect(boostTwentyMinButton.bounds, boostTwentyMinButton.dimensions.width / 20.0f, boostTwentyMinButton.dimensions.width / 20.0f, fillPaint);
			borderPaint.setStrokeWidth(boostTwentyMinButton.dimensions.width / 200.0f);
			canvas.drawRoundRect(boostTwentyMinButton.bounds, boostTwentyMinButton.dimensions.width / 20.0f, boostTwentyMinButton.dimensions.width / 20.0f, borderPaint);

			if (((coins.count > 4) & (adExpiryTime - Calendar.getInstance().getTimeInMillis() < 169200000L))
				)
			{
				// 169,200,000 ms is 48 hours minus 1 hour, with the 5-coin price.
				fillPaint.setColor(Color.argb(255, 0, 79, 196));
				borderPaint.setColor(Color.argb(255, 0, 39, 98));
			}
			else
			{
				fillPaint.setColor(Color.argb(255, 127, 127, 127));
				borderPaint.setColor(Color.argb(255, 63, 63, 63));
			}
			canvas.drawRoundRect(boostOneHourButton.bounds, boostOneHourButton.dimensions.width / 20.0f, boostOneHourButton.dimensions.width / 20.0f, fillPaint);
			borderPaint.setStrokeWidth(boostOneHourButton.dimensions.width / 200.0f);
			canvas.drawRoundRect(boostOneHourButton.bounds, boostOneHourButton.dimensions.width / 20.0f, boostOneHourButton.dimensions.width / 20.0f, borderPaint);

			if (((coins.count > 9) & (adExpiryTime - Calendar.getInstance().getTimeInMillis() < 162000000L))
				)
			{
				// 162,000,000 ms is 48 hours minus 3 hours, with the 10-coin price.
				fillPaint.setColor(Color.argb(255, 0, 79, 196));
				borderPaint.setColor(Color.argb(255, 0, 39, 98));
			}
			else
			{
				fillPaint.setColor(Color.argb(255, 127, 127, 127));
				borderPaint.setColor(Color.argb(255, 63, 63, 63));
			}
			canvas.drawRoundRect(boostThreeHourButton.bounds, boostThreeHourButton.dimensions.width / 20.0f, boostThreeHourButton.dimensions.width / 20.0f, fillPaint);
			borderPaint.setStrokeWidth(boostThreeHourButton.dimensions.width / 200.0f);
			canvas.drawRoundRect(boostThreeHourButton.bounds, boostThreeHourButton.dimensions.width / 20.0f, boostThreeHourButton.dimensions.width / 20.0f, borderPaint);

			if (((coins.count > 24) & (adExpiryTime - Calendar.getInstance().getTimeInMillis() < 144000000L))
				)
			{
				// 144,000,000 ms is 48 hours minus 8 hours, with the 25-coin price.
				fillPaint.setColor(Color.argb(255, 0, 79, 196));
				borderPaint.setColor(Color.argb(255, 0, 39, 98));
			}
			else
			{
				fillPaint.setColor(Color.argb(255, 127, 127, 127));
				borderPaint.setColor(Color.argb(255, 63, 63, 63));
			}
			canvas.drawRoundRect(boostEightHourButton.bounds, boostEightHourButton.dimensions.width / 20.0f, boostEightHourButton.dimensions.width / 20.0f, fillPaint);
			borderPaint.setStrokeWidth(boostEightHourButton.dimensions.width / 200.0f);
			canvas.drawRoundRect(boostEightHourButton.bounds, boostEightHourButton.dimensions.width / 20.0f, boostEightHourButton.dimensions.width / 20.0f, borderPaint);

			if (((coins.count > 59) & (adExpiryTime - Calendar.getInstance().getTimeInMillis() < 86400000L))
				)
			{
				// 86,400,000 ms is 48 hours minus 24 hours.
				fillPaint.setColor(Color.argb(255, 0, 79, 196));
				borderPaint.setColor(Color.argb(255, 0, 39, 98));
			}
			else
			{
				fillPaint.setColor(Color.argb(255, 127, 127, 127));
				borderPaint.setColor(Color.argb(255, 63, 63, 63));
			}
			canvas.drawRoundRect(boostOneDayButton.bounds, boostOneDayButton.dimensions.width / 20.0f, boostOneDayButton.dimensions.width / 20.0f, fillPaint);
			borderPaint.setStrokeWidth(boostOneDayButton.dimensions.width / 200.0f);
			canvas.drawRoundRect(boostOneDayButton.bounds, boostOneDayButton.dimensions.width / 20.0f, boostOneDayButton.dimensions.width / 20.0f, borderPaint);

			// The text size is computed as in buildLivesShop, matching the panel's 26.5-line grid.
			// baseTextSize is one line's ascent-to-descent height and serves as padding and icon
			// offset below.
			float textSize = bottomBox.dimensions.width / 30.0f;

			textPaint.setStrokeWidth(1);
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(textSize);
			float scale = textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top;
			scale = textSize / (scale * 26.5f);
			textSize = 0.8f * bottomBox.dimensions.height * scale;
			textPaint.setTextSize(textSize);
			int baseTextSize = Math.round(textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent);
			if( adLoaded )
			{
				text = context.getResources().getString(R.string.adverts);
			}
			else
			{
				text = context.getResources().getString(R.string.Unavailable);
			}
			// Row layout: a left label (mode 2) inset half a line, and on the right an amount
			// right-aligned (mode 3) before the icons.
			textBounds = measureAlignedText( textPaint, text, adsBox.dimensions.width, adsBox.dimensions.height, 2);
			textPaint.setColor(Color.argb(255, 255, 255, 255));
			canvas.drawText(text
				, adsBox.bounds.left + textBounds.left + baseTextSize/2, adsBox.bounds.top + textBounds.bottom
				, textPaint);
			// Row icons sit half a line from the right edge and 0.6 of a line below the row top.
			canvas.drawBitmap(lifeRowIcon, adsBox.bounds.right - lifeRowIcon.getWidth() - baseTextSize*0.5f, adsBox.bounds.top + 1.2f*baseTextSize/2.0f, null);

			text = "2";
			// The width passed stops short of the icon plus 0.75 baseTextSize of padding. This
			// keeps the label left of the lifeRowIcon, which sits 0.5 baseTextSize from the right edge.
			textBounds = measureAlignedText( textPaint, text, adsBox.dimensions.width - Math.round(baseTextSize*0.75f) - lifeRowIcon.getWidth(), adsBox.dimensions.height, 3);
			canvas.drawText(text
				, adsBox.bounds.left + textBounds.left, adsBox.bounds.top + textBounds.bottom
				, textPaint);

			text = context.getResources().getString(R.string.AutoAds);
			textBounds = measureAlignedText( textPaint, text, autoAdsBox.dimensions.width, autoAdsBox.dimensions.height, 2);
			textPaint.setColor(Color.argb(255, 255, 255, 255));
			canvas.drawText(text
				, autoAdsBox.bounds.left + textBounds.left + baseTextSize/2, autoAdsBox.bounds.top + textBounds.bottom
				, textPaint);
			if( autoAdEnabled )
			{
				text = "on";
			}
			else
			{
				text = "off";
			}
			textBounds = measureAlignedText( textPaint, text, autoAdsBox.dimensions.width, autoAdsBox.dimensions.height, 3);
			// on or off is right-aligned and pulled in by half a line.
			canvas.drawText(text
				, autoAdsBox.bounds.left + textBounds.left-baseTextSize*0.5f, autoAdsBox.bounds.top + textBounds.bottom
				, textPaint);


// BuyIt
			text = "1";
			// The width of 1 measured here places the coin icons of all six rows: one-digit costs
			// (1, 2, 5) get one line of space after it and two-digit costs (10, 25, 50) one and a
			// half.
			textBounds = measureAlignedText( textPaint, text, tenLivesButton.dimensions.width, tenLivesButton.dimensions.height, 2);
			textPaint.setColor(Color.argb(255, 255, 255, 255));
			canvas.drawText(text
				, tenLivesButton.bounds.left + textBounds.left + baseTextSize / 2, tenLivesButton.bounds.top + textBounds.bottom
				, textPaint);
			canvas.drawBitmap(coinRowIcon, tenLivesButton.bounds.left + textBounds.right + Math.round(baseTextSize*1f), tenLivesButton.bounds.top + 1.2f*baseTextSize/2.0f, null);

			canvas.drawBitmap(coinRowIcon, boostTwentyMinButton.bounds.left + textBounds.right + Math.round(baseTextSize*1f), boostTwentyMinButton.bounds.top + 1.2f*baseTextSize/2.0f, null);
			canvas.drawBitmap(coinRowIcon, boostOneHourButton.bounds.left + textBounds.right + Math.round(baseTextSize*1f), boostOneHourButton.bounds.top + 1.2f*baseTextSize/2.0f, null);
			canvas.drawBitmap(coinRowIcon, boostThreeHourButton.bounds.left + textBounds.right + Math.round(baseTextSize*1.5f), boostThreeHourButton.bounds.top + 1.2f*baseTextSize/2.0f, null);
			canvas.drawBitmap(coinRowIcon, boostEightHourButton.bounds.left + textBounds.right + Math.round(baseTextSize*1.5f), boostEightHourButton.bounds.top + 1.2f*baseTextSize/2.0f, null);
			canvas.drawBitmap(coinRowIcon, boostOneDayButton.bounds.left + textBounds.right + Math.round(baseTextSize*1.5f), boostOneDayButton.bounds.top + 1.2f*baseTextSize/2.0f, null);


			canvas.drawBitmap(lifeRowIcon, tenLivesButton.bounds.right - lifeRowIcon.getWidth() - baseTextSize*0.5f, tenLivesButton.bounds.top + 1.2f*baseTextSize/2.0f, null);
			text = "10";
			textBounds = measureAlignedText( textPaint, text, tenLivesButton.dimensions.width - Math.round(baseTextSize * 0.75f) - lifeRowIcon.getWidth(), tenLivesButton.dimensions.height, 3);
			canvas.drawText(text
				, tenLivesButton.bounds.left + textBounds.left, tenLivesButton.bounds.top + textBounds.bottom
				, textPaint);


			text = "2";
			textBounds = measureAlignedText( textPaint, text, boostTwentyMinButton.dimensions.width, boostTwentyMinButton.dimensions.height, 2);
			textPaint.setColor(Color.argb(255, 255, 255, 255));
			canvas.drawText(text
				, boostTwentyMinButton.bounds.left + textBounds.left + baseTextSize / 2, boostTwentyMinButton.bounds.top + textBounds.bottom
				, textPaint);
			canvas.drawBitmap(lifeRowIcon, boostTwentyMinButton.bounds.right - lifeRowIcon.getWidth() - baseTextSize*0.5f, boostTwentyMinButton.bounds.top + 1.2f*baseTextSize/2.0f, null);
			// The infinity badge sits 0.25 baseTextSize left of the lifeRowIcon (0.75 minus the icon's
			// 0.5) and is centred on its height. With a 48 px lifeRowIcon and a 32 px badge it sits 8
			// px lower.
			canvas.drawBitmap(infinityIcon,
				boostTwentyMinButton.bounds.right - lifeRowIcon.getWidth() -infinityIcon.getWidth() - baseTextSize*0.75f,
				boostTwentyMinButton.bounds.top + 1.2f*baseTextSize/2.0f + (lifeRowIcon.getHeight() - infinityIcon.getHeight()) / 2, null);

			text = "20 min";
			// The width excludes both icons and 1.25 baseTextSize of padding, so the time label
			// ends before the badge.
			textBounds = measureAlignedText( textPaint, text, boostTwentyMinButton.dimensions.width - Math.round(baseTextSize * 1.25f) - lifeRowIcon.getWidth() - infinityIcon.getWidth(), boostTwentyMinButton.dimensions.height, 3);
			canvas.drawText(text
				, boostTwentyMinButton.bounds.left + textBounds.left, boostTwentyMinButton.bounds.top + textBounds.bottom
				, textPaint);


			text = "5";
			textBounds = measureAlignedText( textPaint, text, boostOneHourButton.dimensions.width, boostOneHourButton.dimensions.height, 2);
			textPaint.setColor(Color.argb(255, 255, 255, 255));
			canvas.drawText(text
				, boostOneHourButton.bounds.left + textBounds.left + baseTextSize / 2, boostOneHourButton.bounds.top + textBounds.bottom
				, textPaint);
			canvas.drawBitmap(lifeRowIcon, boostOneHourButton.bounds.right - lifeRowIcon.getWidth() - baseTextSize*0.5f, boostOneHourButton.bounds.top + 1.2f*baseTextSize/2.0f, null);
			canvas.drawBitmap(infinityIcon,
				boostOneHourButton.bounds.right - lifeRowIcon.getWidth() -infinityIcon.getWidth() - baseTextSize*0.75f,
				boostOneHourButton.bounds.top + 1.2f*baseTextSize/2.0f + (lifeRowIcon.getHeight() - infinityIcon.getHeight()) / 2, null);

			text = "60 min";
			textBounds = measureAlignedText( textPaint, text, boostOneHourButton.dimensions.width - Math.round(baseTextSize * 1.25f) - lifeRowIcon.getWidth() - infinityIcon.getWidth(), boostOneHourButton.dimensions.height, 3);
			canvas.drawText(text
				, boostOneHourButton.bounds.left + textBounds.left, boostOneHourButton.bounds.top + textBounds.bottom
				, textPaint);

			text = "10";
			textBounds = measureAlignedText( textPaint, text, boostThreeHourButton.dimensions.width, boostThreeHourButton.dimensions.height, 2);
			textPaint.setColor(Color.argb(255, 255, 255, 255));
			canvas.drawText(text
				, boostThreeHourButton.bounds.left + textBounds.left + baseTextSize / 2, boostThreeHourButton.bounds.top + textBounds.bottom
				, textPaint);
			canvas.drawBitmap(lifeRowIcon, boostThreeHourButton.bounds.right - lifeRowIcon.getWidth() - baseTextSize*0.5f, boostThreeHourButton.bounds.top + 1.2f*baseTextSize/2.0f, null);
			canvas.drawBitmap(infinityIcon,
				boostThreeHourButton.bounds.right - lifeRowIcon.getWidth() -infinityIcon.getWidth() - baseTextSize*0.75f,
				boostThreeHourButton.bounds.top + 1.2f*baseTextSize/2.0f + (lifeRowIcon.getHeight() - infinityIcon.getHeight()) / 2, null);

			text = "3 hr";
			textBounds = measureAlignedText( textPaint, text, boostThreeHourButton.dimensions.width - Math.round(baseTextSize * 1.25f) - lifeRowIcon.getWidth() - infinityIcon.getWidth(), boostThreeHourButton.dimensions.height, 3);
			canvas.drawText(text
				, boostThreeHourButton.bounds.left + textBounds.left, boostThreeHourButton.bounds.top + textBounds.bottom
				, textPaint);

			text = "25";
			textBounds = measureAlignedText( textPaint, text, boostEightHourButton.dimensions.width, boostEightHourButton.dimensions.height, 2);
			textPaint.setColor(Color.argb(255, 255, 255, 255));
			canvas.drawText(text
				, boostEightHourButton.bounds.left + textBounds.left + baseTextSize / 2, boostEightHourButton.bounds.top + textBounds.bottom
				, textPaint);
			canvas.drawBitmap(lifeRowIcon, boostEightHourButton.bounds.right - lifeRowIcon.getWidth() - baseTextSize*0.5f, boostEightHourButton.bounds.top + 1.2f*baseTextSize/2.0f, null);
			canvas.drawBitmap(infinityIcon,
				boostEightHourButton.bounds.right - lifeRowIcon.getWidth() -infinityIcon.getWidth() - baseTextSize*0.75f,
				boostEightHourButton.bounds.top + 1.2f*baseTextSize/2.0f + (lifeRowIcon.getHeight() - infinityIcon.getHeight()) / 2, null);

			text = "8 hr";
			textBounds = measureAlignedText( textPaint, text, boostEightHourButton.dimensions.width - Math.round(baseTextSize * 1.25f) - lifeRowIcon.getWidth() - infinityIcon.getWidth(), boostEightHourButton.dimensions.height, 3);
			canvas.drawText(text
				, boostEightHourButton.bounds.left + textBounds.left, boostEightHourButton.bounds.top + textBounds.bottom
				, textPaint);

			text = "50";
			textBounds = measureAlignedText( textPaint, text, boostOneDayButton.dimensions.width, boostOneDayButton.dimensions.height, 2);
			textPaint.setColor(Color.argb(255, 255, 255, 255));
			canvas.drawText(text
				, boostOneDayButton.bounds.left + textBounds.left + baseTextSize / 2, boostOneDayButton.bounds.top + textBounds.bottom
				, textPaint);
			canvas.drawBitmap(lifeRowIcon, boostOneDayButton.bounds.right - lifeRowIcon.getWidth() - baseTextSize*0.5f, boostOneDayButton.bounds.top + 1.2f*baseTextSize/2.0f, null);
			canvas.drawBitmap(infinityIcon,
				boostOneDayButton.bounds.right - lifeRowIcon.getWidth() -infinityIcon.getWidth() - baseTextSize*0.75f,
				boostOneDayButton.bounds.top + 1.2f*baseTextSize/2.0f + (lifeRowIcon.getHeight() - infinityIcon.getHeight()) / 2, null);

			text = "24 hr";
			textBounds = measureAlignedText( textPaint, text, boostOneDayButton.dimensions.width - Math.round(baseTextSize * 1.25f) - lifeRowIcon.getWidth() - infinityIcon.getWidth(), boostOneDayButton.dimensions.height, 3);
			canvas.drawText(text
				, boostOneDayButton.bounds.left + textBounds.left, boostOneDayButton.bounds.top + textBounds.bottom
				, textPaint);
			// This must come last so the finished panel is copied in one piece. The whole
			// livesShopPanel bitmap is drawn, so whatever it held before this call shows wherever
			// the boxes do not cover it.
			Canvas backCanvas = new Canvas(backBuffer);
			backCanvas.drawBitmap(livesShopPanel.bitmap, bottomBox.bounds.left, bottomBox.bounds.top, null);
		}
	}


	public boolean saveProgression(GameView gameView)
	{
		// Steps: move any Progression.xml to ProgressionB.xml, create a fresh Progression.xml,
		// open a UTF-8 serializer, write the declaration and the Progression root, let
		// saveProgress add the children, then end, flush and close. Any failure returns false with
		// a log line, possibly after the old save has moved to the backup.
		boolean result = false;
		File file = new File(gameView.getContext().getFilesDir() + File.separator + "Progression.xml");
		File fileB = new File(gameView.getContext().getFilesDir() + File.separator + "ProgressionB.xml");
		try
		{
			if (file.exists())
			{
				// the previous save is kept as the backup ProgressionB, replacing the older one
				try
				{
					// The old backup is deleted first so the rename can take its name.
					fileB.delete();
					try
					{
						file.renameTo(fileB);
					}
					catch (final SecurityException ex)
					{
						Log.e("SecurityException", "Impossible de renommer le fichier Progression");
						return false;
					}
					catch (final NullPointerException ex)
					{
						Log.e("NullPointerException", "Le nom du nouveau fichier est inexistant");
						return false;
					}
				}
				catch (final SecurityException ex)
				{
					Log.e("SecurityException", "Impossible d'effacer le fichier ProgressionB");
					return false;
				}
				try
				{
					file.createNewFile();
				}
				catch (final IOException ex)
				{
					Log.e("IOException", "Impossible d'accéder à la création de fichier");
					return false;
				}
				catch (final SecurityException ex)
				{
					Log.e("SecurityException", "Impossible d'écrire sur le fichier Progression");
					return false;
				}
			}
			else
			{
				try
				{
					file.createNewFile();
				}
				catch (final IOException ex)
				{
					Log.e("IOException", "Impossible d'accéder à la création de fichier");
					return false;
				}
				catch (final SecurityException ex)
				{
					Log.e("SecurityException", "Impossible d'écrire sur le fichier Progression");
					return false;
				}
			}

		}
		catch (final SecurityException ex)
		{
			Log.e("SecurityException", "Impossible de savoir si le fichier Progression existe");
			return false;
		}
		FileOutputStream fos;
		try
		{
			// FileOutputStream without append truncates; an existing Progression was renamed to
			// ProgressionB above, so its old save is kept there.
			fos = new FileOutputStream(file);
		}
		catch (final FileNotFoundException fnf)
		{
			Log.e("FileNotFoundException", "can't create File OutputStream");
			return false;
		}
		catch (final SecurityException ex)
		{
			Log.e("SecurityException", "Impossible d'écrire sur le fichier Progression");
			return false;
		}
		final XmlSerializer serializer = Xml.newSerializer();
		try
		{
			serializer.setOutput(fos, "UTF-8");
		}
		catch (final IOException ex)
		{
			Log.e("IOException", "Impossible de déclarer la norme du fichier");
			return false;
		}
		catch (final IllegalArgumentException ex)
		{
			Log.e("IllegalArgException", "IllegalArgumentException");
			return false;
		}
		catch (final IllegalStateException ex)
		{
			Log.e("IllegalStateException", "IllegalStateException");
			return false;
		}
		try
		{
			// Writes the XML declaration with standalone set.
			serializer.startDocument(null, true);
		}
		catch (final IOException ex)
		{
			Log.e("IOException", "Impossible d'écrire le début du fichier");
			return false;
		}
		catch (final IllegalArgumentException ex)
		{
			Log.e("IllegalArgException", "IllegalArgumentException");
			return false;
		}
		catch (final IllegalStateException ex)
		{
			Log.e("IllegalStateException", "IllegalStateException");
			return false;
		}
		try
		{
			// Indented output is requested through the standard XmlPull feature name.
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		}
		catch (final IllegalArgumentException ex)
		{
			Log.e("IllegalArgException", "IllegalArgumentException");
			return false;
		}
		catch (final IllegalStateException ex)
		{
			Log.e("IllegalStateException", "IllegalStateException");
			return false;
		}
		try
		{
			// The root is opened here and not closed explicitly; endDocument closes every tag
			// still open.
			serializer.startTag(null, "Progression");
		}
		catch (final IOException ex)
		{
			Log.e("IOException", "Impossible d'écrire le début d'un Tag");
			return false;
		}
		catch (final IllegalArgumentException ex)
		{
			Log.e("IllegalArgException", "IllegalArgumentException");
			return false;
		}
		catch (final IllegalStateException ex)
		{
			Log.e("IllegalStateException", "IllegalStateException");
			return false;
		}
		if (saveProgress(serializer, gameView))
		{
			try
			{
				serializer.endDocument();
			}
			catch (final IOException ex)
			{
				Log.e("IOException", "Impossible d'écrire la fin du fichier");
				return false;
			}
			catch (final IllegalArgumentException ex)
			{
				Log.e("IllegalArgException", "IllegalArgumentException");
				return false;
			}
			catch (final IllegalStateException ex)
			{
				Log.e("IllegalStateException", "IllegalStateException");
				return false;
			}
			try
			{
				// flush pushes buffered output to the stream before it is closed.
				serializer.flush();
			}
			catch (final IOException ex)
			{
				Log.e("IOException", "Impossible d'écrire le fichier");
				return false;
			}
			try
			{
				fos.close();
			}
			catch (final IOException ex)
			{
				Log.e("IOException", "Impossible de clore le fichier");
				return false;
			}
			result = true;
		}
		return result;
	}

	/**
	 * Closes only the topmost layer, in this priority: rating popup, lives shop, coin shop, level
	 * popup. With none open it returns to the title screen by setting the view's flags.
	 */
	public void closeTopDialog(GameView gameView)
	{
		// Leaving the rating dialog also resets ratingCounter to 0 and asks for a save.
		if (gameView.ratingDialogShown)
		{
			ratingCounter = 0;
			gameView.ratingDialogShown = false;
			saveRequested = true;
		}
		else if (gameView.livesShopShown)
		{
			gameView.livesShopShown = false;
		}
		else if (gameView.coinShopShown)
		{
			gameView.coinShopShown = false;
		}
		else if (gameView.levelDialogShown)
		{
			// Clearing levelDialogShown also clears levelDialogBuilt.
			gameView.levelDialogShown = false;
			gameView.levelDialogBuilt = false;
		}
		else
		{
			gameView.titleShowing = true;
			gameView.mapShowing = false;
			gameView.playing = false;
		}
	}



    public void drawCoinShop(GameView gameView, Context context) {
        // When gameView.coinShopShown is false nothing is drawn, and backBuffer keeps whatever panel
        // it last received.
        if (!gameView.coinShopShown) return;

        Paint fillPaint = new Paint();
        Paint borderPaint = new Paint();
        Paint textPaint = new Paint();
        // The panel is composed off-screen in coinShopPanel.bitmap, which must already exist and be
        // mutable for a Canvas to draw into it.
        Canvas canvas = new Canvas(coinShopPanel.bitmap);
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(freeCoinsButton.dimensions.width / 200f);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(freeCoinsButton.dimensions.width / 200f);
        borderPaint.setStyle(Paint.Style.STROKE);

        // The free button is always grey.
        fillPaint.setColor(Color.argb(255, 127, 127, 127));
        borderPaint.setColor(Color.argb(255, 63, 63, 63));
        canvas.drawRoundRect(freeCoinsButton.bounds, freeCoinsButton.dimensions.width / 20f, freeCoinsButton.dimensions.width / 20f, fillPaint);
        borderPaint.setStrokeWidth(freeCoinsButton.dimensions.width / 200f);
        canvas.drawRoundRect(freeCoinsButton.bounds, freeCoinsButton.dimensions.width / 20f, freeCoinsButton.dimensions.width / 20f, borderPaint);

        // A pack is blue only when loadPrices found its details, the same check
        // handleCoinShopTouch makes before buying.
        if (tenCoinsAvailable) {
            fillPaint.setColor(Color.argb(255, 0, 79, 196));
            borderPaint.setColor(Color.argb(255, 0, 39, 98));
        } else {
            fillPaint.setColor(Color.argb(255, 127, 127, 127));
            borderPaint.setColor(Color.argb(255, 63, 63, 63));
        }
        canvas.drawRoundRect(tenCoinsButton.bounds, tenCoinsButton.dimensions.width / 20f, tenCoinsButton.dimensions.width / 20f, fillPaint);
        borderPaint.setStrokeWidth(tenCoinsButton.dimensions.width / 200f);
        canvas.drawRoundRect(tenCoinsButton.bounds, tenCoinsButton.dimensions.width / 20f, tenCoinsButton.dimensions.width / 20f, borderPaint);

        if (twentyFiveCoinsAvailable) {
            fillPaint.setColor(Color.argb(255, 0, 79, 196));
            borderPaint.setColor(Color.argb(255, 0, 39, 98));
        } else {
            fillPaint.setColor(Color.argb(255, 127, 127, 127));
            borderPaint.setColor(Color.argb(255, 63, 63, 63));
        }
        canvas.drawRoundRect(twentyFiveCoinsButton.bounds, twentyFiveCoinsButton.dimensions.width / 20f, twentyFiveCoinsButton.dimensions.width / 20f, fillPaint);
        borderPaint.setStrokeWidth(twentyFiveCoinsButton.dimensions.width / 200f);
        canvas.drawRoundRect(twentyFiveCoinsButton.bounds, twentyFiveCoinsButton.dimensions.width / 20f, twentyFiveCoinsButton.dimensions.width / 20f, borderPaint);

        if (sixtyCoinsAvailable) {
            fillPaint.setColor(Color.argb(255, 0, 79, 196));
            borderPaint.setColor(Color.argb(255, 0, 39, 98));
        } else {
            fillPaint.setColor(Color.argb(255, 127, 127, 127));
            borderPaint.setColor(Color.argb(255, 63, 63, 63));
        }
        canvas.drawRoundRect(sixtyCoinsButton.bounds, sixtyCoinsButton.dimensions.width / 20f, sixtyCoinsButton.dimensions.width / 20f, fillPaint);
        borderPaint.setStrokeWidth(sixtyCoinsButton.dimensions.width / 200f);
        canvas.drawRoundRect(sixtyCoinsButton.bounds, sixtyCoinsButton.dimensions.width / 20f, sixtyCoinsButton.dimensions.width / 20f, borderPaint);

        if (hundredFiftyCoinsAvailable) {
            fillPaint.setColor(Color.argb(255, 0, 79, 196));
            borderPaint.setColor(Color.argb(255, 0, 39, 98));
        } else {
            fillPaint.setColor(Color.argb(255, 127, 127, 127));
            borderPaint.setColor(Color.argb(255, 63, 63, 63));
        }
        canvas.drawRoundRect(hundredFiftyCoinsButton.bounds, hundredFiftyCoinsButton.dimensions.width / 20f, hundredFiftyCoinsButton.dimensions.width / 20f, fillPaint);
        borderPaint.setStrokeWidth(hundredFiftyCoinsButton.dimensions.width / 200f);
        canvas.drawRoundRect(hundredFiftyCoinsButton.bounds, hundredFiftyCoinsButton.dimensions.width / 20f, hundredFiftyCoinsButton.dimensions.width / 20f, borderPaint);

        if (twoHundredCoinsAvailable) {
            fillPaint.setColor(Color.argb(255, 0, 79, 196));
            borderPaint.setColor(Color.argb(255, 0, 39, 98));
        } else {
            fillPaint.setColor(Color.argb(255, 127, 127, 127));
            borderPaint.setColor(Color.argb(255, 63, 63, 63));
        }
        canvas.drawRoundRect(twoHundredCoinsButton.bounds, twoHundredCoinsButton.dimensions.width / 20f, twoHundredCoinsButton.dimensions.width / 20f, fillPaint);
        borderPaint.setStrokeWidth(twoHundredCoinsButton.dimensions.width / 200f);
        canvas.drawRoundRect(twoHundredCoinsButton.bounds, twoHundredCoinsButton.dimensions.width / 20f, twoHundredCoinsButton.dimensions.width / 20f, borderPaint);

        if (fiveHundredCoinsAvailable) {
            fillPaint.setColor(Color.argb(255, 0, 79, 196));
            borderPaint.setColor(Color.argb(255, 0, 39, 98));
        } else {
            fillPaint.setColor(Color.argb(255, 127, 127, 127));
            borderPaint.setColor(Color.argb(255, 63, 63, 63));
        }
        canvas.drawRoundRect(fiveHundredCoinsButton.bounds, fiveHundredCoinsButton.dimensions.width / 20f, fiveHundredCoinsButton.dimensions.width / 20f, fillPaint);
        borderPaint.setStrokeWidth(fiveHundredCoinsButton.dimensions.width / 200f);
        canvas.drawRoundRect(fiveHundredCoinsButton.bounds, fiveHundredCoinsButton.dimensions.width / 20f, fiveHundredCoinsButton.dimensions.width / 20f, borderPaint);

        fillPaint.setColor(Color.argb(255, 0, 79, 196));
        borderPaint.setColor(Color.argb(255, 0, 39, 98));

        int paddingPixels;

        String text, amount;
        RectF textBounds;
        // The text size follows buildCoinShop's 23.5-line rule; paddingPixels is one line's
        // ascent-to-descent height.
        float textSize = bottomBox.dimensions.width / 30f;
        textPaint.setStrokeWidth(1);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        float textHeight = textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top;
        // scale the text so that its line height fits the bottom box
        textPaint.setTextSize(textSize / (textHeight * 23.5f) * (bottomBox.dimensions.height * 0.8f));
        paddingPixels = Math.round(textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent);

        // The free row shows the R.string.bientot text in place of a price.
        text = context.getResources().getString(R.string.bientot);
        textBounds = measureAlignedText(textPaint, text, freeCoinsButton.dimensions.width, freeCoinsButton.dimensions.height, 2);
        textPaint.setColor(Color.argb(255, 255, 255, 255));
        canvas.drawText(text, freeCoinsButton.bounds.left + textBounds.left + paddingPixels / 2, freeCoinsButton.bounds.top + textBounds.bottom, textPaint);
        canvas.drawBitmap(packCoinIcon, freeCoinsButton.bounds.right - paddingPixels * 0.5f - packCoinIcon.getWidth(), freeCoinsButton.bounds.top + (paddingPixels * 1.2f) / 2, null);
        // The coin amounts are fixed strings: 1, 10, 25, 60, 150, 200 and 500, one per button in
        // drawing order.
        amount = "1";
        textBounds = measureAlignedText(textPaint, amount, freeCoinsButton.dimensions.width - Math.round(paddingPixels * 0.75f) - packCoinIcon.getWidth(), freeCoinsButton.dimensions.height, 3);
        canvas.drawText(amount, freeCoinsButton.bounds.left + textBounds.left, freeCoinsButton.bounds.top + textBounds.bottom, textPaint);

        // Each pack row shows the billing price on the left and its coin amount on the right
        // before the coin icon. Before loadPrices runs these strings are empty.
        text = tenCoinsPrice;
        textBounds = measureAlignedText(textPaint, text, tenCoinsButton.dimensions.width, tenCoinsButton.dimensions.height, 2);
        textPaint.setColor(Color.argb(255, 255, 255, 255));
        canvas.drawText(text, tenCoinsButton.bounds.left + textBounds.left + paddingPixels / 2, tenCoinsButton.bounds.top + textBounds.bottom, textPaint);
        canvas.drawBitmap(packCoinIcon, tenCoinsButton.bounds.right - paddingPixels * 0.5f - packCoinIcon.getWidth(), tenCoinsButton.bounds.top + (paddingPixels * 1.2f) / 2, null);
        amount = "10";
        textBounds = measureAlignedText(textPaint, amount, tenCoinsButton.dimensions.width - Math.round(paddingPixels * 0.75f) - packCoinIcon.getWidth(), tenCoinsButton.dimensions.height, 3);
        canvas.drawText(amount, tenCoinsButton.bounds.left + textBounds.left, tenCoinsButton.bounds.top + textBounds.bottom, textPaint);

        text = twentyFiveCoinsPrice;
        textBounds = measureAlignedText(textPaint, text, twentyFiveCoinsButton.dimensions.width, twentyFiveCoinsButton.dimensions.height, 2);
        textPaint.setColor(Color.argb(255, 255, 255, 255));
        canvas.drawText(text, twentyFiveCoinsButton.bounds.left + textBounds.left + paddingPixels / 2, twentyFiveCoinsButton.bounds.top + textBounds.bottom, textPaint);
        canvas.drawBitmap(packCoinIcon, twentyFiveCoinsButton.bounds.right - paddingPixels * 0.5f - packCoinIcon.getWidth(), twentyFiveCoinsButton.bounds.top + (paddingPixels * 1.2f) / 2, null);
        amount = "25";
        textBounds = measureAlignedText(textPaint, amount, twentyFiveCoinsButton.dimensions.width - Math.round(paddingPixels * 0.75f) - packCoinIcon.getWidth(), twentyFiveCoinsButton.dimensions.height, 3);
        canvas.drawText(amount, twentyFiveCoinsButton.bounds.left + textBounds.left, twentyFiveCoinsButton.bounds.top + textBounds.bottom, textPaint);

        text = sixtyCoinsPrice;
        textBounds = measureAlignedText(textPaint, text, sixtyCoinsButton.dimensions.width, sixtyCoinsButton.dimensions.height, 2);
        textPaint.setColor(Color.argb(255, 255, 255, 255));
        canvas.drawText(text, sixtyCoinsButton.bounds.left + textBounds.left + paddingPixels / 2, sixtyCoinsButton.bounds.top + textBounds.bottom, textPaint);
        canvas.drawBitmap(packCoinIcon, sixtyCoinsButton.bounds.right - paddingPixels * 0.5f - packCoinIcon.getWidth(), sixtyCoinsButton.bounds.top + (paddingPixels * 1.2f) / 2, null);
        amount = "60";
        textBounds = measureAlignedText(textPaint, amount, sixtyCoinsButton.dimensions.width - Math.round(paddingPixels * 0.75f) - packCoinIcon.getWidth(), sixtyCoinsButton.dimensions.height, 3);
        canvas.drawText(amount, sixtyCoinsButton.bounds.left + textBounds.left, sixtyCoinsButton.bounds.top + textBounds.bottom, textPaint);

        text = hundredFiftyCoinsPrice;
        textBounds = measureAlignedText(textPaint, text, hundredFiftyCoinsButton.dimensions.width, hundredFiftyCoinsButton.dimensions.height, 2);
        textPaint.setColor(Color.argb(255, 255, 255, 255));
        canvas.drawText(text, hundredFiftyCoinsButton.bounds.left + textBounds.left + paddingPixels / 2, hundredFiftyCoinsButton.bounds.top + textBounds.bottom, textPaint);
        canvas.drawBitmap(packCoinIcon, hundredFiftyCoinsButton.bounds.right - paddingPixels * 0.5f - packCoinIcon.getWidth(), hundredFiftyCoinsButton.bounds.top + (paddingPixels * 1.2f) / 2, null);
        amount = "150";
        textBounds = measureAlignedText(textPaint, amount, hundredFiftyCoinsButton.dimensions.width - Math.round(paddingPixels * 0.75f) - packCoinIcon.getWidth(), hundredFiftyCoinsButton.dimensions.height, 3);
        canvas.drawText(amount, hundredFiftyCoinsButton.bounds.left + textBounds.left, hundredFiftyCoinsButton.bounds.top + textBounds.bottom, textPaint);

        text = twoHundredCoinsPrice;
        textBounds = measureAlignedText(textPaint, text, twoHundredCoinsButton.dimensions.width, twoHundredCoinsButton.dimensions.height, 2);
        textPaint.setColor(Color.argb(255, 255, 255, 255));
        canvas.drawText(text, twoHundredCoinsButton.bounds.left + textBounds.left + paddingPixels / 2, twoHundredCoinsButton.bounds.top + textBounds.bottom, textPaint);
        canvas.drawBitmap(packCoinIcon, twoHundredCoinsButton.bounds.right - paddingPixels * 0.5f - packCoinIcon.getWidth(), twoHundredCoinsButton.bounds.top + (paddingPixels * 1.2f) / 2, null);
        amount = "200";
        textBounds = measureAlignedText(textPaint, amount, twoHundredCoinsButton.dimensions.width - Math.round(paddingPixels * 0.75f) - packCoinIcon.getWidth(), twoHundredCoinsButton.dimensions.height, 3);
        canvas.drawText(amount, twoHundredCoinsButton.bounds.left + textBounds.left, twoHundredCoinsButton.bounds.top + textBounds.bottom, textPaint);

        text = fiveHundredCoinsPrice;
        textBounds = measureAlignedText(textPaint, text, fiveHundredCoinsButton.dimensions.width, fiveHundredCoinsButton.dimensions.height, 2);
        textPaint.setColor(Color.argb(255, 255, 255, 255));
        canvas.drawText(text, fiveHundredCoinsButton.bounds.left + textBounds.left + paddingPixels / 2, fiveHundredCoinsButton.bounds.top + textBounds.bottom, textPaint);
        canvas.drawBitmap(packCoinIcon, fiveHundredCoinsButton.bounds.right - paddingPixels * 0.5f - packCoinIcon.getWidth(), fiveHundredCoinsButton.bounds.top + (paddingPixels * 1.2f) / 2, null);
        amount = "500";
        textBounds = measureAlignedText(textPaint, amount, fiveHundredCoinsButton.dimensions.width - Math.round(paddingPixels * 0.75f) - packCoinIcon.getWidth(), fiveHundredCoinsButton.dimensions.height, 3);
        canvas.drawText(amount, fiveHundredCoinsButton.bounds.left + textBounds.left, fiveHundredCoinsButton.bounds.top + textBounds.bottom, textPaint);

        // The panel bitmap is copied whole onto backBuffer at the box's corner.
        Canvas boardCanvas = new Canvas(backBuffer);
        boardCanvas.drawBitmap(coinShopPanel.bitmap, bottomBox.bounds.left, bottomBox.bounds.top, null);
    }


	/**
	 * Builds the level popup into levelDialog.bitmap only while gameView.levelDialogShown is false.
	 * Clear that flag to rebuild after the level, high score or difficulty changes. level is
	 * 1-based and gameView.mapScreen.levels must hold at least level entries, or get(level-1) throws.
	 */
	public void buildLevelDialog(GameView gameView, int level, Context context) {
		Paint fillPaint;
		Paint borderPaint;
		fillPaint = new Paint();
		borderPaint = new Paint();
		if (!gameView.levelDialogShown) {
			// The dialog's height is 1.6 times its width. A box taller than that ratio is limited
			// by its width, otherwise by its height. Example: 1080x1620 is 1.5, so the height is
			// 1620 and the width round(1012.5) = 1013, centred 33.5 px in.
			if ((float) this.bottomBox.dimensions.height / this.bottomBox.dimensions.width > 1.6f) {
				/* Tall screen: its width limits the dialog */
				this.levelDialog.dimensions.width = this.bottomBox.dimensions.width;
				this.levelDialog.dimensions.height = Math.round(this.levelDialog.dimensions.width*1.6f);
			} else {
				this.levelDialog.dimensions.height = this.bottomBox.dimensions.height;
				this.levelDialog.dimensions.width = Math.round(this.levelDialog.dimensions.height/1.6f);
			}
			this.levelDialog.offsets.offsetX = (this.bottomBox.dimensions.width-this.levelDialog.dimensions.width)/2f;
			this.levelDialog.offsets.offsetY = (this.bottomBox.dimensions.height-this.levelDialog.dimensions.height)/2f;
			// A new bitmap is allocated on every build.
			this.levelDialog.bitmap = Bitmap.createBitmap(this.levelDialog.dimensions.width, this.levelDialog.dimensions.height, Bitmap.Config.ARGB_8888);
			RectF panelRect = new RectF();
			/* Creating the popup with a filled opaque rounded rectangle */
			fillPaint.setColor(Color.argb(255, 0, 59, 147));
			fillPaint.setAntiAlias(true);
			fillPaint.setStrokeWidth(this.levelDialog.dimensions.width/100f);
			fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			Canvas tempCanvas = new Canvas(this.levelDialog.bitmap);
			tempCanvas.drawARGB(0, 0, 0, 0);
			// The panel spans 10% to 90% of the width and 12% to 92% of the height.
			panelRect.left = this.levelDialog.dimensions.width*0.1f;
			panelRect.right = this.levelDialog.dimensions.width*0.9f;
			panelRect.bottom = this.levelDialog.dimensions.height*0.91999996f;
			panelRect.top = panelRect.bottom-this.levelDialog.dimensions.height*0.8f;
			tempCanvas.drawRoundRect(panelRect, this.levelDialog.dimensions.width/30f, this.levelDialog.dimensions.width/30f, fillPaint);
			borderPaint.setColor(Color.argb(255, 0, 39, 98));
			borderPaint.setAntiAlias(true);
			borderPaint.setStrokeWidth(this.levelDialog.dimensions.width/100f);
			borderPaint.setStyle(Paint.Style.STROKE);
			tempCanvas.drawRoundRect(panelRect, this.levelDialog.dimensions.width/30f, this.levelDialog.dimensions.width/30f, borderPaint);
			/* Drawing the bar where texts will be written */
			RectF barRect = new RectF();
			// The title bar covers the middle half of the panel width and straddles its top edge
			// by a twentieth of the panel height each way: 64.8 px up and down for a 1296 px
			// panel.
			barRect.left = panelRect.left + (panelRect.right - panelRect.left)/4f;
			barRect.right = panelRect.left + (panelRect.right - panelRect.left)*3f/4f;
			barRect.top = panelRect.top - (panelRect.bottom - panelRect.top)/20f;
			barRect.bottom = panelRect.top + (panelRect.bottom - panelRect.top)/20f;
			tempCanvas.drawRoundRect(barRect, this.levelDialog.dimensions.width/20f, this.levelDialog.dimensions.width/20f, fillPaint);
			tempCanvas.drawRoundRect(barRect, this.levelDialog.dimensions.width/20f, this.levelDialog.dimensions.width/20f, borderPaint);
			/* Drawing the text of the level */
			Paint textPaint = new Paint();
			textPaint.setTextSize(this.levelDialog.dimensions.width/20f);
			textPaint.setStrokeWidth(1f);
			textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			textPaint.setAntiAlias(true);
			String textToDraw = context.getResources().getString(R.string.level) + " " + String.valueOf(level);
			RectF textBounds;
			textBounds = measureAlignedText(textPaint, textToDraw, Math.round(barRect.right - barRect.left), Math.round(barRect.bottom - barRect.top), 1);
			textPaint.setColor(Color.argb(255, 255, 255, 255));
			tempCanvas.drawText(textToDraw, barRect.left + textBounds.left, barRect.top + textBounds.bottom, textPaint);
			// The Play button takes the title bar's size. Its vertical offset is set only after the
			// rows are laid out.
			this.playButton.dimensions.width = Math.round(barRect.right - barRect.left);
			this.playButton.dimensions.height = Math.round(barRect.bottom - barRect.top);
			this.playButton.offsets.offsetX = barRect.left;
			/* Measuring the high score header */
			textPaint.setTextSize(this.levelDialog.dimensions.width/20f);
			textPaint.setStrokeWidth(1f);
			textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			textPaint.setAntiAlias(true);
			textToDraw = context.getResources().getString(R.string.HighScore);
			RectF highScoreHeaderBounds;
			// Measured with box sizes 0, so the results give text heights, and for the value (mode
			// 3) a left equal to minus its width.
			highScoreHeaderBounds = measureAlignedText(textPaint, textToDraw, 0, 0, 2);
			/* Measuring the level's high score */
			textPaint.setTextSize(this.levelDialog.dimensions.width/20f);
			textPaint.setStrokeWidth(1f);
			textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			textToDraw = NumberFormat.getNumberInstance().format(gameView.mapScreen.levels.get(level-1).highScore);
			RectF highScoreValueBounds;
			highScoreValueBounds = measureAlignedText(textPaint, textToDraw, 0, 0, 3);
			// Speed buttons form a 2x2 grid, each 0.8/3 of the dialog width, with a third of a
			// button width between columns and at each side. Example: a 1013 px dialog gives 270
			// px buttons at x 191.3 and 551.3, with 90 px to the panel's edges at 101.3 and 911.7.
			this.lentButton.dimensions.width = Math.round(0.8f*this.levelDialog.dimensions.width/3);
			this.lentButton.dimensions.height = Math.round(0.08f*this.levelDialog.dimensions.height*0.8f);
			this.lentButton.offsets.offsetX = this.lentButton.dimensions.width/3f+this.levelDialog.dimensions.width*0.1f;
			this.lentButton.bounds.left = this.lentButton.offsets.offsetX;
			this.lentButton.bounds.right = this.lentButton.offsets.offsetX + this.lentButton.dimensions.width;
			// Only this button starts selected. The other three in the grid start unselected.
			this.lentButton.selected = true;
			this.highScoreLabelBox.offsets.offsetX = this.lentButton.offsets.offsetX;
			this.moyenButton.dimensions.width = this.lentButton.dimensions.width;
			this.moyenButton.dimensions.height = Math.round(0.08f*this.levelDialog.dimensions.height*0.8f);
			this.moyenButton.offsets.offsetX = this.lentButton.offsets.offsetX + 1.3333334f*this.lentButton.dimensions.width;
			this.moyenButton.bounds.left = this.moyenButton.offsets.offsetX;
			this.moyenButton.bounds.right = this.moyenButton.offsets.offsetX + this.moyenButton.dimensions.width;
			this.moyenButton.selected = false;
			// The high-score value ends at the right edge of the moyen column, since
			// highScoreValueBounds.left is minus its width; the label starts at the lent column.
			this.highScoreValueBox.offsets.offsetX = this.moyenButton.offsets.offsetX + this.moyenButton.dimensions.width + highScoreValueBounds.left;
			this.rapideButton.dimensions.width = this.lentButton.dimensions.width;
			this.rapideButton.dimensions.height = Math.round(0.08f*this.levelDialog.dimensions.height*0.8f);
			this.rapideButton.offsets.offsetX = this.lentButton.offsets.offsetX;
			this.rapideButton.bounds.left = this.rapideButton.offsets.offsetX;
			this.rapideButton.bounds.right = this.rapideButton.offsets.offsetX + this.rapideButton.dimensions.width;
			this.rapideButton.selected = false;
			this.delirantButton.dimensions.width = this.lentButton.dimensions.width;
			this.delirantButton.dimensions.height = Math.round(0.08f*this.levelDialog.dimensions.height*0.8f);
			this.delirantButton.offsets.offsetX = this.moyenButton.offsets.offsetX;
			this.delirantButton.bounds.left = this.delirantButton.offsets.offsetX;
			this.delirantButton.bounds.right = this.delirantButton.offsets.offsetX + this.delirantButton.dimensions.width;
			this.delirantButton.selected = false;
			// The three difficulty boxes are 0.8/4 of the dialog width with a quarter of a box
			// width between them and about that at each side: 203 px at x 152.1, 405.8 and 659.6
			// for a 1013 px dialog.
			this.difficultyEasy.dimensions.width = Math.round(0.8f*this.levelDialog.dimensions.width/4);
			this.difficultyEasy.dimensions.height = Math.round(0.06f*this.levelDialog.dimensions.height*0.8f);
			this.difficultyEasy.offsets.offsetX = this.difficultyEasy.dimensions.width/4f+this.levelDialog.dimensions.width*0.1f;
			this.difficultyEasy.bounds.left = this.difficultyEasy.offsets.offsetX;
			this.difficultyEasy.bounds.right = this.difficultyEasy.offsets.offsetX + this.difficultyEasy.dimensions.width;
			this.difficultyMedium.dimensions.width = Math.round(0.8f*this.levelDialog.dimensions.width/4f);
			this.difficultyMedium.dimensions.height = Math.round(0.06f*this.levelDialog.dimensions.height*0.8f);
			this.difficultyMedium.offsets.offsetX = this.difficultyEasy.offsets.offsetX + this.difficultyEasy.dimensions.width*1.25f;
			this.difficultyMedium.bounds.left = this.difficultyMedium.offsets.offsetX;
			this.difficultyMedium.bounds.right = this.difficultyMedium.offsets.offsetX + this.difficultyMedium.dimensions.width;
			this.difficultyHard.dimensions.width = Math.round(0.8f*this.levelDialog.dimensions.width/4f);
			this.difficultyHard.dimensions.height = Math.round(0.06f*this.levelDialog.dimensions.height*0.8f);
			this.difficultyHard.offsets.offsetX = this.difficultyMedium.offsets.offsetX + this.difficultyMedium.dimensions.width*1.25f;
			this.difficultyHard.bounds.left = this.difficultyHard.offsets.offsetX;
			this.difficultyHard.bounds.right = this.difficultyHard.offsets.offsetX + this.difficultyHard.dimensions.width;
			// Total height taken by the stacked rows. These are the taller of the two texts, the
			// first button row, the second row including its quarter-height spacing, the
			// difficulty row and the Play button.
			float requiredHeight = Math.max((highScoreHeaderBounds.bottom - highScoreHeaderBounds.top), (highScoreValueBounds.bottom - highScoreValueBounds.top)) + this.lentButton.dimensions.height*2.25f + this.difficultyEasy.dimensions.height + this.playButton.dimensions.height;
			// The panel height left after half the bar and the rows is split into six equal gaps;
			// on a short panel rowGap is negative and the rows overlap.
			float rowGap = (0.8f*this.levelDialog.dimensions.height - (barRect.bottom - barRect.top)/2f - requiredHeight)/6f;
			// The taller of the two texts sets the first baseline; the other is shifted so both
			// are centred on the same line, and the button grid starts one gap below.
			if ((highScoreHeaderBounds.bottom - highScoreHeaderBounds.top) >= (highScoreValueBounds.bottom - highScoreValueBounds.top)) {
				this.highScoreLabelBox.offsets.offsetY = barRect.bottom + rowGap + highScoreHeaderBounds.bottom;
				this.highScoreValueBox.offsets.offsetY = this.highScoreLabelBox.offsets.offsetY - (highScoreHeaderBounds.bottom - highScoreHeaderBounds.top)/2f + (highScoreValueBounds.bottom - highScoreValueBounds.top)/ 2f;
				this.lentButton.offsets.offsetY = this.highScoreLabelBox.offsets.offsetY + rowGap;
			} else {
				this.highScoreValueBox.offsets.offsetY = barRect.bottom + rowGap + highScoreValueBounds.bottom;
				this.highScoreLabelBox.offsets.offsetY = this.highScoreValueBox.offsets.offsetY - (highScoreValueBounds.bottom - highScoreValueBounds.top)/2f + (highScoreHeaderBounds.bottom - highScoreHeaderBounds.top)/2f;
				this.lentButton.offsets.offsetY = this.highScoreValueBox.offsets.offsetY + rowGap;
			}
			this.lentButton.bounds.top = this.lentButton.offsets.offsetY;
			this.lentButton.bounds.bottom = this.lentButton.offsets.offsetY + this.lentButton.dimensions.height;
			this.moyenButton.bounds.top = this.lentButton.offsets.offsetY;
			this.moyenButton.offsets.offsetY = this.moyenButton.bounds.top;
			this.moyenButton.bounds.bottom = this.moyenButton.bounds.top + this.moyenButton.dimensions.height;
			// The second row sits a quarter of a button height below the first.
			this.rapideButton.bounds.top = this.lentButton.offsets.offsetY + this.lentButton.dimensions.height + this.lentButton.dimensions.height/4f;
			this.rapideButton.offsets.offsetY = this.rapideButton.bounds.top;
			this.rapideButton.bounds.bottom = this.rapideButton.bounds.top + this.rapideButton.dimensions.height;
			this.delirantButton.bounds.top = this.rapideButton.bounds.top;
			this.delirantButton.offsets.offsetY = this.delirantButton.bounds.top;
			this.delirantButton.bounds.bottom = this.delirantButton.bounds.top + this.delirantButton.dimensions.height;
			// All three difficulty boxes share one top, one gap under the second speed row.
			this.difficultyEasy.bounds.top = this.rapideButton.bounds.bottom + rowGap;
			this.difficultyEasy.offsets.offsetY = this.difficultyEasy.bounds.top;
			this.difficultyEasy.bounds.bottom = this.difficultyEasy.bounds.top + this.difficultyEasy.dimensions.height;
			this.difficultyMedium.bounds.top = this.rapideButton.bounds.bottom + rowGap;
			this.difficultyMedium.offsets.offsetY = this.difficultyMedium.bounds.top;
			this.difficultyMedium.bounds.bottom = this.difficultyMedium.bounds.top + this.difficultyMedium.dimensions.height;
			this.difficultyHard.bounds.top = this.rapideButton.bounds.bottom + rowGap;
			this.difficultyHard.offsets.offsetY = this.difficultyEasy.bounds.top;
			this.difficultyHard.bounds.bottom = this.difficultyHard.bounds.top + this.difficultyHard.dimensions.height;
			// The Play button ends half its height above the panel's bottom edge.
			this.playButton.offsets.offsetY = panelRect.bottom - 3f*this.playButton.dimensions.height/2f;
			/* Drawing the closing icon of dialog */
			this.closeButton.dimensions.width = Math.round(this.levelDialog.dimensions.width*0.11f);
			// Same corner placement as the shop close buttons, at 11% of the dialog width.
			this.closeButton.dimensions.height = this.closeButton.dimensions.width;
			this.closeButton.bounds.left = panelRect.right - this.closeButton.dimensions.width/2 - this.closeButton.dimensions.width/6;
			this.closeButton.bounds.right = this.closeButton.bounds.left + this.closeButton.dimensions.width;
			this.closeButton.bounds.top = panelRect.top - this.closeButton.dimensions.height/2 + this.closeButton.dimensions.height/6;
			this.closeButton.bounds.bottom = this.closeButton.bounds.top + this.closeButton.dimensions.height;
			this.closeButton.offsets.offsetX = this.closeButton.bounds.left;
			this.closeButton.offsets.offsetY = this.closeButton.bounds.top;
			textPaint.setTextSize(this.levelDialog.dimensions.width/20f);
			textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			textPaint.setColor(Color.argb(255, 0, 59, 147));
			textPaint.setStrokeWidth(this.levelDialog.dimensions.width/100f);
			textPaint.setAntiAlias(true);
			tempCanvas.drawCircle((this.closeButton.bounds.left + this.closeButton.bounds.right)/2f, (this.closeButton.bounds.top + this.closeButton.bounds.bottom)/2f, this.closeButton.dimensions.width/2f, textPaint);
			textPaint.setColor(Color.argb(255, 0, 39, 98));
			textPaint.setStyle(Paint.Style.STROKE);
			tempCanvas.drawCircle((this.closeButton.bounds.left + this.closeButton.bounds.right)/2f, (this.closeButton.bounds.top + this.closeButton.bounds.bottom)/2f, this.closeButton.dimensions.width/2f, textPaint);
			textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			textPaint.setColor(Color.argb(255, 255, 255, 255));
			textPaint.setStrokeWidth(this.closeButton.dimensions.width/10f);
			tempCanvas.drawLine((this.closeButton.bounds.left + this.closeButton.bounds.right)/2f - this.closeButton.dimensions.width/4f, (this.closeButton.bounds.top + this.closeButton.bounds.bottom)/2f - this.closeButton.dimensions.height/4f, (this.closeButton.bounds.left + this.closeButton.bounds.right)/2f + this.closeButton.dimensions.width/4f, (this.closeButton.bounds.top + this.closeButton.bounds.bottom)/2f + this.closeButton.dimensions.height/4f, textPaint);
			tempCanvas.drawLine((this.closeButton.bounds.left + this.closeButton.bounds.right)/2f + this.closeButton.dimensions.width/4f, (this.closeButton.bounds.top + this.closeButton.bounds.bottom)/2f - this.closeButton.dimensions.height/4f, (this.closeButton.bounds.left + this.closeButton.bounds.right)/2f - this.closeButton.dimensions.width/4f, (this.closeButton.bounds.top + this.closeButton.bounds.bottom)/2f + this.closeButton.dimensions.height/4f, textPaint);
			// The default difficulty is the hardest the lives allow: 1 life easy, 2 medium, 3 or
			// more hard. With no lives the previous selection is kept.
			if (this.lives.count >= 1) {
				if (this.lives.count < 2) {
					this.difficultyEasy.selected = true;
					this.difficultyMedium.selected = false;
					this.difficultyHard.selected = false;
				} else if (this.lives.count < 3) {
					this.difficultyEasy.selected = false;
					this.difficultyMedium.selected = true;
					this.difficultyHard.selected = false;
				} else {
					this.difficultyEasy.selected = false;
					this.difficultyMedium.selected = false;
					this.difficultyHard.selected = true;
				}
			}
			// Both flags are set, so later calls do nothing until closeTopDialog or Play clears
			// levelDialogShown.
			gameView.levelDialogBuilt = true;
			gameView.levelDialogShown = true;
		}
	}

	/**
	 * Builds the confirmation popup once, while gameView.ratingDialogShown is false. It spans the full
	 * screen width and a third of its height, centred vertically: 1080x640 at y=640 on a 1080x1920
	 * screen. The popup's bounds are in screen coordinates, but its buttons' bounds are relative
	 * to its bitmap.
	 */
	public void drawConfirmDialog(GameView gameView, Context context) {
		Paint fillPaint;
		Paint borderPaint;
		fillPaint = new Paint();
		borderPaint = new Paint();
		if (!gameView.ratingDialogShown) {
			this.ratingDialog.dimensions.width = this.bottomBox.dimensions.width;
			this.ratingDialog.dimensions.height = Math.round(this.bottomBox.dimensions.height/3f);
			this.ratingDialog.offsets.offsetX = 0f;
			this.ratingDialog.offsets.offsetY = (this.bottomBox.dimensions.height-this.ratingDialog.dimensions.height)/2f;
			this.ratingDialog.bounds.left = this.ratingDialog.offsets.offsetX;
			this.ratingDialog.bounds.right = this.ratingDialog.bounds.left + this.ratingDialog.dimensions.width;
			this.ratingDialog.bounds.top = this.ratingDialog.offsets.offsetY;
			this.ratingDialog.bounds.bottom = this.ratingDialog.bounds.top + this.ratingDialog.dimensions.height;
			this.ratingDialog.bitmap = Bitmap.createBitmap(this.ratingDialog.dimensions.width, this.ratingDialog.dimensions.height, Bitmap.Config.ARGB_8888);
			RectF panelRect = new RectF();
			/* Creating the popup with a filled opaque rounded rectangle */
			fillPaint.setColor(Color.argb(255, 0, 59, 147));
			fillPaint.setAntiAlias(true);
			fillPaint.setStrokeWidth(this.ratingDialog.dimensions.width/100f);
			fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			Canvas tempCanvas = new Canvas(this.ratingDialog.bitmap);
			tempCanvas.drawARGB(0, 0, 0, 0);
			panelRect.left = this.ratingDialog.dimensions.width*0.1f;
			// The panel uses the same 10%-90% by 12%-92% proportions as the level popup.
			panelRect.right = this.ratingDialog.dimensions.width*0.9f;
			panelRect.bottom = this.ratingDialog.dimensions.height*0.91999996f;
			panelRect.top = panelRect.bottom-this.ratingDialog.dimensions.height*0.8f;
			tempCanvas.drawRoundRect(panelRect, this.ratingDialog.dimensions.width/30f, this.ratingDialog.dimensions.width/30f, fillPaint);
			borderPaint.setColor(Color.argb(255, 0, 39, 98));
			borderPaint.setAntiAlias(true);
			borderPaint.setStrokeWidth(this.ratingDialog.dimensions.width/100f);
			borderPaint.setStyle(Paint.Style.STROKE);
			tempCanvas.drawRoundRect(panelRect, this.ratingDialog.dimensions.width/30f, this.ratingDialog.dimensions.width/30f, borderPaint);
			Paint textPaint = new Paint();
			textPaint.setTextSize(this.ratingDialog.dimensions.width/30f);
			textPaint.setStrokeWidth(1f);
			textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			textPaint.setAntiAlias(true);
			/* "Yes" button of the confirmation layer */
			this.yesButton.dimensions.width = Math.round(this.ratingDialog.dimensions.width*0.8f/4f);
			this.yesButton.dimensions.height = Math.round(this.yesButton.dimensions.width/2.5f);
			this.yesButton.offsets.offsetX = this.yesButton.dimensions.width/4f + this.ratingDialog.dimensions.width*0.1f;
			this.yesButton.bounds.left = this.yesButton.offsets.offsetX;
			this.yesButton.bounds.right = this.yesButton.offsets.offsetX + this.yesButton.dimensions.width;
			// Buttons end a third of their height above the panel's bottom.
			this.yesButton.bounds.bottom = panelRect.bottom - this.yesButton.dimensions.height/3f;
			this.yesButton.bounds.top = this.yesButton.bounds.bottom - this.yesButton.dimensions.height;
			fillPaint.setStrokeWidth(this.yesButton.dimensions.width/50f);
			borderPaint.setStrokeWidth(this.yesButton.dimensions.width/50f);
			tempCanvas.drawRoundRect(this.yesButton.bounds, this.yesButton.dimensions.width/20f, this.yesButton.dimensions.width/20f, fillPaint);
			tempCanvas.drawRoundRect(this.yesButton.bounds, this.yesButton.dimensions.width/20f, this.yesButton.dimensions.width/20f, borderPaint);
			String textToShow = context.getResources().getString(R.string.Yes);
			RectF textBounds;
			textBounds = measureAlignedText(textPaint, textToShow, Math.round(this.yesButton.bounds.right - this.yesButton.bounds.left), Math.round(this.yesButton.bounds.bottom - this.yesButton.bounds.top), 1);
			textPaint.setColor(Color.argb(255, 255, 255, 255));
			tempCanvas.drawText(textToShow, textBounds.left + this.yesButton.bounds.left, textBounds.bottom + this.yesButton.bounds.top, textPaint);
			/* "Later" button of the confirmation layer */
			this.laterButton.dimensions.width = Math.round(this.ratingDialog.dimensions.width*0.8f/4f);
			this.laterButton.dimensions.height = Math.round(this.laterButton.dimensions.width/2.5f);
			this.laterButton.offsets.offsetX = this.yesButton.offsets.offsetX + this.yesButton.dimensions.width*1.25f;
			this.laterButton.bounds.left = this.laterButton.offsets.offsetX;
			this.laterButton.bounds.right = this.laterButton.offsets.offsetX + this.laterButton.dimensions.width;
			this.laterButton.bounds.bottom = panelRect.bottom - this.laterButton.dimensions.height/3f;
			this.laterButton.bounds.top = this.laterButton.bounds.bottom - this.laterButton.dimensions.height;
			tempCanvas.drawRoundRect(this.laterButton.bounds, this.laterButton.dimensions.width/20f, this.laterButton.dimensions.width/20f, fillPaint);
			tempCanvas.drawRoundRect(this.laterButton.bounds, this.laterButton.dimensions.width/20f, this.laterButton.dimensions.width/20f, borderPaint);
			textToShow = context.getResources().getString(R.string.Later);
			textBounds = measureAlignedText(textPaint, textToShow, Math.round(this.laterButton.bounds.right - this.laterButton.bounds.left), Math.round(this.laterButton.bounds.bottom - this.laterButton.bounds.top), 1);
			textPaint.setColor(Color.argb(255, 255, 255, 255));
			tempCanvas.drawText(textToShow, textBounds.left + this.laterButton.bounds.left, textBounds.bottom + this.laterButton.bounds.top, textPaint);
			/* "No" button of the confirmation layer */
			this.noButton.dimensions.width = Math.round(this.ratingDialog.dimensions.width*0.8f/4f);
			this.noButton.dimensions.height = Math.round(this.noButton.dimensions.width/2.5f);
			this.noButton.offsets.offsetX = this.laterButton.offsets.offsetX + this.laterButton.dimensions.width*1.25f;
			this.noButton.bounds.left = this.noButton.offsets.offsetX;
			this.noButton.bounds.right = this.noButton.offsets.offsetX + this.noButton.dimensions.width;
			this.noButton.bounds.bottom = panelRect.bottom - this.noButton.dimensions.height/3f;
			this.noButton.bounds.top = this.noButton.bounds.bottom - this.noButton.dimensions.height;
			tempCanvas.drawRoundRect(this.noButton.bounds, this.noButton.dimensions.width/20f, this.noButton.dimensions.width/20f, fillPaint);
			tempCanvas.drawRoundRect(this.noButton.bounds, this.noButton.dimensions.width/20f, this.noButton.dimensions.width/20f, borderPaint);
			textToShow = context.getResources().getString(R.string.No);
			textBounds = measureAlignedText(textPaint, textToShow, Math.round(this.noButton.bounds.right - this.noButton.bounds.left), Math.round(this.noButton.bounds.bottom - this.noButton.bounds.top), 1);
			textPaint.setColor(Color.argb(255, 255, 255, 255));
			tempCanvas.drawText(textToShow, textBounds.left + this.noButton.bounds.left, textBounds.bottom + this.noButton.bounds.top, textPaint);
			// The message lines start at a twentieth of the width.
			textPaint.setTextSize(this.ratingDialog.dimensions.width/20f);
			RectF likeUsBounds;
			RectF rateUsBounds;
			likeUsBounds = measureAlignedText(textPaint, context.getResources().getString(R.string.LikeUs), 0, 0, 2);
			rateUsBounds = measureAlignedText(textPaint, context.getResources().getString(R.string.RateUs), 0, 0, 2);
			float longest = Math.max(likeUsBounds.right - likeUsBounds.left, rateUsBounds.right - rateUsBounds.left);
			// If the longer line exceeds 64% of the width, the size is scaled by 0.64 width /
			// length: an 800 px line at 54 px on 1080 px becomes 54 * 691.2 / 800 ≈ 46.7 px.
			if (longest > this.ratingDialog.dimensions.width*0.64f) {
				/* Shrinking the text so the longest line fits */
				textPaint.setTextSize(((this.ratingDialog.dimensions.width/20f)/longest)*(this.ratingDialog.dimensions.width*0.64f));
			}
			likeUsBounds = measureAlignedText(textPaint, context.getResources().getString(R.string.LikeUs), Math.round(0.8f*(panelRect.right - panelRect.left)), 0, 2);
			rateUsBounds = measureAlignedText(textPaint, context.getResources().getString(R.string.RateUs), Math.round(0.8f*(panelRect.right - panelRect.left)), 0, 2);
			// The two lines take 1.2 times the first line's height plus the second's; the second
			// baseline is 1.2 first-line heights below the first.
			float blockHeight = (likeUsBounds.bottom - likeUsBounds.top)*1.2f;
			blockHeight = blockHeight + rateUsBounds.bottom - rateUsBounds.top;
			tempCanvas.drawText(context.getResources().getString(R.string.LikeUs), panelRect.left + likeUsBounds.left + 0.1f*(panelRect.right - panelRect.left), panelRect.top + textBounds.bottom + ((this.yesButton.bounds.top - panelRect.top) - blockHeight)/2f, textPaint);
			tempCanvas.drawText(context.getResources().getString(R.string.RateUs), panelRect.left + likeUsBounds.left + 0.1f*(panelRect.right - panelRect.left), panelRect.top + textBounds.bottom + ((this.yesButton.bounds.top - panelRect.top) - blockHeight)/2f + (likeUsBounds.bottom - likeUsBounds.top)*1.2f, textPaint);
			/* Close button of the confirmation layer */
			this.confirmCloseButton.dimensions.width = Math.round(this.ratingDialog.dimensions.width*0.11f);
			// Same corner placement as the level popup's close button.
			this.confirmCloseButton.dimensions.height = this.confirmCloseButton.dimensions.width;
			this.confirmCloseButton.bounds.left = panelRect.right - this.confirmCloseButton.dimensions.width/2 - this.confirmCloseButton.dimensions.width/6;
			this.confirmCloseButton.bounds.right = this.confirmCloseButton.bounds.left + this.confirmCloseButton.dimensions.width;
			this.confirmCloseButton.bounds.top = panelRect.top - this.confirmCloseButton.dimensions.height/2 + this.confirmCloseButton.dimensions.height/6;
			this.confirmCloseButton.bounds.bottom = this.confirmCloseButton.bounds.top + this.confirmCloseButton.dimensions.height;
			this.confirmCloseButton.offsets.offsetX = this.confirmCloseButton.bounds.left;
			this.confirmCloseButton.offsets.offsetY = this.confirmCloseButton.bounds.top;
			textPaint.setTextSize(this.ratingDialog.dimensions.width/20f);
			textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			textPaint.setColor(Color.argb(255, 0, 59, 147));
			textPaint.setStrokeWidth(this.ratingDialog.dimensions.width/100f);
			textPaint.setAntiAlias(true);
			tempCanvas.drawCircle((this.confirmCloseButton.bounds.left + this.confirmCloseButton.bounds.right)/2f, (this.confirmCloseButton.bounds.top + this.confirmCloseButton.bounds.bottom)/2f, this.confirmCloseButton.dimensions.width/2f, textPaint);
			textPaint.setColor(Color.argb(255, 0, 39, 98));
			textPaint.setStyle(Paint.Style.STROKE);
			tempCanvas.drawCircle((this.confirmCloseButton.bounds.left + this.confirmCloseButton.bounds.right)/2f, (this.confirmCloseButton.bounds.top + this.confirmCloseButton.bounds.bottom)/2f, this.confirmCloseButton.dimensions.width/2f, textPaint);
			textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			textPaint.setColor(Color.argb(255, 255, 255, 255));
			textPaint.setStrokeWidth(this.confirmCloseButton.dimensions.width/10f);
			tempCanvas.drawLine((this.confirmCloseButton.bounds.left + this.confirmCloseButton.bounds.right)/2f - this.confirmCloseButton.dimensions.width/4f, (this.confirmCloseButton.bounds.top + this.confirmCloseButton.bounds.bottom)/2f - this.confirmCloseButton.dimensions.height/4f, (this.confirmCloseButton.bounds.left + this.confirmCloseButton.bounds.right)/2f + this.confirmCloseButton.dimensions.width/4f, (this.confirmCloseButton.bounds.top + this.confirmCloseButton.bounds.bottom)/2f + this.confirmCloseButton.dimensions.height/4f, textPaint);
			tempCanvas.drawLine((this.confirmCloseButton.bounds.left + this.confirmCloseButton.bounds.right)/2f + this.confirmCloseButton.dimensions.width/4f, (this.confirmCloseButton.bounds.top + this.confirmCloseButton.bounds.bottom)/2f - this.confirmCloseButton.dimensions.height/4f, (this.confirmCloseButton.bounds.left + this.confirmCloseButton.bounds.right)/2f - this.confirmCloseButton.dimensions.width/4f, (this.confirmCloseButton.bounds.top + this.confirmCloseButton.bounds.bottom)/2f + this.confirmCloseButton.dimensions.height/4f, textPaint);
			// Setting the flag both shows the popup and stops later calls from rebuilding it.
			gameView.ratingDialogShown = true;
		}
	}

	/**
	 * Starts a purchase flow for the given product
	 * @param sku Identifier of the product to buy
	 */
	public void launchPurchase(String sku) {
		try {
			// The result arrives in purchaseListener. activity and billingHelper must be set, the
			// helper through setupBilling; an operation already running is only logged.
			this.billingHelper.launchPurchaseFlow(this.activity, sku, 10001, this.purchaseListener, "Abcdef");
		} catch (IabHelper.IabAsyncInProgressException e) {
			Log.e("In app billing", "Error launching purchase flow. Another async operation in progress.");
		}
	}


    /**
     * Redraws the header, scroll bar and level panels into backBuffer for the current scrollY.
     * height is the base for flipping panel coordinates to the screen. backBuffer, bottomBox.bitmap
     * and the screenLayout bitmaps must be non-null.
     */
    public void drawLevelList(GameView gameView, int width, int height, Context context)
    {
        Paint paint = new Paint();
        RectF rect = new RectF();

        Canvas canvas = new Canvas(backBuffer);
        // Each call starts from the wood background, clearing the previous frame.
        canvas.drawBitmap(bottomBox.bitmap, 0, 0, null);

        //Draw the title bar
        paint.setColor(Color.argb(0xFF, 63, 0, 0));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        // The track is filled in dark red; the same paint fills the triangles and the thumb.
        canvas.drawRect(scrollTrack.bounds, paint);

        //Draw the triangle below the scroll track
        Point a = new Point(
                Math.round((scrollTrack.bounds.left + scrollTrack.bounds.right)/2 - gameView.surfaceInfo.width * 0.025f),
                Math.round(scrollTrack.bounds.bottom));

        Point b = new Point(
                a.x + Math.round(gameView.surfaceInfo.width * (0.050f)),
                a.y);
        // sqrt(0.75) ≈ 0.866 is an equilateral triangle's height per unit of side. The side is 5%
        // of the surface width, so a 1000 px surface gives a side of 50 and an apex about 43 px
        // below the track.
        Point c = new Point(
                Math.round((scrollTrack.bounds.left + scrollTrack.bounds.right)/2),
                (int) Math.round(a.y + (Math.sqrt(0.75) * (b.x - a.x))));

        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        // The fill closes the path from c back to a; the trailing moveTo adds no edge.
        path.moveTo(a.x,a.y);
        path.lineTo(b.x,b.y);
        path.lineTo(c.x,c.y);
        path.moveTo(a.x,a.y);
        canvas.drawPath(path,paint);

        //Do the same for the triangle above the scroll track
        a = new Point(
                Math.round((scrollTrack.bounds.left + scrollTrack.bounds.right)/2 - gameView.surfaceInfo.width * 0.025f),
                Math.round(scrollTrack.bounds.top - 1));
        b = new Point(
                a.x + Math.round(gameView.surfaceInfo.width * (0.050f)),
                a.y);
        // This is the same triangle mirrored upward. a.y starts one pixel above the track's top
        // so the two shapes don't overlap.
        c = new Point(
                Math.round((scrollTrack.bounds.left + scrollTrack.bounds.right)/2),
                (int) Math.round(a.y - (Math.sqrt(0.75) * (b.x - a.x))));

        path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(a.x,a.y);
        path.lineTo(b.x,b.y);
        path.lineTo(c.x,c.y);
        path.moveTo(a.x,a.y);
        canvas.drawPath(path,paint);

        //Do the scroll thumb
        float scroll = scrollY / minScrollY;
        // thumbCentreY is the thumb's vertical centre. At ratio 0 the thumb's bottom meets the
        // track's bottom, and at ratio 1 its top meets the track's top. With a track spanning
        // 0..100 and a thumb 20 high: ratio 0 gives thumbCentreY 90 (thumb 80..100), 0.5 gives 50,
        // and 1 gives 10 (thumb 0..20).
        thumbCentreY = scrollTrack.bounds.bottom - scrollThumb.dimensions.height / 2f
                - scroll * (scrollTrack.dimensions.height - scrollThumb.dimensions.height);

        // The thumb's right edge is 3.75% of the surface width in from the box's right edge, so
        // with a 5% wide thumb its centre lines up with the track's, 6.25% in.
        scrollThumb.bounds.right = (bottomBox.dimensions.width - 1) - gameView.surfaceInfo.width * 0.075f/2;
        scrollThumb.bounds.left = scrollThumb.bounds.right - scrollThumb.dimensions.width;
        scrollThumb.bounds.top = thumbCentreY - scrollThumb.dimensions.height / 2f;
        scrollThumb.bounds.bottom = scrollThumb.bounds.top + scrollThumb.dimensions.height;
        canvas.drawRect(scrollThumb.bounds, paint);

        paint.setColor(Color.argb(0xFF, 131, 58, 25));
        paint.setStyle(Paint.Style.STROKE);
        // The outline is a tenth of the thumb height.
        paint.setStrokeWidth(scrollThumb.dimensions.height /10f);
        canvas.drawRect(scrollThumb.bounds, paint);

        //Now we put the value in the scroll thumb
        paint.setTextSize(gameView.surfaceInfo.height/60f);
        paint.setColor(Color.argb(0xFF, 255, 255, 255));
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // barValue is (-scrollY + height/2) / (-minScrollY + 0.75 height) times levelCount + 1.
        // Example: scrollY -1000, minScrollY -5000, height 1620 and 20 levels give 1810 / 6215 *
        // 21 ≈ 6.1, shown as 6.
        float barValue = (-scrollY + height / 2f) /
                (-minScrollY + height * 0.75f)*(gameView.levelCount+1);

        String text = NumberFormat.getNumberInstance().format(Math.round(barValue));
        RectF textBounds = measureAlignedText(paint, text, Math.round(scrollThumb.bounds.right - scrollThumb.bounds.left), Math.round(scrollThumb.bounds.bottom - scrollThumb.bounds.top), 1);
        canvas.drawText(text, scrollThumb.bounds.left + textBounds.left, scrollThumb.bounds.top + textBounds.bottom, paint);

        //Draw the panel of every level but the last, skipping those outside the back buffer
        int i;
        for (i = 0; i < levels.size()-1; i++)
        {
            // panelRect is y-up, with top numerically above bottom, and maps to the screen as
            // height - y - scrollY. A panel is skipped only when its screen bottom is above the
            // buffer or its screen top is below it. Panels that are partly visible are still
            // drawn.
            if (height - levels.get(i).panelRect.bottom - scrollY < 0)
                continue;
            if (height - levels.get(i).panelRect.top - scrollY > backBuffer.getHeight())
                continue;

            rect.left = levels.get(i).panelRect.left;
            rect.top = height - levels.get(i).panelRect.top - scrollY;
            rect.right = levels.get(i).panelRect.right;
            rect.bottom = height - levels.get(i).panelRect.bottom - scrollY;

            paint.setColor(Color.argb(0xFF, 63, 0, 0));
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            // The corner radius is a twentieth of panelMetrics.width.
            canvas.drawRoundRect(rect, levels.get(i).panelMetrics.width/20, levels.get(i).panelMetrics.width/20, paint);

            // hasThumbnail takes precedence over unlocked, and grayBoard is used when neither is set.
            if (levels.get(i).hasThumbnail)
            {
                // thumbnailRect and the four stars' bars are offsets from the panel's top-left
                // measured downward, so their screen y is the panel's screen top plus the offset.
                canvas.drawBitmap(levels.get(i).thumbnail, levels.get(i).panelRect.left + levels.get(i).thumbnailRect.left,
                        height - (levels.get(i).panelRect.top - levels.get(i).thumbnailRect.top) - scrollY, null);
            }
            else
            {
                if (levels.get(i).unlocked)
                {
                    canvas.drawBitmap(gameView.screenLayout.navyBoard, levels.get(i).panelRect.left + levels.get(i).thumbnailRect.left,
                            height - (levels.get(i).panelRect.top - levels.get(i).thumbnailRect.top) - scrollY, null);
                }
                else
                {
                    canvas.drawBitmap(gameView.screenLayout.grayBoard, levels.get(i).panelRect.left + levels.get(i).thumbnailRect.left,
                            height- (levels.get(i).panelRect.top - levels.get(i).thumbnailRect.top) - scrollY, null);
                }
            }

            //Draw level text
            paint.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
            // Titles are a twelfth of the header width, centred in headerMetrics; the baseline
            // sits textBounds.bottom below the panel's screen top.
            paint.setTextSize(levels.get(i).headerMetrics.width /12f);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            String levelTitle = context.getResources().getString(R.string.level) + " " + String.valueOf(i + 1);
            textBounds = measureAlignedText(paint, levelTitle, levels.get(i).headerMetrics.width, levels.get(i).headerMetrics.height, 1);
            canvas.drawText(levelTitle, levels.get(i).panelRect.left + levels.get(i).headerRect.left + textBounds.left,
                    height - (levels.get(i).panelRect.top - textBounds.bottom) - scrollY, paint);
            String highScore = context.getResources().getString(R.string.HighScore);
            // The label is inset to the right by panelMetrics.width/40, and the value below is
            // inset to the left by the same amount. Both baselines sit textBounds.bottom above
            // the panel's lower edge.
            textBounds = measureAlignedText(paint, highScore, Math.round(levels.get(i).panelRect.right - levels.get(i).panelRect.left), 0, 2);
            canvas.drawText(highScore, levels.get(i).panelRect.left + textBounds.left + levels.get(i).panelMetrics.width /40,
                    height - (levels.get(i).panelRect.bottom + textBounds.bottom) - scrollY, paint);
            // This reads gameView.mapScreen.levels at the same index, so that list needs at least
            // levels.size()-1 entries.
            highScore = NumberFormat.getNumberInstance().format(gameView.mapScreen.levels.get(i).highScore);
            textBounds = measureAlignedText(paint, highScore, Math.round(levels.get(i).panelRect.right - levels.get(i).panelRect.left), 0, 3);
            canvas.drawText(highScore, levels.get(i).panelRect.left + textBounds.left - levels.get(i).panelMetrics.width /40,
                    height - (levels.get(i).panelRect.bottom + textBounds.bottom) - scrollY, paint);

            paint.setStyle(Paint.Style.STROKE);

            // Each speed box is placed from its bar's offsets from the panel's top-left, measured
            // downward, and drawn as an outline.
            rect.left = levels.get(i).panelRect.left + levels.get(i).lentBar.left;
            rect.top = height - (levels.get(i).panelRect.top - levels.get(i).lentBar.top) - scrollY;
            rect.right = levels.get(i).panelRect.left + levels.get(i).lentBar.right;
            rect.bottom = height - (levels.get(i).panelRect.top - levels.get(i).lentBar.bottom) - scrollY;
            paint.setAntiAlias(true);
            // The outline is a thirtieth of the box's height, and its corner radius is a sixtieth
            // of panelMetrics.height.
            paint.setStrokeWidth((rect.bottom - rect.top)/30);
            canvas.drawRoundRect(rect, levels.get(i).panelMetrics.height/60f, levels.get(i).panelMetrics.height/60f, paint);

            //Draw the Lent markers
            if (levels.get(i).stars[0][0])
            {
                // Each box has six slots in three groups, chosen by stars columns 0, 1 and 2
                // (one, two and three slots). With spacing s and marker width w, the slot lefts
                // are s, 2s+w, 2.333s+2w, 3.333s+3w, 3.666s+4w and 4s+5w. That gives a gap of s
                // between groups and s/3 inside a group. For s = 12 and w = 20 the lefts are 12,
                // 44, 68, 100, 124 and 148. True draws marker and false draws redDot. Every
                // stars row read here needs at least three columns, and rows 0 to 3 are read.
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + gameView.screenLayout.markerSpacing, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            else
            {
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + gameView.screenLayout.markerSpacing, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            if (levels.get(i).stars[0][1])
            {
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 2*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth(), rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 2.333f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*2, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            else
            {
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 2*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth(), rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 2.333f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*2, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            if (levels.get(i).stars[0][2])
            {
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 3.333f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*3, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 3.666f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*4, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 4*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*5, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            else
            {
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 3.333f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*3, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 3.666f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*4, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 4*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*5, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }

            // All four captions share lentBarMetrics.height for their available height, while their
            // widths come from lentBarMetrics, moyenBarMetrics, rapideBarMetrics and
            // delirantBarMetrics respectively.
            paint.setTextSize(levels.get(i).lentBarMetrics.height/3f);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(1);
            String infoTitle = context.getResources().getString(R.string.Lent);
            textBounds = gameView.screenLayout.measureText(paint, infoTitle, levels.get(i).lentBarMetrics.width,
                    Math.round((levels.get(i).lentBarMetrics.height-gameView.screenLayout.marker.getWidth()-gameView.screenLayout.markerSpacing/2f)), 1);
            // The height passed for the caption is the bar height less one marker width and half a
            // spacing.
            canvas.drawText(infoTitle, rect.left + textBounds.left, rect.top + textBounds.bottom, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth((rect.bottom - rect.top)/30);
            rect.left = levels.get(i).panelRect.left + levels.get(i).moyenBar.left;
            rect.top = height - (levels.get(i).panelRect.top - levels.get(i).moyenBar.top)  - scrollY;
            rect.right = levels.get(i).panelRect.left + levels.get(i).moyenBar.right;
            rect.bottom = height - (levels.get(i).panelRect.top - levels.get(i).moyenBar.bottom) - scrollY;
            canvas.drawRoundRect(rect, levels.get(i).panelMetrics.height/60f, levels.get(i).panelMetrics.height/60f, paint);
            if (levels.get(i).stars[1][0])
            {
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + gameView.screenLayout.markerSpacing, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            else
            {
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + gameView.screenLayout.markerSpacing, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            if (levels.get(i).stars[1][1])
            {
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 2*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth(), rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 2.333f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*2, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            else
            {
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 2*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth(), rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 2.333f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*2, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            if (levels.get(i).stars[1][2])
            {
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 3.333f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*3, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 3.666f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*4, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 4*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*5, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            else
            {
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 3.333f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*3, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 3.666f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*4, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 4*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*5, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }

            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(1);
            infoTitle = context.getResources().getString(R.string.Moyen);
            textBounds = gameView.screenLayout.measureText(paint, infoTitle, levels.get(i).moyenBarMetrics.width,
                    Math.round((levels.get(i).lentBarMetrics.height-gameView.screenLayout.marker.getWidth()-gameView.screenLayout.markerSpacing/2f)), 1);
            canvas.drawText(infoTitle, rect.left + textBounds.left, rect.top + textBounds.bottom, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth((rect.bottom - rect.top)/30);
            rect.left = levels.get(i).panelRect.left + levels.get(i).rapideBar.left;
            rect.top = height - (levels.get(i).panelRect.top - levels.get(i).rapideBar.top)  - scrollY;
            rect.right = levels.get(i).panelRect.left + levels.get(i).rapideBar.right;
            rect.bottom = height - (levels.get(i).panelRect.top - levels.get(i).rapideBar.bottom) - scrollY;
            canvas.drawRoundRect(rect, levels.get(i).panelMetrics.height/60f, levels.get(i).panelMetrics.height/60f, paint);
            if (levels.get(i).stars[2][0])
            {
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + gameView.screenLayout.markerSpacing, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            else
            {
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + gameView.screenLayout.markerSpacing, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            if (levels.get(i).stars[2][1])
            {
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 2*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth(), rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 2.333f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*2, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            else
            {
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 2*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth(), rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 2.333f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*2, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            if (levels.get(i).stars[2][2])
            {
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 3.333f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*3, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 3.666f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*4, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 4*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*5, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            else
            {
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 3.333f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*3, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 3.666f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*4, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 4*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*5, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }

            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(1);
            infoTitle = context.getResources().getString(R.string.Rapide);
            textBounds = gameView.screenLayout.measureText(paint, infoTitle, levels.get(i).rapideBarMetrics.width,
                    Math.round((levels.get(i).lentBarMetrics.height-gameView.screenLayout.marker.getWidth()-gameView.screenLayout.markerSpacing/2f)), 1);
            canvas.drawText(infoTitle, rect.left + textBounds.left, rect.top + textBounds.bottom, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth((rect.bottom - rect.top)/30);
            rect.left = levels.get(i).panelRect.left + levels.get(i).delirantBar.left;
            rect.top = height - (levels.get(i).panelRect.top - levels.get(i).delirantBar.top)  - scrollY;
            rect.right = levels.get(i).panelRect.left + levels.get(i).delirantBar.right;
            rect.bottom = height - (levels.get(i).panelRect.top - levels.get(i).delirantBar.bottom) - scrollY;
            canvas.drawRoundRect(rect, levels.get(i).panelMetrics.height/60f, levels.get(i).panelMetrics.height/60f, paint);
            if (levels.get(i).stars[3][0])
            {
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + gameView.screenLayout.markerSpacing, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            else
            {
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + gameView.screenLayout.markerSpacing, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            if (levels.get(i).stars[3][1])
            {
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 2*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth(), rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 2.333f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*2, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            else
            {
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 2*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth(), rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 2.333f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*2, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            if (levels.get(i).stars[3][2])
            {
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 3.333f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*3, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 3.666f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*4, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 4*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*5, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            else
            {
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 3.333f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*3, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 3.666f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*4, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 4*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*5, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }

            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(1);
            infoTitle = context.getResources().getString(R.string.Delirant);
            textBounds = gameView.screenLayout.measureText(paint, infoTitle, levels.get(i).delirantBarMetrics.width,
                    Math.round((levels.get(i).lentBarMetrics.height-gameView.screenLayout.marker.getWidth()-gameView.screenLayout.markerSpacing/2f)), 1);
            canvas.drawText(infoTitle, rect.left + textBounds.left, rect.top + textBounds.bottom, paint);
        }

        //The last entry only shows its title and a notice, and only when it lies inside the back buffer
        if (height - levels.get(levels.size()-1).panelRect.bottom - scrollY < 0)
            return;
        if (height - levels.get(levels.size()-1).panelRect.top - scrollY > backBuffer.getHeight())
            return;

        rect.left = levels.get(levels.size()-1).panelRect.left;
        rect.top = height - levels.get(levels.size()-1).panelRect.top - scrollY;
        rect.right = levels.get(levels.size()-1).panelRect.right;
        rect.bottom = height - levels.get(levels.size()-1).panelRect.bottom - scrollY;

        paint.setColor(Color.argb(0xFF, 63, 0, 0));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The last entry has no thumbnail, high scores or markers.
        canvas.drawRoundRect(rect, levels.get(levels.size()-1).panelMetrics.width/20, levels.get(levels.size()-1).panelMetrics.width/20, paint);

        //Draw level text
        paint.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
        paint.setTextSize(levels.get(levels.size()-1).headerMetrics.width /12f);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // After the loop i equals levels.size() - 1, so the title reads levels.size(), the last
        // entry's 1-based number.
        String levelTitle = context.getResources().getString(R.string.level) + " " + String.valueOf(i + 1);
        textBounds = measureAlignedText(paint, levelTitle, levels.get(levels.size()-1).headerMetrics.width, levels.get(levels.size()-1).headerMetrics.height, 1);
        canvas.drawText(levelTitle, levels.get(levels.size()-1).panelRect.left + levels.get(levels.size()-1).headerRect.left + textBounds.left,
                height - (levels.get(levels.size()-1).panelRect.top - textBounds.bottom) - scrollY, paint);

        String comingSoon = context.getResources().getString(R.string.bientot);
        // The notice is fitted to the height left below the title area and is placed
        // headerMetrics.height below the panel's top.
        textBounds = measureAlignedText(paint, comingSoon, levels.get(levels.size()-1).headerMetrics.width, levels.get(levels.size()-1).panelMetrics.height - levels.get(levels.size()-1).headerMetrics.height, 1);
        canvas.drawText(comingSoon, levels.get(levels.size()-1).panelRect.left + levels.get(levels.size()-1).headerRect.left + textBounds.left,
                height - (levels.get(levels.size()-1).panelRect.top - levels.get(levels.size()-1).headerMetrics.height - textBounds.bottom) - scrollY, paint);
    }


    public void loadPrices(Inventory inventory, Context context) {
        // For each pack, a found entry sets its price string and makes it buyable. If getting the
        // details or the price throws NullPointerException, the pack shows R.string.Unavailable
        // and is greyed. The six ids must match setupBilling's list.
        try {
            tenCoinsPrice = inventory.getSkuDetails("dix_pieces").getPrice();
            tenCoinsAvailable = true;
        } catch (NullPointerException e) {
            tenCoinsPrice = context.getResources().getString(R.string.Unavailable);
            tenCoinsAvailable = false;
        }
        try {
            twentyFiveCoinsPrice = inventory.getSkuDetails("twenty_five_coins").getPrice();
            twentyFiveCoinsAvailable = true;
        } catch (NullPointerException e) {
            twentyFiveCoinsPrice = context.getResources().getString(R.string.Unavailable);
            twentyFiveCoinsAvailable = false;
        }
        try {
            sixtyCoinsPrice = inventory.getSkuDetails("soixante_pieces").getPrice();
            sixtyCoinsAvailable = true;
        } catch (NullPointerException e) {
            sixtyCoinsPrice = context.getResources().getString(R.string.Unavailable);
            sixtyCoinsAvailable = false;
        }
        try {
            hundredFiftyCoinsPrice = inventory.getSkuDetails("cent_cinquante_pieces").getPrice();
            hundredFiftyCoinsAvailable = true;
        } catch (NullPointerException e) {
            hundredFiftyCoinsPrice = context.getResources().getString(R.string.Unavailable);
            hundredFiftyCoinsAvailable = false;
        }
        try {
            twoHundredCoinsPrice = inventory.getSkuDetails("deux_cents_pieces").getPrice();
            twoHundredCoinsAvailable = true;
        } catch (NullPointerException e) {
            twoHundredCoinsPrice = context.getResources().getString(R.string.Unavailable);
            twoHundredCoinsAvailable = false;
        }
        try {
            fiveHundredCoinsPrice = inventory.getSkuDetails("cinq_cent_pieces").getPrice();
            fiveHundredCoinsAvailable = true;
        } catch (NullPointerException e) {
            fiveHundredCoinsPrice = context.getResources().getString(R.string.Unavailable);
            fiveHundredCoinsAvailable = false;
        }
    }

    public void initMap(GameView gameView) {
        int thumbnailIndex = 0;
        int highestScored = 0;
        mapTabSelected = true;
        rankingTabSelected = false;
        friendsTabSelected = false;
        // levelCount + 1 entries are made; the extra last one is the list's final panel. Each
        // starts locked, with no score, no stars and a 1x1 placeholder thumbnail.
        for (int i = 0; i < gameView.levelCount + 1; i++) {
            HudLayout level = new HudLayout();
            level.number = i + 1;
            level.highScore = 0;
            level.unlocked = false;
            level.hasThumbnail = false;
            for (int row = 0; row < 4; row++) {
                for (int column = 0; column < 3; column++) {
                    level.stars[row][column] = false;
                }
            }
            level.thumbnail = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            levels.add(level);
        }
        // When neither the main nor the backup progress loads, lives and coins start at 10 and
        // diamonds at 0, and the defaults are saved at once.
        if (!loadProgression(gameView) && !loadProgressionBackup(gameView)) {
            lives.count = 10;
            diamonds.count = 0;
            coins.count = 10;
            lastRegenTime = 0;
            autoAdEnabled = true;
            saveProgression(gameView);
        }
        // A save without an identifier gets 20 random characters, saved at once.
        if (playerId.equals("")) {
            appendRandomCode();
            saveProgression(gameView);
        }
        // Coins from a consumption that finished before the map was built are credited here, as in
        // drawFrame.
        if (hasPendingCoins) {
            coins.count += coinReward;
            Log.e("In app billing", String.valueOf(coinReward));
            coinReward = 0;
            hasPendingCoins = false;
            purchaseDone = true;
        }
        // The first level is playable whatever the save says.
        levels.get(0).unlocked = true;
        // A stored play time later than now means the clock is behind it, so the ad timer, the
        // boost and the lives count are reset.
        if (lastPlayedTime > System.currentTimeMillis()) {
            adExpiryTime = 0;
            boostActive = false;
            lives.count = 0;
        }
        // A level is unlocked once any goal of the previous unlocked level is completed
        for (int i = 1; i < gameView.levelCount; i++) {
            // The single pass runs upward, so a level unlocked at i - 1 can unlock i in the same
            // pass if it has stars. The extra last entry is never unlocked here.
            if ((!levels.get(i).unlocked) & levels.get(i - 1).unlocked) {
                for (int row = 0; row < 4; row++) {
                    for (int column = 0; column < 3; column++) {
                        if (levels.get(i - 1).stars[row][column]) {
                            levels.get(i).unlocked = true;
                        }
                    }
                }
            }
        }
        // Saved thumbnails are files bitmapN.png in the files directory, N being the 0-based
        // index, scaled to a quarter of the surface each way. A flagged level whose file is
        // missing shows navyBoard instead.
        while (thumbnailIndex < gameView.levelCount) {
            if (levels.get(thumbnailIndex).hasThumbnail) {
                if (new File(gameView.getContext().getFilesDir() + File.separator + "bitmap" + String.valueOf(thumbnailIndex) + ".png").exists()) {
                    levels.get(thumbnailIndex).thumbnail = BitmapFactory.decodeFile(gameView.getContext().getFilesDir() + File.separator + "bitmap" + String.valueOf(thumbnailIndex) + ".png");
                    levels.get(thumbnailIndex).thumbnail = Bitmap.createScaledBitmap(levels.get(thumbnailIndex).thumbnail, gameView.surfaceInfo.width / 4, gameView.surfaceInfo.height / 4, true);
                } else {
                    levels.get(thumbnailIndex).thumbnail = gameView.screenLayout.navyBoard;
                }
            }
            thumbnailIndex++;
        }
        // layout is called for every entry, including the last, with its index.
        for (int i = 0; i < gameView.levelCount + 1; i++) {
            levels.get(i).layout(backBuffer, gameView, i);
        }
        // highestScored ends as the highest level with a positive score, or 0 when no level has
        // one.
        for (int i = 0; i < gameView.levelCount + 1; i++) {
            if (levels.get(i).highScore > 0) {
                highestScored = i;
            }
        }
        // Header, tab bar and footer must be built in this order: the tab bar starts under
        // countersStrip and the footer under the tab bar. backBuffer is then sized from the
        // footer's box.
        buildHeader(gameView);
        buildTabBar(gameView);
        buildFooter(gameView);
        backBuffer = Bitmap.createBitmap(bottomBox.dimensions.width, bottomBox.dimensions.height, Bitmap.Config.ARGB_8888);
        // Centres the highest scored panel: its screen bottom becomes height/2 + panel height/2
        // and its top height/2 - panel height/2. The offset is then clamped to [minScrollY, 0].
        scrollY = ((-levels.get(highestScored).panelRect.bottom) + (bottomBox.dimensions.height / 2.0f)) - (levels.get(highestScored).panelMetrics.height / 2.0f);
        scrollY = Math.min(scrollY, 0.0f);
        scrollY = Math.max(scrollY, minScrollY);
        nextScrollY = scrollY;
        // The list is drawn once now, so backBuffer holds a frame before mapBuilt is set.
        drawLevelList(gameView, bottomBox.dimensions.width, bottomBox.dimensions.height, gameView.getContext());
        gameView.mapBuilt = true;
    }

}
