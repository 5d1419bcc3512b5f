package com.zaltatia.a_maze_ing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import org.xmlpull.v1.XmlSerializer;

//contient les données du jeu et permet la sauvegarde de progression
public class MazeGame
{
	/**
	 * Non-static inner class, so each instance holds a reference to the MazeGame that created it
	 * and cannot be built without one.
	 */
	public class Size
	{
		public float width;
		public float height;
	}

	/**
	 * Non-static inner class like Size, tied to its enclosing MazeGame.
	 */
	public class Layout
	{
		public float x;
		public float y;
		public int index;

	}

	public Bitmap backBuffer;


	public LayoutBox boardLayer = new LayoutBox();


	public LayoutBox bitmaps = new LayoutBox();
	public LayoutBox backButton = new LayoutBox();
	public LayoutBox buttonFour = new LayoutBox();
	public LayoutBox bottomBox = new LayoutBox();
	public LayoutBox boardSlots = new LayoutBox();


	public String statusText = "";
	public Layout buttonTwoOffset = new Layout();


	public Label coinSlot = new Label();
	public Label coins = new Label();
	public boolean dirty;

	public boolean boostActive = false;

	/**
	 * Wall-clock milliseconds, compared with Calendar.getInstance().getTimeInMillis(). Once this
	 * time is in the past, the difference is negative and every boost time check passes, so only
	 * the coin counts decide.
	 */
	public long adExpiryTime;

	public LayoutBox adsBox = new LayoutBox();
	public LayoutBox autoAdsBox = new LayoutBox();

	public LayoutBox  buyTenCoinsButton = new LayoutBox();

	public LayoutBox boostTwentyMinButton = new LayoutBox();
	public LayoutBox boostOneHourButton = new LayoutBox();
	public LayoutBox boostThreeHourButton = new LayoutBox();
	public LayoutBox boostEightHourButton = new LayoutBox();
	public LayoutBox  boostOneDayButton = new LayoutBox();

	public boolean adsAvailable;


	public boolean adLoaded = false;
	public boolean autoAdEnabled = false;

	public boolean levelComplete = false;
	public int currentLevel = 0;

	public float unitSize;

	public Bitmap adIcon;
	public Bitmap infinityIcon;
	public Bitmap clockIcon;


