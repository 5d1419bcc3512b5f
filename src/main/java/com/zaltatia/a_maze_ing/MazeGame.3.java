package com.zaltatia.a_maze_ing;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import java.text.NumberFormat;

/**
 * Holds the screen-space boxes, cached icons and bitmaps for the pause overlay and the shop panel.
 * buildMenu lays them out and draws the static panel; drawHighScores redraws the overlay.
 */
public class MazeGame {

public Bitmap backBuffer;

public float ratio;

public boolean dirty;

public Bitmap getMoreIcon;

public Bitmap adIcon;

public Bitmap infinityIcon;

public Bitmap clockIcon;

public boolean adsAvailable;

public LayoutBox boardLayer = new LayoutBox();
public LayoutBox bitmaps = new LayoutBox();
public LayoutBox closeButton2 = new LayoutBox();
public LayoutBox screenArea = new LayoutBox();
public LayoutBox shopPanel = new LayoutBox();
public Layout buttonTwoOffset = new Layout();

public Label coinSlot = new Label();

public LayoutBox coinPackOneButton = new LayoutBox();
public LayoutBox buyButton = new LayoutBox();
public LayoutBox coinPackThreeButton = new LayoutBox();
public LayoutBox coinPackFourButton = new LayoutBox();
public LayoutBox coinPackFiveButton = new LayoutBox();
public LayoutBox coinPackSixButton = new LayoutBox();
public LayoutBox rapideButton = new LayoutBox();
public LayoutBox delirantButton = new LayoutBox();
public LayoutBox difficultyEasy = new LayoutBox();
public LayoutBox difficultyMedium = new LayoutBox();
public LayoutBox difficultyHard = new LayoutBox();
public LayoutBox helpPageButton = new LayoutBox();
public LayoutBox creditsButton = new LayoutBox();
public LayoutBox moreCircle = new LayoutBox();

public LayoutBox adsBox = new LayoutBox();
public LayoutBox autoAdsBox = new LayoutBox();

public LayoutBox buyTenCoinsButton = new LayoutBox();
public LayoutBox boostTwentyMinButton = new LayoutBox();
public LayoutBox boostOneHourButton = new LayoutBox();
public LayoutBox boostThreeHourButton = new LayoutBox();
public LayoutBox boostEightHourButton = new LayoutBox();
public LayoutBox boostOneDayButton = new LayoutBox();

/**
 * Layout and Offset are non-static inner classes, so each instance needs an enclosing MazeGame.
 */
public class Layout
{
	public float x;
	public float y;
	public int index;
}

public class Offset
{
	public float x;
	public float y;
}

/**
 * Draws only while view.paused; otherwise it draws nothing. It draws everything into
 * coinPackOneButton.bitmap, then copies that bitmap onto backBuffer.
 */
public void drawHighScores(GameView view, int level, Context context)
{
	Paint scrollPaint = new Paint();
	Paint markerPaint = new Paint();
	Paint textPaint = new Paint();
	
	if (view.paused)
	{
		Canvas canvas = new Canvas(coinPackOneButton.bitmap);
	
		textPaint.setTextSize(coinPackOneButton.dimensions.width / 20.0f);
		textPaint.setStrokeWidth(1);
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setAntiAlias(true);
		String text = context.getResources().getString(R.string.HighScore);
		textPaint.setColor(Color.argb(255, 255, 255, 255));
		// drawText takes a baseline, so adding the height puts the text's baseline on the bottom
		// edge of the box.
		canvas.drawText(text, coinPackThreeButton.offsets.x, coinPackThreeButton.offsets.y + coinPackThreeButton.dimensions.height, textPaint);
	
		NumberFormat formatter = NumberFormat.getNumberInstance();
		// level is 1-based; level 0 or a level past the list end throws.
		text = formatter.format(view.playScreen.levels.get(level-1).highScore);
		canvas.drawText(text, coinPackFourButton.offsets.x, coinPackFourButton.offsets.y + coinPackFourButton.dimensions.height, textPaint);
	
		// A dirty box is drawn in the lighter blue and a clean one in the normal blue; the outline
		// colour is the same in both.
		if (coinPackFiveButton.dirty)
		{
			scrollPaint.setColor(Color.argb(255, 0, 78, 193));
			markerPaint.setColor(Color.argb(255, 0, 39, 98));
		}
		else
		{
			scrollPaint.setColor(Color.argb(255, 0, 59, 147));
			markerPaint.setColor(Color.argb(255, 0, 39, 98));
		}
		scrollPaint.setStrokeWidth(coinPackOneButton.dimensions.width / 200.0f);
		scrollPaint.setAntiAlias(true);
		scrollPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	
		// The fill goes first and the outline on top, so the border stays visible along the edge.
		canvas.drawRoundRect(coinPackFiveButton.bounds, (coinPackOneButton.dimensions.width / 40.0f), (coinPackOneButton.dimensions.width / 40.0f), scrollPaint);
	
		markerPaint.setColor(Color.argb(255, 0, 39, 98));
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setAntiAlias(true);
		markerPaint.setStrokeWidth(coinPackOneButton.dimensions.width / 200.0f);
	
		canvas.drawRoundRect(coinPackFiveButton.bounds, (coinPackOneButton.dimensions.width / 40.0f), (coinPackOneButton.dimensions.width / 40.0f), markerPaint);
	
		textPaint.setTextSize(coinPackOneButton.dimensions.width / 30.0f);
		textPaint.setStrokeWidth(coinPackOneButton.dimensions.width / 400.0f);
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	
		text = context.getResources().getString(R.string.Lent);
		// The returned left and bottom are added to the box origin, so they act as an x offset and
		// a baseline within the box.
		RectF textArea = measureAlignedText(textPaint, text, Math.round(coinPackFiveButton.bounds.right - coinPackFiveButton.bounds.left), Math.round(coinPackFiveButton.bounds.bottom - coinPackFiveButton.bounds.top), 1);
	
		textPaint.setColor(Color.argb(255, 255, 255, 255));
		canvas.drawText(text, coinPackFiveButton.bounds.left+textArea.left, coinPackFiveButton.bounds.top+textArea.bottom, textPaint);
	
		if (coinPackSixButton.dirty)
		{
			scrollPaint.setColor(Color.argb(255, 0, 78, 193));
			markerPaint.setColor(Color.argb(255, 0, 39, 98));
		}
		else
		{
			scrollPaint.setColor(Color.argb(255, 0, 59, 147));
			markerPaint.setColor(Color.argb(255, 0, 39, 98));
		}
		canvas.drawRoundRect(coinPackSixButton.bounds, (coinPackOneButton.dimensions.width / 40.0f), (coinPackOneButton.dimensions.width / 40.0f), scrollPaint);
		canvas.drawRoundRect(coinPackSixButton.bounds, (coinPackOneButton.dimensions.width / 40.0f), (coinPackOneButton.dimensions.width / 40.0f), markerPaint);
	
		text = context.getResources().getString(R.string.Moyen);
		textArea = measureAlignedText(textPaint, text, Math.round(coinPackSixButton.bounds.right - coinPackSixButton.bounds.left), Math.round(coinPackSixButton.bounds.bottom - coinPackSixButton.bounds.top), 1);
		canvas.drawText(text, coinPackSixButton.bounds.left+textArea.left, coinPackSixButton.bounds.top+textArea.bottom, textPaint);
	
		if (rapideButton.dirty)
		{
			scrollPaint.setColor(Color.argb(255, 0, 78, 193));
			markerPaint.setColor(Color.argb(255, 0, 39, 98));
		}
		else
		{
			scrollPaint.setColor(Color.argb(255, 0, 59, 147));
			markerPaint.setColor(Color.argb(255, 0, 39, 98));
		}
	
		canvas.drawRoundRect(rapideButton.bounds, (coinPackOneButton.dimensions.width / 40.0f), (coinPackOneButton.dimensions.width / 40.0f), scrollPaint);
		canvas.drawRoundRect(rapideButton.bounds, (coinPackOneButton.dimensions.width / 40.0f), (coinPackOneButton.dimensions.width / 40.0f), markerPaint);
	
		text = context.getResources().getString(R.string.Rapide);
		textArea = measureAlignedText(textPaint, text, Math.round(rapideButton.bounds.right - rapideButton.bounds.left), Math.round(rapideButton.bounds.bottom - rapideButton.bounds.top), 1);
	
		canvas.drawText(text, rapideButton.bounds.left+textArea.left, rapideButton.bounds.top+textArea.bottom, textPaint);
	
		if (delirantButton.dirty)
		{
			scrollPaint.setColor(Color.argb(255, 0, 78, 193));
			markerPaint.setColor(Color.argb(255, 0, 39, 98));
		}
		else
		{
			scrollPaint.setColor(Color.argb(255, 0, 59, 147));
			markerPaint.setColor(Color.argb(255, 0, 39, 98));
		}
		canvas.drawRoundRect(delirantButton.bounds, (coinPackOneButton.dimensions.width / 40.0f), (coinPackOneButton.dimensions.width / 40.0f), scrollPaint);
		canvas.drawRoundRect(delirantButton.bounds, (coinPackOneButton.dimensions.width / 40.0f), (coinPackOneButton.dimensions.width / 40.0f), markerPaint);
	
		text = context.getResources().getString(R.string.Delirant);
		textArea = measureAlignedText(textPaint, text, Math.round(delirantButton.bounds.right - delirantButton.bounds.left), Math.round(delirantButton.bounds.bottom - delirantButton.bounds.top), 1);
		canvas.drawText(text, delirantButton.bounds.left+textArea.left, delirantButton.bounds.top+textArea.bottom, textPaint);

		// greyed out until enough is unlocked
		if (coinSlot.count < 1)
		{
			scrollPaint.setColor(Color.argb(255, 127, 127, 127));
			markerPaint.setColor(Color.argb(255, 63, 63, 63));
		}
		else 
		{
			if (difficultyEasy.dirty)
			{
				scrollPaint.setColor(Color.argb(255, 0, 78, 193));
				markerPaint.setColor(Color.argb(255, 0, 39, 98));
			}
			else
			{
				scrollPaint.setColor(Color.argb(255, 0, 59, 147));
				markerPaint.setColor(Color.argb(255, 0, 39, 98));
			}
		}
		canvas.drawRoundRect(difficultyEasy.bounds, (coinPackOneButton.dimensions.width / 40.0f), (coinPackOneButton.dimensions.width / 40.0f), scrollPaint);
		canvas.drawRoundRect(difficultyEasy.bounds, (coinPackOneButton.dimensions.width / 40.0f), (coinPackOneButton.dimensions.width / 40.0f), markerPaint);
	
		canvas.drawBitmap(view.screenLayout.icons.heart, 
				difficultyEasy.offsets.x + (difficultyEasy.dimensions.width / 2.0f) - view.screenLayout.icons.heart.getWidth() / 2.0f, 
				difficultyEasy.offsets.y + (difficultyEasy.dimensions.height / 2.0f) - view.screenLayout.icons.heart.getHeight() / 2.0f,
				null);
	
		if (coinSlot.count < 2)
		{
			scrollPaint.setColor(Color.argb(255, 127, 127, 127));
			markerPaint.setColor(Color.argb(255, 63, 63, 63));
		}
		else
		{
			if (difficultyMedium.dirty)
			{
				scrollPaint.setColor(Color.argb(255, 0, 78, 193));
				markerPaint.setColor(Color.argb(255, 0, 39, 98));
			}
			else
			{
				scrollPaint.setColor(Color.argb(255, 0, 59, 147));
				markerPaint.setColor(Color.argb(255, 0, 39, 98));
			}
		}
		canvas.drawRoundRect(difficultyMedium.bounds, (coinPackOneButton.dimensions.width / 40.0f), (coinPackOneButton.dimensions.width / 40.0f), scrollPaint);
		canvas.drawRoundRect(difficultyMedium.bounds, (coinPackOneButton.dimensions.width / 40.0f), (coinPackOneButton.dimensions.width / 40.0f), markerPaint);
	
		canvas.drawBitmap(view.screenLayout.icons.heart, 
				difficultyMedium.offsets.x + (difficultyMedium.dimensions.width / 2.0f) - 1.25f*view.screenLayout.icons.heart.getWidth(), 
				difficultyMedium.offsets.y + (difficultyMedium.dimensions.height / 2.0f) - view.screenLayout.icons.heart.getHeight() / 2.0f,
				null);
	
		canvas.drawBitmap(view.screenLayout.icons.heart, 
				difficultyMedium.offsets.x + (difficultyMedium.dimensions.width / 2.0f) + 0.25f*view.screenLayout.icons.heart.getWidth(), 
				difficultyMedium.offsets.y + (difficultyMedium.dimensions.height / 2.0f) - view.screenLayout.icons.heart.getHeight() / 2.0f,
				null);
    	
		if (coinSlot.count < 3)
		{
			scrollPaint.setColor(Color.argb(255, 127, 127, 127));
			markerPaint.setColor(Color.argb(255, 63, 63, 63));
		}
		else
		{
			if (difficultyHard.dirty)
			{
				scrollPaint.setColor(Color.argb(255, 0, 78, 193));
				markerPaint.setColor(Color.argb(255, 0, 39, 98));
			}
			else
			{
				scrollPaint.setColor(Color.argb(255, 0, 59, 147));
				markerPaint.setColor(Color.argb(255, 0, 39, 98));
			}
		}
		canvas.drawRoundRect(difficultyHard.bounds, (coinPackOneButton.dimensions.width / 40.0f), (coinPackOneButton.dimensions.width / 40.0f), scrollPaint);
		canvas.drawRoundRect(difficultyHard.bounds, (coinPackOneButton.dimensions.width / 40.0f), (coinPackOneButton.dimensions.width / 40.0f), markerPaint);
	
		canvas.drawBitmap(view.screenLayout.icons.heart, 
				difficultyHard.offsets.x + (difficultyHard.dimensions.width / 2.0f) - 2.0f*view.screenLayout.icons.heart.getWidth(), 
				difficultyHard.offsets.y + (difficultyHard.dimensions.height / 2.0f) - view.screenLayout.icons.heart.getHeight() / 2.0f,
				null);
    
		canvas.drawBitmap(view.screenLayout.icons.heart, 
				difficultyHard.offsets.x + (difficultyHard.dimensions.width / 2.0f) - 0.5f*view.screenLayout.icons.heart.getWidth(), 
				difficultyHard.offsets.y + (difficultyHard.dimensions.height / 2.0f) - view.screenLayout.icons.heart.getHeight() / 2.0f,
				null);
    
		canvas.drawBitmap(view.screenLayout.icons.heart, 
				difficultyHard.offsets.x + (difficultyHard.dimensions.width / 2.0f) + view.screenLayout.icons.heart.getWidth(), 
				difficultyHard.offsets.y + (difficultyHard.dimensions.height / 2.0f) - view.screenLayout.icons.heart.getHeight() / 2.0f,
				null);
	
		RectF chunk = new RectF();
		
		chunk.left = buyButton.offsets.x;
		chunk.top = buyButton.offsets.y;
		chunk.right = buyButton.offsets.x + buyButton.dimensions.width;
		chunk.bottom = buyButton.offsets.y + buyButton.dimensions.height;
	
		scrollPaint.setStrokeWidth(coinPackOneButton.dimensions.width / 200.0f);
		markerPaint.setStrokeWidth(coinPackOneButton.dimensions.width / 200.0f);
		if (coinSlot.count < 1)
		{
			scrollPaint.setColor(Color.argb(255, 127, 127, 127));
			markerPaint.setColor(Color.argb(255, 63, 63, 63));
		}
		else if (buyButton.dirty)
		{
			scrollPaint.setColor(Color.argb(255, 0, 78, 193));
			markerPaint.setColor(Color.argb(255, 0, 59, 147));
		}
		else
		{
			scrollPaint.setColor(Color.argb(255, 0, 59, 147));
			markerPaint.setColor(Color.argb(255, 0, 39, 98));
		}
	
		// The play button's corner radius is width/20, twice the width/40 used for the smaller
		// boxes.
		canvas.drawRoundRect(chunk, (coinPackOneButton.dimensions.width / 20.0f), (coinPackOneButton.dimensions.width / 20.0f), scrollPaint);
		canvas.drawRoundRect(chunk, (coinPackOneButton.dimensions.width / 20.0f), (coinPackOneButton.dimensions.width / 20.0f), markerPaint);
	
		textPaint.setTextSize(coinPackOneButton.dimensions.width / 20.0f);
		textPaint.setStrokeWidth(coinPackOneButton.dimensions.width / 400.0f);
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	
		text = context.getResources().getString(R.string.play);
		textArea = measureAlignedText(textPaint, text, buyButton.dimensions.width, buyButton.dimensions.height, 1);
		textPaint.setColor(Color.argb(255, 255, 255, 255));
		canvas.drawText(text, buyButton.offsets.x+textArea.left, buyButton.offsets.y+textArea.bottom, textPaint);

		// The finished overlay is copied onto backBuffer at its offset; nothing shows until this
		// blit.
		Canvas skin = new Canvas(backBuffer);
    
		skin.drawBitmap(coinPackOneButton.bitmap, coinPackOneButton.offsets.x, coinPackOneButton.offsets.y, null);
	}	
}

/**
 * Must run before any box here is hit-tested or drawn, since it sets their bounds from screenArea.
 * Each call allocates a new panel bitmap and new icon bitmaps.
 */
public void buildMenu(GameView view, Context context)
{
	Paint boxPaint = new Paint();
	Paint surfacePaint = new Paint();
	Paint markerPaint = new Paint();
	
	float textSize = (screenArea.dimensions.width / 30.0f);
	
	boxPaint.setAntiAlias(true);
	boxPaint.setStrokeWidth(1);
	boxPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	
	boxPaint.setTextSize(textSize);
	float fontHeight = boxPaint.getFontMetrics().bottom - boxPaint.getFontMetrics().top;
	
	// The 26.5 lines are 2.5 for the heading, 7 for helpPageButton, 0.5 gap, 15.5 for
	// creditsButton and 1 left below it. Changing any row height means changing this total too.
	float ch = 0.8f * screenArea.dimensions.height;
	
	// scale the text so that 26.5 lines fill 80% of the screen height
	textSize = (screenArea.dimensions.width / 30.0f / (fontHeight * 26.5f)) * ch;
	
	boxPaint.setTextSize(textSize);
	
	// lineHeight uses top and bottom, while iconSeparation uses ascent and descent, so the two
	// differ for the same size.
	int lineHeight = (int) Math.floor(boxPaint.getFontMetrics().bottom - boxPaint.getFontMetrics().top);
	
	// Flooring to a whole pixel keeps every row below an exact multiple of lineHeight. Example: a
	// 1080x1920 screen starts at size 36; if that gives a font height of 42, the new size is 36 /
	// (42 * 26.5) * 1536 ≈ 49.7.
	shopPanel.dimensions.height = Math.round(26.5f * lineHeight);
	// The panel is 1.6 times taller than it is wide. Example: lineHeight 50 gives 1325 by 828.
	shopPanel.dimensions.width = Math.round(shopPanel.dimensions.height / 1.6f);
	
	shopPanel.bounds.left = (screenArea.dimensions.width - shopPanel.dimensions.width)/2;
	shopPanel.bounds.right = shopPanel.bounds.left + shopPanel.dimensions.width;
	shopPanel.bounds.top = (screenArea.dimensions.height - shopPanel.dimensions.height)/2;
	shopPanel.bounds.bottom = shopPanel.bounds.top + shopPanel.dimensions.height;
	
	// The bitmap is screen-sized, so panel bounds are screen coordinates. Space outside the panel
	// also lets moreCircle overhang the corner.
	shopPanel.bitmap = Bitmap.createBitmap(screenArea.dimensions.width, screenArea.dimensions.height, Bitmap.Config.ARGB_8888);
	
	Canvas skin = new Canvas(shopPanel.bitmap);
	skin.drawARGB(0,0,0,0);

	surfacePaint.setColor(Color.argb(255,0,59,147));
	surfacePaint.setAntiAlias(true);
	surfacePaint.setStrokeWidth(shopPanel.dimensions.width / 100.0f);
	surfacePaint.setStyle(Paint.Style.FILL_AND_STROKE);
	
	skin.drawRoundRect(shopPanel.bounds, shopPanel.dimensions.width / 20.0f, shopPanel.dimensions.width / 20.0f, surfacePaint);
	
	markerPaint.setColor(Color.argb(255, 0, 39, 98));
	markerPaint.setAntiAlias(true);
	markerPaint.setStrokeWidth(shopPanel.dimensions.width / 100.0f);
	markerPaint.setStyle(Paint.Style.STROKE);
	
	skin.drawRoundRect(shopPanel.bounds, shopPanel.dimensions.width / 20.0f, shopPanel.dimensions.width / 20.0f, markerPaint);
	
	helpPageButton.dimensions.width = Math.round(0.9f*shopPanel.dimensions.width);
	helpPageButton.dimensions.height = 7*lineHeight;
	helpPageButton.bounds.left = shopPanel.bounds.left + (shopPanel.dimensions.width - helpPageButton.dimensions.width)/2;
	helpPageButton.bounds.right = helpPageButton.bounds.left + helpPageButton.dimensions.width;
	helpPageButton.bounds.top = Math.round(shopPanel.bounds.top + 2.5f*lineHeight);
	helpPageButton.bounds.bottom = helpPageButton.bounds.top + helpPageButton.dimensions.height;
	
	surfacePaint.setColor(Color.argb(255,0,69,173));
	skin.drawRoundRect(helpPageButton.bounds, helpPageButton.dimensions.width / 20.0f, helpPageButton.dimensions.width / 20.0f, surfacePaint);
	markerPaint.setStrokeWidth(helpPageButton.dimensions.width / 100.0f);
	skin.drawRoundRect(helpPageButton.bounds, helpPageButton.dimensions.width / 20.0f, helpPageButton.dimensions.width / 20.0f, markerPaint);
	
	creditsButton.dimensions.width = Math.round(0.9f*shopPanel.dimensions.width);
	creditsButton.dimensions.height = Math.round(15.5f*lineHeight);
	creditsButton.bounds.left = shopPanel.bounds.left + (shopPanel.dimensions.width - creditsButton.dimensions.width)/2;
	creditsButton.bounds.right = creditsButton.bounds.left + creditsButton.dimensions.width;
	// lineHeight/2 is integer division, so an odd lineHeight loses half a pixel here.
	creditsButton.bounds.top = helpPageButton.bounds.bottom + lineHeight/2;
	creditsButton.bounds.bottom = creditsButton.bounds.top + creditsButton.dimensions.height;
	
	skin.drawRoundRect(creditsButton.bounds, creditsButton.dimensions.width / 20.0f, creditsButton.dimensions.width / 20.0f, surfacePaint);
	markerPaint.setStrokeWidth(creditsButton.dimensions.width / 100.0f);
	skin.drawRoundRect(creditsButton.bounds, creditsButton.dimensions.width / 20.0f, creditsButton.dimensions.width / 20.0f, markerPaint);
	
	
	adsBox.dimensions.width = Math.round(0.8f*shopPanel.dimensions.width);
	adsBox.dimensions.height = 2*lineHeight;
	adsBox.bounds.left = shopPanel.bounds.left + (shopPanel.dimensions.width - adsBox.dimensions.width)/2;
	adsBox.bounds.right = adsBox.bounds.left + adsBox.dimensions.width;
	// adsBox and autoAdsBox are placed inside helpPageButton: 2 lines down, 2 high, a 0.5 line
	// gap, then 2 more. That ends at 6.5 lines, within its 7.
	adsBox.bounds.top = helpPageButton.bounds.top + 2*lineHeight;
	adsBox.bounds.bottom = adsBox.bounds.top + adsBox.dimensions.height;
	
	autoAdsBox.dimensions.width = Math.round(0.8f*shopPanel.dimensions.width);
	autoAdsBox.dimensions.height = 2*lineHeight;
	autoAdsBox.bounds.left = shopPanel.bounds.left + (shopPanel.dimensions.width - autoAdsBox.dimensions.width)/2;
	autoAdsBox.bounds.right = autoAdsBox.bounds.left + autoAdsBox.dimensions.width;
	autoAdsBox.bounds.top = adsBox.bounds.bottom + Math.round(0.5*lineHeight);
	autoAdsBox.bounds.bottom = autoAdsBox.bounds.top + autoAdsBox.dimensions.height;
	
	buyTenCoinsButton.dimensions.width = Math.round(0.8f*shopPanel.dimensions.width);
	buyTenCoinsButton.dimensions.height = 2*lineHeight;
	buyTenCoinsButton.bounds.left = shopPanel.bounds.left + (shopPanel.dimensions.width - buyTenCoinsButton.dimensions.width)/2;
	buyTenCoinsButton.bounds.right = buyTenCoinsButton.bounds.left + buyTenCoinsButton.dimensions.width;
	// The coin button and the five boost rows stack inside creditsButton. Six rows of 2 lines,
	// each with a 0.5 line gap above, end 15 lines below its top, within its 15.5. A seventh row
	// would spill past the box.
	buyTenCoinsButton.bounds.top = creditsButton.bounds.top + Math.round(0.5*lineHeight);
	buyTenCoinsButton.bounds.bottom = buyTenCoinsButton.bounds.top + buyTenCoinsButton.dimensions.height;
	
	boostTwentyMinButton.dimensions.width = Math.round(0.8f*shopPanel.dimensions.width);
	boostTwentyMinButton.dimensions.height = 2*lineHeight;
	boostTwentyMinButton.bounds.left = shopPanel.bounds.left + (shopPanel.dimensions.width - boostTwentyMinButton.dimensions.width)/2;
	boostTwentyMinButton.bounds.right = boostTwentyMinButton.bounds.left + boostTwentyMinButton.dimensions.width;
	boostTwentyMinButton.bounds.top = buyTenCoinsButton.bounds.bottom + Math.round(0.5*lineHeight);
	boostTwentyMinButton.bounds.bottom = boostTwentyMinButton.bounds.top + boostTwentyMinButton.dimensions.height;
	
	boostOneHourButton.dimensions.width = Math.round(0.8f*shopPanel.dimensions.width);
	boostOneHourButton.dimensions.height = 2*lineHeight;
	boostOneHourButton.bounds.left = shopPanel.bounds.left + (shopPanel.dimensions.width - boostOneHourButton.dimensions.width)/2;
	boostOneHourButton.bounds.right = boostOneHourButton.bounds.left + boostOneHourButton.dimensions.width;
	boostOneHourButton.bounds.top = boostTwentyMinButton.bounds.bottom + Math.round(0.5*lineHeight);
	boostOneHourButton.bounds.bottom = boostOneHourButton.bounds.top + boostOneHourButton.dimensions.height;
	
	boostThreeHourButton.dimensions.width = Math.round(0.8f*shopPanel.dimensions.width);
	boostThreeHourButton.dimensions.height = 2*lineHeight;
	boostThreeHourButton.bounds.left = shopPanel.bounds.left + (shopPanel.dimensions.width - boostThreeHourButton.dimensions.width)/2;
	boostThreeHourButton.bounds.right = boostThreeHourButton.bounds.left + boostThreeHourButton.dimensions.width;
	boostThreeHourButton.bounds.top = boostOneHourButton.bounds.bottom + Math.round(0.5*lineHeight);
	boostThreeHourButton.bounds.bottom = boostThreeHourButton.bounds.top + boostThreeHourButton.dimensions.height;
	
	boostEightHourButton.dimensions.width = Math.round(0.8f*shopPanel.dimensions.width);
	boostEightHourButton.dimensions.height = 2*lineHeight;
	boostEightHourButton.bounds.left = shopPanel.bounds.left + (shopPanel.dimensions.width - boostEightHourButton.dimensions.width)/2;
	boostEightHourButton.bounds.right = boostEightHourButton.bounds.left + boostEightHourButton.dimensions.width;
	boostEightHourButton.bounds.top = boostThreeHourButton.bounds.bottom + Math.round(0.5*lineHeight);
	boostEightHourButton.bounds.bottom = boostEightHourButton.bounds.top + boostEightHourButton.dimensions.height;
	
	boostOneDayButton.dimensions.width = Math.round(0.8f*shopPanel.dimensions.width);
	boostOneDayButton.dimensions.height = 2*lineHeight;
	boostOneDayButton.bounds.left = shopPanel.bounds.left + (shopPanel.dimensions.width - boostOneDayButton.dimensions.width)/2;
	boostOneDayButton.bounds.right = boostOneDayButton.bounds.left + boostOneDayButton.dimensions.width;
	boostOneDayButton.bounds.top = boostEightHourButton.bounds.bottom + Math.round(0.5*lineHeight);
	boostOneDayButton.bounds.bottom = boostOneDayButton.bounds.top + boostOneDayButton.dimensions.height;
	
	moreCircle.dimensions.width = Math.round(shopPanel.dimensions.width*0.13f);
	moreCircle.dimensions.height = moreCircle.dimensions.width;
	// The circle's centre sits about a sixth of its width inside the panel's right edge and below
	// its top edge, so it straddles the top-right corner.
	moreCircle.bounds.left = shopPanel.bounds.right - moreCircle.dimensions.width/2 - moreCircle.dimensions.width/6;
	moreCircle.bounds.right = moreCircle.bounds.left + moreCircle.dimensions.width;
	moreCircle.bounds.top = shopPanel.bounds.top - moreCircle.dimensions.height/2 + moreCircle.dimensions.height/6;
	moreCircle.bounds.bottom = moreCircle.bounds.top + moreCircle.dimensions.height;
	moreCircle.offsets.x = moreCircle.bounds.left;
	moreCircle.offsets.y = moreCircle.bounds.top;
	
	surfacePaint.setStrokeWidth(shopPanel.dimensions.width / 100.0f);
	skin.drawCircle((moreCircle.bounds.left + moreCircle.bounds.right)/2.0f, (moreCircle.bounds.top + moreCircle.bounds.bottom)/2.0f, moreCircle.dimensions.width / 2.0f, surfacePaint);
	markerPaint.setStrokeWidth(shopPanel.dimensions.width / 100.0f);
	skin.drawCircle((moreCircle.bounds.left + moreCircle.bounds.right)/2.0f, (moreCircle.bounds.top + moreCircle.bounds.bottom)/2.0f, moreCircle.dimensions.width / 2.0f, markerPaint);
	
	boxPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	boxPaint.setColor(Color.argb(255,255,255,255));
	boxPaint.setStrokeWidth(moreCircle.dimensions.width / 10.0f);
	
	// the cross inside the circle
	skin.drawLine((moreCircle.bounds.left + moreCircle.bounds.right)/2.0f - moreCircle.dimensions.width/4.0f, (moreCircle.bounds.top + moreCircle.bounds.bottom)/2.0f - moreCircle.dimensions.height/4.0f, (moreCircle.bounds.left + moreCircle.bounds.right)/2.0f + moreCircle.dimensions.width/4.0f, (moreCircle.bounds.top + moreCircle.bounds.bottom)/2.0f + moreCircle.dimensions.height/4.0f, boxPaint);
	skin.drawLine((moreCircle.bounds.left + moreCircle.bounds.right)/2.0f + moreCircle.dimensions.width/4.0f, (moreCircle.bounds.top + moreCircle.bounds.bottom)/2.0f - moreCircle.dimensions.height/4.0f, (moreCircle.bounds.left + moreCircle.bounds.right)/2.0f - moreCircle.dimensions.width/4.0f, (moreCircle.bounds.top + moreCircle.bounds.bottom)/2.0f + moreCircle.dimensions.height/4.0f, boxPaint);
	
	boxPaint.setStrokeWidth(1);
	
	boxPaint.setTextSize(1.5f*textSize);
	int iconSeparation = Math.round(boxPaint.getFontMetrics().descent - boxPaint.getFontMetrics().ascent);
	String text = context.getResources().getString(R.string.getmore);
	// The heading is fitted to the panel width minus one icon size, leaving room for the coin icon
	// after it. Its height is the 2.5 lines above helpPageButton.
	RectF textArea = measureAlignedText(boxPaint, text, Math.round(shopPanel.dimensions.width - iconSeparation), Math.round(helpPageButton.bounds.top - shopPanel.bounds.top), 1);
	boxPaint.setColor(Color.argb(255, 255, 255, 255));
	skin.drawText(text, shopPanel.bounds.left+textArea.left, shopPanel.bounds.top+textArea.bottom, boxPaint);

	getMoreIcon = Bitmap.createScaledBitmap(view.screenLayout.icons.coin, Math.round(iconSeparation), Math.round(iconSeparation), true);
	
	// The icon starts half an icon size to the right of the measured text.
	skin.drawBitmap(getMoreIcon, textArea.right + shopPanel.bounds.left + 0.5f * iconSeparation, iconSeparation*0.867f/2.0f + shopPanel.bounds.top, null);
	
	boxPaint.setTextSize(textSize);
	// The size is measured again at the base text size, so the icons below are smaller than the
	// heading's icon.
	iconSeparation = Math.round(boxPaint.getFontMetrics().descent - boxPaint.getFontMetrics().ascent);
	text = context.getResources().getString(R.string.free);
	textArea = measureAlignedText(boxPaint, text, Math.round(helpPageButton.dimensions.width), Math.round(adsBox.bounds.top - helpPageButton.bounds.top), 1);
	boxPaint.setColor(Color.argb(255, 255, 255, 255));
	skin.drawText(text, helpPageButton.bounds.left+textArea.left, helpPageButton.bounds.top+textArea.bottom, boxPaint);

	adIcon = Bitmap.createScaledBitmap(view.screenLayout.icons.coin, iconSeparation, iconSeparation, true);
	
	infinityIcon = Bitmap.createScaledBitmap(view.hud.bitmap, iconSeparation, iconSeparation, true);
	
	clockIcon = BitmapFactory.decodeResource(view.getResources(), R.drawable.infini);

	clockIcon = Bitmap.createScaledBitmap(clockIcon, 413,  311, true);
	
	// cut a 156x61 region out of the scaled image
	Bitmap tile = Bitmap.createBitmap(156, 61, Bitmap.Config.ARGB_8888);
	Canvas quote = new Canvas(tile);
	
	quote.drawARGB(0, 0, 0, 0);
	
	// Drawing at a negative offset copies the region starting at (130,155) in the 413x311 image
	// into the 156x61 tile. That region ends at (286,216), inside the image.
	quote.drawBitmap(clockIcon, -130, -155, null);
	
	// The tile is scaled so its width equals adIcon's height, keeping its aspect ratio. Example:
	// adIcon 40 px high gives r = 40/156 and a height of round(15.6) = 16.
	float r = (float)adIcon.getHeight() / tile.getWidth();
	// This replaces the decoded image in clockIcon with the scaled tile.
	clockIcon = Bitmap.createScaledBitmap(tile, adIcon.getHeight(), Math.round(r*tile.getHeight()), true);

	// Every build switches sound on, whatever it was set to before.
	view.soundOn = true;
}

}