	public void drawAdsPanel(GameView _screen
		,Context _context)
	{
		// Nothing is drawn, and backBuffer is left as it was, unless _screen.soundOn is set.
		if( _screen.soundOn)
		{
			String text1;
			RectF textBounds;
			Paint solidPaint = new Paint();
			Paint wirePaint = new Paint();
			Paint textPaint = new Paint();

			// All boxes are drawn in GameView.screenLayout coordinates, and that bitmap is copied
			// onto backBuffer at bottomBox's top-left corner at the end. Canvas(Bitmap) requires
			// the bitmap to be mutable.
			Canvas canvas = new Canvas(GameView.screenLayout);
			solidPaint.setAntiAlias(true);

			// Stroke is 1/200 and corner radius 1/20 of the box width, so a 400 px wide box gets a
			// 2 px outline and 20 px corners.
			solidPaint.setStrokeWidth(adsBox.dimensions.width/200.0f);
			solidPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			wirePaint.setAntiAlias(true);
			wirePaint.setStrokeWidth(adsBox.dimensions.width/200.0f);
			wirePaint.setStyle(Paint.Style.STROKE);

			// Blue marks an enabled box and grey a disabled one. The ad box is enabled only while
			// coinSlot.count is below 98, no boost is active and an ad has loaded. The
			// non-short-circuit & evaluates all three operands.
			if( ((coinSlot.count < 98) & (boostActive == false) & adLoaded)  )
			{
				solidPaint.setColor( Color.argb( 255, 0, 79, 196));
				wirePaint.setColor( Color.argb( 255, 0, 39, 98));
			}
			else
			{
				solidPaint.setColor( Color.argb( 255, 127, 127, 127));
				wirePaint.setColor( Color.argb( 255, 63, 63, 63));
			}
			canvas.drawRoundRect(adsBox.bounds, adsBox.dimensions.width / 20.0f, adsBox.dimensions.width / 20.0f, solidPaint);


			// Each box resets the outline width from its own width, since boxes may differ in
			// size.
			wirePaint.setStrokeWidth(adsBox.dimensions.width / 200.0f);
			canvas.drawRoundRect(adsBox.bounds, adsBox.dimensions.width / 20.0f, adsBox.dimensions.width / 20.0f, wirePaint);

			// autoAdsBox is always drawn in the enabled colours, whatever autoAdEnabled holds.
			solidPaint.setColor(Color.argb(255, 0, 79, 196));
			wirePaint.setColor(Color.argb(255, 0, 39, 98));
			canvas.drawRoundRect(autoAdsBox.bounds, autoAdsBox.dimensions.width / 20.0f, autoAdsBox.dimensions.width / 20.0f, solidPaint);
			wirePaint.setStrokeWidth(autoAdsBox.dimensions.width / 200.0f);
			canvas.drawRoundRect(autoAdsBox.bounds, autoAdsBox.dimensions.width / 20.0f, autoAdsBox.dimensions.width / 20.0f, wirePaint);


			// Enabled only while coinSlot.count is below 90, coins.count is at least 1 and no
			// boost is active.
			if (((coinSlot.count < 90) & (coins.count > 0)) & (boostActive == false))
			{
				solidPaint.setColor(Color.argb(255, 0, 79, 196));
				wirePaint.setColor(Color.argb(255, 0, 39, 98));
			}
			else
			{
				solidPaint.setColor(Color.argb(255, 127, 127, 127));
				wirePaint.setColor(Color.argb(255, 63, 63, 63));
			}
			canvas.drawRoundRect(buyTenCoinsButton.bounds, buyTenCoinsButton.dimensions.width / 20.0f, buyTenCoinsButton.dimensions.width / 20.0f, solidPaint);
			wirePaint.setStrokeWidth(buyTenCoinsButton.dimensions.width / 200.0f);
			canvas.drawRoundRect(buyTenCoinsButton.bounds, buyTenCoinsButton.dimensions.width / 20.0f, buyTenCoinsButton.dimensions.width / 20.0f, wirePaint);

			// each boost is only offered while the remaining time plus the boost stays within 48 hours
			if (((coins.count > 1) & (adExpiryTime - Calendar.getInstance().getTimeInMillis() < 171600000L))
				)
			{
				solidPaint.setColor(Color.argb(255, 0, 79, 196));
				wirePaint.setColor(Color.argb(255, 0, 39, 98));
			}
			else
			{
				solidPaint.setColor(Color.argb(255, 127, 127, 127));
				wirePaint.setColor(Color.argb(255, 63, 63, 63));
			}
			canvas.drawRoundRect(boostTwentyMinButton.bounds, boostTwentyMinButton.dimensions.width / 20.0f, boostTwentyMinButton.dimensions.width / 20.0f, solidPaint);
			wirePaint.setStrokeWidth(boostTwentyMinButton.dimensions.width / 200.0f);
			canvas.drawRoundRect(boostTwentyMinButton.bounds, boostTwentyMinButton.dimensions.width / 20.0f, boostTwentyMinButton.dimensions.width / 20.0f, wirePaint);

			// 169200000 ms is 47 h, or 48 h less one hour, and at least 5 coins are needed.
			if (((coins.count > 4) & (adExpiryTime - Calendar.getInstance().getTimeInMillis() < 169200000L))
				)
			{
				solidPaint.setColor(Color.argb(255, 0, 79, 196));
				wirePaint.setColor(Color.argb(255, 0, 39, 98));
			}
			else
			{
				solidPaint.setColor(Color.argb(255, 127, 127, 127));
				wirePaint.setColor(Color.argb(255, 63, 63, 63));
			}
			canvas.drawRoundRect(boostOneHourButton.bounds, boostOneHourButton.dimensions.width / 20.0f, boostOneHourButton.dimensions.width / 20.0f, solidPaint);
			wirePaint.setStrokeWidth(boostOneHourButton.dimensions.width / 200.0f);
			canvas.drawRoundRect(boostOneHourButton.bounds, boostOneHourButton.dimensions.width / 20.0f, boostOneHourButton.dimensions.width / 20.0f, wirePaint);

			// 162000000 ms is 45 h, or 48 h less three hours, and at least 10 coins are needed.
			if (((coins.count > 9) & (adExpiryTime - Calendar.getInstance().getTimeInMillis() < 162000000L))
				)
			{
				solidPaint.setColor(Color.argb(255, 0, 79, 196));
				wirePaint.setColor(Color.argb(255, 0, 39, 98));
			}
			else
			{
				solidPaint.setColor(Color.argb(255, 127, 127, 127));
				wirePaint.setColor(Color.argb(255, 63, 63, 63));
			}
			canvas.drawRoundRect(boostThreeHourButton.bounds, boostThreeHourButton.dimensions.width / 20.0f, boostThreeHourButton.dimensions.width / 20.0f, solidPaint);
			wirePaint.setStrokeWidth(boostThreeHourButton.dimensions.width / 200.0f);
			canvas.drawRoundRect(boostThreeHourButton.bounds, boostThreeHourButton.dimensions.width / 20.0f, boostThreeHourButton.dimensions.width / 20.0f, wirePaint);

			// 144000000 ms is 40 h, or 48 h less eight hours, and at least 25 coins are needed.
			if (((coins.count > 24) & (adExpiryTime - Calendar.getInstance().getTimeInMillis() < 144000000L))
				)
			{
				solidPaint.setColor(Color.argb(255, 0, 79, 196));
				wirePaint.setColor(Color.argb(255, 0, 39, 98));
			}
			else
			{
				solidPaint.setColor(Color.argb(255, 127, 127, 127));
				wirePaint.setColor(Color.argb(255, 63, 63, 63));
			}
			canvas.drawRoundRect(boostEightHourButton.bounds, boostEightHourButton.dimensions.width / 20.0f, boostEightHourButton.dimensions.width / 20.0f, solidPaint);
			wirePaint.setStrokeWidth(boostEightHourButton.dimensions.width / 200.0f);
			canvas.drawRoundRect(boostEightHourButton.bounds, boostEightHourButton.dimensions.width / 20.0f, boostEightHourButton.dimensions.width / 20.0f, wirePaint);

			// 86400000 ms is 24 h, or 48 h less a full day.
			if (((coins.count > 59) & (adExpiryTime - Calendar.getInstance().getTimeInMillis() < 86400000L))
				)
			{
				solidPaint.setColor(Color.argb(255, 0, 79, 196));
				wirePaint.setColor(Color.argb(255, 0, 39, 98));
			}
			else
			{
				solidPaint.setColor(Color.argb(255, 127, 127, 127));
				wirePaint.setColor(Color.argb(255, 63, 63, 63));
			}
			canvas.drawRoundRect(boostOneDayButton.bounds, boostOneDayButton.dimensions.width / 20.0f, boostOneDayButton.dimensions.width / 20.0f, solidPaint);
			wirePaint.setStrokeWidth(boostOneDayButton.dimensions.width / 200.0f);
			canvas.drawRoundRect(boostOneDayButton.bounds, boostOneDayButton.dimensions.width / 20.0f, boostOneDayButton.dimensions.width / 20.0f, wirePaint);

			float textSize = bottomBox.dimensions.width / 30.0f;

			textPaint.setStrokeWidth(1);
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(textSize);
			float scale = textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top;
			// Font metrics grow in proportion to text size, so the width/30 starting size cancels
			// out and only the font's line-height ratio remains. One text line ends up 0.8 of
			// bottomBox height / 26.5. Example: height 1060 and a line height equal to the text
			// size give 0.8 * 1060 / 26.5 = 32.
			scale = textSize / (scale * 26.5f);
			textSize = 0.8f * bottomBox.dimensions.height * scale;
			textPaint.setTextSize(textSize);
			// This rounded ascent-to-descent height of one line is the padding unit for the rest
			// of the panel. Halving it uses integer division, so 25 gives 12.
			int baseTextSize = Math.round(textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent);
			if( adLoaded )
			{
				text1 = _context.getResources().getString(R.string.adverts);
			}
			else
			{
				text1 = _context.getResources().getString(R.string.Unavailable);
			}
			// drawText takes the baseline as y, so textBounds.bottom serves as the baseline. Left
			// labels get an extra half-line indent.
			textBounds = measureAlignedText( textPaint, text1, adsBox.dimensions.width, adsBox.dimensions.height, 2);
			textPaint.setColor(Color.argb(255, 255, 255, 255));
			canvas.drawText(text1
				, adsBox.bounds.left + textBounds.left + baseTextSize/2, adsBox.bounds.top + textBounds.bottom
				, textPaint);
			// Icons sit 0.5 baseTextSize in from the right edge and 0.6 baseTextSize below the
			// top.
			canvas.drawBitmap(adIcon, adsBox.bounds.right - adIcon.getWidth() - baseTextSize*0.5f, adsBox.bounds.top + 1.2f*baseTextSize/2.0f, null);

			text1 = "2";
			// The width passed stops short of the icon plus 0.75 baseTextSize of padding. This
			// keeps the label left of the adIcon, which sits 0.5 baseTextSize from the right edge.
			textBounds = measureAlignedText( textPaint, text1, adsBox.dimensions.width - Math.round(baseTextSize*0.75f) - adIcon.getWidth(), adsBox.dimensions.height, 3);
			canvas.drawText(text1
				, adsBox.bounds.left + textBounds.left, adsBox.bounds.top + textBounds.bottom
				, textPaint);

			text1 = _context.getResources().getString(R.string.AutoAds);
			textBounds = measureAlignedText( textPaint, text1, autoAdsBox.dimensions.width, autoAdsBox.dimensions.height, 2);
			textPaint.setColor(Color.argb(255, 255, 255, 255));
			canvas.drawText(text1
				, autoAdsBox.bounds.left + textBounds.left + baseTextSize/2, autoAdsBox.bounds.top + textBounds.bottom
				, textPaint);
			if( autoAdEnabled )
			{
				text1 = "on";
			}
			else
			{
				text1 = "off";
			}
			textBounds = measureAlignedText( textPaint, text1, autoAdsBox.dimensions.width, autoAdsBox.dimensions.height, 3);
			canvas.drawText(text1
				, autoAdsBox.bounds.left + textBounds.left-baseTextSize*0.5f, autoAdsBox.bounds.top + textBounds.bottom
				, textPaint);


// BuyIt
			text1 = "1";
			textBounds = measureAlignedText( textPaint, text1, buyTenCoinsButton.dimensions.width, buyTenCoinsButton.dimensions.height, 2);
			textPaint.setColor(Color.argb(255, 255, 255, 255));
			canvas.drawText(text1
				, buyTenCoinsButton.bounds.left + textBounds.left + baseTextSize / 2, buyTenCoinsButton.bounds.top + textBounds.bottom
				, textPaint);
			canvas.drawBitmap(infinityIcon, buyTenCoinsButton.bounds.left + textBounds.right + Math.round(baseTextSize*1f), buyTenCoinsButton.bounds.top + 1.2f*baseTextSize/2.0f, null);

			// These offsets reuse the bounds measured for "1" above, because each button's own
			// left label is only measured further down. Buttons whose left label has two digits
			// get a gap of 1.5 baseTextSize instead of 1.
			canvas.drawBitmap(infinityIcon, boostTwentyMinButton.bounds.left + textBounds.right + Math.round(baseTextSize*1f), boostTwentyMinButton.bounds.top + 1.2f*baseTextSize/2.0f, null);
			canvas.drawBitmap(infinityIcon, boostOneHourButton.bounds.left + textBounds.right + Math.round(baseTextSize*1f), boostOneHourButton.bounds.top + 1.2f*baseTextSize/2.0f, null);
			canvas.drawBitmap(infinityIcon, boostThreeHourButton.bounds.left + textBounds.right + Math.round(baseTextSize*1.5f), boostThreeHourButton.bounds.top + 1.2f*baseTextSize/2.0f, null);
			canvas.drawBitmap(infinityIcon, boostEightHourButton.bounds.left + textBounds.right + Math.round(baseTextSize*1.5f), boostEightHourButton.bounds.top + 1.2f*baseTextSize/2.0f, null);
			canvas.drawBitmap(infinityIcon, boostOneDayButton.bounds.left + textBounds.right + Math.round(baseTextSize*1.5f), boostOneDayButton.bounds.top + 1.2f*baseTextSize/2.0f, null);


			canvas.drawBitmap(adIcon, buyTenCoinsButton.bounds.right - adIcon.getWidth() - baseTextSize*0.5f, buyTenCoinsButton.bounds.top + 1.2f*baseTextSize/2.0f, null);
			text1 = "10";
			textBounds = measureAlignedText( textPaint, text1, buyTenCoinsButton.dimensions.width - Math.round(baseTextSize * 0.75f) - adIcon.getWidth(), buyTenCoinsButton.dimensions.height, 3);
			canvas.drawText(text1
				, buyTenCoinsButton.bounds.left + textBounds.left, buyTenCoinsButton.bounds.top + textBounds.bottom
				, textPaint);


			text1 = "2";
			textBounds = measureAlignedText( textPaint, text1, boostTwentyMinButton.dimensions.width, boostTwentyMinButton.dimensions.height, 2);
			textPaint.setColor(Color.argb(255, 255, 255, 255));
			canvas.drawText(text1
				, boostTwentyMinButton.bounds.left + textBounds.left + baseTextSize / 2, boostTwentyMinButton.bounds.top + textBounds.bottom
				, textPaint);
			canvas.drawBitmap(adIcon, boostTwentyMinButton.bounds.right - adIcon.getWidth() - baseTextSize*0.5f, boostTwentyMinButton.bounds.top + 1.2f*baseTextSize/2.0f, null);
			// The clock sits 0.25 baseTextSize left of the adIcon (0.75 minus the icon's 0.5) and
			// is centred on its height. With a 48 px adIcon and a 32 px clock it sits 8 px lower.
			canvas.drawBitmap(clockIcon,
				boostTwentyMinButton.bounds.right - adIcon.getWidth() -clockIcon.getWidth() - baseTextSize*0.75f,
				boostTwentyMinButton.bounds.top + 1.2f*baseTextSize/2.0f + (adIcon.getHeight() - clockIcon.getHeight()) / 2, null);

			text1 = "20 min";
			// The width excludes both icons and 1.25 baseTextSize of padding, so the time label
			// ends before the clock.
			textBounds = measureAlignedText( textPaint, text1, boostTwentyMinButton.dimensions.width - Math.round(baseTextSize * 1.25f) - adIcon.getWidth() - clockIcon.getWidth(), boostTwentyMinButton.dimensions.height, 3);
			canvas.drawText(text1
				, boostTwentyMinButton.bounds.left + textBounds.left, boostTwentyMinButton.bounds.top + textBounds.bottom
				, textPaint);


			text1 = "5";
			textBounds = measureAlignedText( textPaint, text1, boostOneHourButton.dimensions.width, boostOneHourButton.dimensions.height, 2);
			textPaint.setColor(Color.argb(255, 255, 255, 255));
			canvas.drawText(text1
				, boostOneHourButton.bounds.left + textBounds.left + baseTextSize / 2, boostOneHourButton.bounds.top + textBounds.bottom
				, textPaint);
			canvas.drawBitmap(adIcon, boostOneHourButton.bounds.right - adIcon.getWidth() - baseTextSize*0.5f, boostOneHourButton.bounds.top + 1.2f*baseTextSize/2.0f, null);
			canvas.drawBitmap(clockIcon,
				boostOneHourButton.bounds.right - adIcon.getWidth() -clockIcon.getWidth() - baseTextSize*0.75f,
				boostOneHourButton.bounds.top + 1.2f*baseTextSize/2.0f + (adIcon.getHeight() - clockIcon.getHeight()) / 2, null);

			text1 = "60 min";
			textBounds = measureAlignedText( textPaint, text1, boostOneHourButton.dimensions.width - Math.round(baseTextSize * 1.25f) - adIcon.getWidth() - clockIcon.getWidth(), boostOneHourButton.dimensions.height, 3);
			canvas.drawText(text1
				, boostOneHourButton.bounds.left + textBounds.left, boostOneHourButton.bounds.top + textBounds.bottom
				, textPaint);

			text1 = "10";
			textBounds = measureAlignedText( textPaint, text1, boostThreeHourButton.dimensions.width, boostThreeHourButton.dimensions.height, 2);
			textPaint.setColor(Color.argb(255, 255, 255, 255));
			canvas.drawText(text1
				, boostThreeHourButton.bounds.left + textBounds.left + baseTextSize / 2, boostThreeHourButton.bounds.top + textBounds.bottom
				, textPaint);
			canvas.drawBitmap(adIcon, boostThreeHourButton.bounds.right - adIcon.getWidth() - baseTextSize*0.5f, boostThreeHourButton.bounds.top + 1.2f*baseTextSize/2.0f, null);
			canvas.drawBitmap(clockIcon,
				boostThreeHourButton.bounds.right - adIcon.getWidth() -clockIcon.getWidth() - baseTextSize*0.75f,
				boostThreeHourButton.bounds.top + 1.2f*baseTextSize/2.0f + (adIcon.getHeight() - clockIcon.getHeight()) / 2, null);

			text1 = "3 hr";
			textBounds = measureAlignedText( textPaint, text1, boostThreeHourButton.dimensions.width - Math.round(baseTextSize * 1.25f) - adIcon.getWidth() - clockIcon.getWidth(), boostThreeHourButton.dimensions.height, 3);
			canvas.drawText(text1
				, boostThreeHourButton.bounds.left + textBounds.left, boostThreeHourButton.bounds.top + textBounds.bottom
				, textPaint);

			text1 = "25";
			textBounds = measureAlignedText( textPaint, text1, boostEightHourButton.dimensions.width, boostEightHourButton.dimensions.height, 2);
			textPaint.setColor(Color.argb(255, 255, 255, 255));
			canvas.drawText(text1
				, boostEightHourButton.bounds.left + textBounds.left + baseTextSize / 2, boostEightHourButton.bounds.top + textBounds.bottom
				, textPaint);
			canvas.drawBitmap(adIcon, boostEightHourButton.bounds.right - adIcon.getWidth() - baseTextSize*0.5f, boostEightHourButton.bounds.top + 1.2f*baseTextSize/2.0f, null);
			canvas.drawBitmap(clockIcon,
				boostEightHourButton.bounds.right - adIcon.getWidth() -clockIcon.getWidth() - baseTextSize*0.75f,
				boostEightHourButton.bounds.top + 1.2f*baseTextSize/2.0f + (adIcon.getHeight() - clockIcon.getHeight()) / 2, null);

			text1 = "8 hr";
			textBounds = measureAlignedText( textPaint, text1, boostEightHourButton.dimensions.width - Math.round(baseTextSize * 1.25f) - adIcon.getWidth() - clockIcon.getWidth(), boostEightHourButton.dimensions.height, 3);
			canvas.drawText(text1
				, boostEightHourButton.bounds.left + textBounds.left, boostEightHourButton.bounds.top + textBounds.bottom
				, textPaint);

			text1 = "50";
			textBounds = measureAlignedText( textPaint, text1, boostOneDayButton.dimensions.width, boostOneDayButton.dimensions.height, 2);
			textPaint.setColor(Color.argb(255, 255, 255, 255));
			canvas.drawText(text1
				, boostOneDayButton.bounds.left + textBounds.left + baseTextSize / 2, boostOneDayButton.bounds.top + textBounds.bottom
				, textPaint);
			canvas.drawBitmap(adIcon, boostOneDayButton.bounds.right - adIcon.getWidth() - baseTextSize*0.5f, boostOneDayButton.bounds.top + 1.2f*baseTextSize/2.0f, null);
			canvas.drawBitmap(clockIcon,
				boostOneDayButton.bounds.right - adIcon.getWidth() -clockIcon.getWidth() - baseTextSize*0.75f,
				boostOneDayButton.bounds.top + 1.2f*baseTextSize/2.0f + (adIcon.getHeight() - clockIcon.getHeight()) / 2, null);

			text1 = "24 hr";
			textBounds = measureAlignedText( textPaint, text1, boostOneDayButton.dimensions.width - Math.round(baseTextSize * 1.25f) - adIcon.getWidth() - clockIcon.getWidth(), boostOneDayButton.dimensions.height, 3);
			canvas.drawText(text1
				, boostOneDayButton.bounds.left + textBounds.left, boostOneDayButton.bounds.top + textBounds.bottom
				, textPaint);
			// This must come last so the finished panel is copied in one piece. The whole
			// screenLayout bitmap is drawn, so whatever it held before this call shows wherever
			// the boxes do not cover it.
			Canvas backCanvas = new Canvas(backBuffer);
			backCanvas.drawBitmap(GameView.screenLayout, bottomBox.bounds.left, bottomBox.bounds.top, null);
		}
	}


	/**
	 * Writes the progression to Progression.xml in the app's files directory. Any failing step is
	 * logged and makes the method return false at once.
	 */
	public boolean saveProgression(GameView _screen)
	{
		boolean result = false;
		File file = new File(_screen.getContext().getFilesDir() + File.separator + "Progression.xml");
		File fileB = new File(_screen.getContext().getFilesDir() + File.separator + "ProgressionB.xml");
		try
		{
			if (file.exists())
			{
				boolean backupExists;
				try
				{
					backupExists = fileB.exists();
				}
				catch (final SecurityException ex)
				{
					Log.e("SecurityException", "Impossible de savoir si le fichier ProgressionB existe");
					return false;
				}
				// the previous save is kept as a backup only when a backup already exists
				if (backupExists)
				{
					try
					{
						// ProgressionB is removed first, then the current save takes its name.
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
						// The rename moved Progression away, so an empty file is created in its
						// place.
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
			// FileOutputStream without append truncates, so when Progression exists but
			// ProgressionB does not, the old save is overwritten in place and no copy is kept.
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
		final XmlSerializer xerox = Xml.newSerializer();
		try
		{
			xerox.setOutput(fos, "UTF-8");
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
			xerox.startDocument(null, true);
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
			xerox.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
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
			xerox.startTag(null, "Progression");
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
		// saveProgress writes the body inside the open Progression tag. No endTag is written here
		// because endDocument closes every tag still open. A false return from saveProgress makes
		// the whole save report false.
		if (saveProgress(xerox, _screen))
		{
			try
			{
				xerox.endDocument();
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
				xerox.flush();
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
			// Reached only when every step from file preparation to close succeeded.
			result = true;
		}
		return result;
	}

	/**
	 * Clears only the first set flag in this order, one per call. When none is set, the title
	 * screen is shown and play stops.
	 */
	public void consumeInput(GameView _screen)
	{
		// Leaving help also resets currentLevel to 0 and flags the level as complete.
		if (_screen.helpShown)
		{
			currentLevel = 0;
			_screen.helpShown = false;
			levelComplete = true;
		}
		else if (_screen.soundOn)
		{
			_screen.soundOn = false;
		}
		else if (_screen.vibrateOn)
		{
			_screen.vibrateOn = false;
		}
		else if (_screen.paused)
		{
			// Clearing paused also clears musicOn.
			_screen.paused = false;
			_screen.musicOn = false;
		}
		else
		{
			_screen.titleShowing = true;
			_screen.inGame = false;
			_screen.playing = false;
		}
	}

}
