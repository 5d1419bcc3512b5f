package com.zaltatia.a_maze_ing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import com.app.billing.util.BillingHelper;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Lays out and renders the level and confirmation popups. Each popup is drawn once into its own
 * bitmap. Button offsets and bounds are relative to that bitmap, not the screen, so a touch test
 * must first subtract the popup's own offsets.
 */
public class GameScreen {
	public float ratio;
	public boolean dirty;
	public boolean adsAvailable;
	/**
	 * Helper used to start in-app purchases
	 */
	BillingHelper billingHelper;
	/**
	 * Activity handed to the billing helper when a purchase is launched
	 */
	public Activity activity;
	public int currentLevel;
	public Viewport bottomBox = new Viewport();
	public Viewport boardLayer = new Viewport();
	public Viewport backgroundLayer = new Viewport();
	/**
	 * Screen dimensions in pixels
	 */
	public Viewport screen = new Viewport();
	public Viewport boardSlots = new Viewport();
	public String statusText = "";
	public Layout boardOffset = new Layout();
	/**
	 * Its count selects which difficulty button of the level dialog is highlighted
	 */
	public Label difficulty = new Label();
	public Label coins = new Label();
	public ArrayList<HudLayout> levels = new ArrayList<>();
	/**
	 * Level dialog popup
	 */
	public Viewport coinPackOneButton = new Viewport();
	public Viewport buyButton = new Viewport();
	public Viewport coinPackThreeButton = new Viewport();
	public Viewport coinPackFourButton = new Viewport();
	public Viewport coinPackFiveButton = new Viewport();
	public Viewport coinPackSixButton = new Viewport();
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
	 * Confirmation dialog popup
	 */
	public Viewport boardRect = new Viewport();
	public Viewport hudButtonTwo = new Viewport();
	public Viewport friendsButton = new Viewport();
	public Viewport hudButtonFour = new Viewport();
	/**
	 * Viewport for the close button of the confirmation dialog
	 */
	public Viewport confirmCloseButton = new Viewport();

	public class Label {
		public RectF bounds;
		public String text;
		public float scale;
		public int count;

		public Label() {
			this.bounds = new RectF();
		}
	}

	public class Size {
		public float width;
		public float height;
	}

	/**
	 * Holds coordinates of a point
	 */
	public class Layout {
		/**
		 * x-axis offset
		 */
		public float x;
		/**
		 * y-axis offset
		 */
		public float y;
		public int index;
	}

	/**
	 * Builds the level popup into coinPackOneButton.bitmap only while state.levelDrawn is false.
	 * Clear that flag to rebuild after the level, high score or difficulty changes. level is
	 * 1-based and state.progress.levels must hold at least level entries, or get(level-1) throws.
	 */
	public void drawLevelDialog(GameState state, int level, Context context) {
		Paint squaredPaint;
		Paint borderedPaint;
		squaredPaint = new Paint();
		borderedPaint = new Paint();
		if (!state.levelDrawn) {
			// Fits a 1:1.6 popup inside the screen. For 1080x1920 (ratio 1.78) this gives
			// 1080x1728 with a 96 px top offset. For 1200x1600 (ratio 1.33) it gives 1000x1600
			// with a 100 px left offset. Screen sizes must be positive because createBitmap
			// rejects a zero width or height.
			if ((float) this.screen.dimensions.height / this.screen.dimensions.width > 1.6f) {
				/* Tall screen: its width limits the dialog */
				this.coinPackOneButton.dimensions.width = this.screen.dimensions.width;
				this.coinPackOneButton.dimensions.height = Math.round(this.coinPackOneButton.dimensions.width*1.6f);
			} else {
				this.coinPackOneButton.dimensions.height = this.screen.dimensions.height;
				this.coinPackOneButton.dimensions.width = Math.round(this.coinPackOneButton.dimensions.height/1.6f);
			}
			this.coinPackOneButton.offsets.offsetX = (this.screen.dimensions.width-this.coinPackOneButton.dimensions.width)/2f;
			this.coinPackOneButton.offsets.offsetY = (this.screen.dimensions.height-this.coinPackOneButton.dimensions.height)/2f;
			this.coinPackOneButton.bitmap = Bitmap.createBitmap(this.coinPackOneButton.dimensions.width, this.coinPackOneButton.dimensions.height, Bitmap.Config.ARGB_8888);
			RectF firstRect = new RectF();
			/* Creating the popup with a filled opaque rounded rectangle */
			squaredPaint.setColor(Color.argb(255, 0, 59, 147));
			squaredPaint.setAntiAlias(true);
			squaredPaint.setStrokeWidth(this.coinPackOneButton.dimensions.width/100f);
			squaredPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			Canvas tempCanvas = new Canvas(this.coinPackOneButton.bitmap);
			// Clears to transparent so the area outside the rounded panel shows the game behind
			// it.
			tempCanvas.drawARGB(0, 0, 0, 0);
			// The panel spans 10% to 90% of the popup width. Every column layout below divides
			// this 0.8 width.
			firstRect.left = this.coinPackOneButton.dimensions.width*0.1f;
			firstRect.right = this.coinPackOneButton.dimensions.width*0.9f;
			// The panel runs from 12% to 92% of the popup height, which is 207 to 1590 for a 1728
			// px popup.
			firstRect.bottom = this.coinPackOneButton.dimensions.height*0.91999996f;
			firstRect.top = firstRect.bottom-this.coinPackOneButton.dimensions.height*0.8f;
			tempCanvas.drawRoundRect(firstRect, this.coinPackOneButton.dimensions.width/30f, this.coinPackOneButton.dimensions.width/30f, squaredPaint);
			// The border is stroked after the fill so it stays on top. Every panel, bar and button
			// repeats this fill-then-border order.
			borderedPaint.setColor(Color.argb(255, 0, 39, 98));
			borderedPaint.setAntiAlias(true);
			borderedPaint.setStrokeWidth(this.coinPackOneButton.dimensions.width/100f);
			borderedPaint.setStyle(Paint.Style.STROKE);
			tempCanvas.drawRoundRect(firstRect, this.coinPackOneButton.dimensions.width/30f, this.coinPackOneButton.dimensions.width/30f, borderedPaint);
			/* Drawing the bar where texts will be written */
			RectF barRect = new RectF();
			// The title bar covers the middle half of the panel width. It straddles the panel's
			// top edge by a tenth of the panel height, half above and half below.
			barRect.left = firstRect.left + (firstRect.right - firstRect.left)/4f;
			barRect.right = firstRect.left + (firstRect.right - firstRect.left)*3f/4f;
			barRect.top = firstRect.top - (firstRect.bottom - firstRect.top)/20f;
			barRect.bottom = firstRect.top + (firstRect.bottom - firstRect.top)/20f;
			tempCanvas.drawRoundRect(barRect, this.coinPackOneButton.dimensions.width/20f, this.coinPackOneButton.dimensions.width/20f, squaredPaint);
			tempCanvas.drawRoundRect(barRect, this.coinPackOneButton.dimensions.width/20f, this.coinPackOneButton.dimensions.width/20f, borderedPaint);
			/* Drawing the text of the level */
			Paint textPaint = new Paint();
			textPaint.setTextSize(this.coinPackOneButton.dimensions.width/20f);
			textPaint.setStrokeWidth(1f);
			textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			textPaint.setAntiAlias(true);
			String textToDraw = context.getResources().getString(R.string.level) + " " + String.valueOf(level);
			RectF textBounds;
			// The returned left and bottom are used as offsets inside the box, with bottom serving
			// as the text baseline.
			textBounds = measureAlignedText(textPaint, textToDraw, Math.round(barRect.right - barRect.left), Math.round(barRect.bottom - barRect.top), 1);
			textPaint.setColor(Color.argb(255, 255, 255, 255));
			tempCanvas.drawText(textToDraw, barRect.left + textBounds.left, barRect.top + textBounds.bottom, textPaint);
			// The buy button takes the title bar's size. Its vertical offset is set only after the
			// rows are laid out.
			this.buyButton.dimensions.width = Math.round(barRect.right - barRect.left);
			this.buyButton.dimensions.height = Math.round(barRect.bottom - barRect.top);
			this.buyButton.offsets.offsetX = barRect.left;
			/* Measuring the high score header */
			textPaint.setTextSize(this.coinPackOneButton.dimensions.width/20f);
			textPaint.setStrokeWidth(1f);
			textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			textPaint.setAntiAlias(true);
			textToDraw = context.getResources().getString(R.string.HighScore);
			RectF highScoreHeaderBounds;
			// Only the height of this measurement feeds the layout below.
			highScoreHeaderBounds = measureAlignedText(textPaint, textToDraw, 0, 0, 2);
			/* Measuring the level's high score */
			textPaint.setTextSize(this.coinPackOneButton.dimensions.width/20f);
			textPaint.setStrokeWidth(1f);
			textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			// The number is grouped using the device locale, so its width can differ by language.
			textToDraw = NumberFormat.getNumberInstance().format(state.progress.levels.get(level-1).rows);
			RectF rowsTextBounds;
			rowsTextBounds = measureAlignedText(textPaint, textToDraw, 0, 0, 3);
			// Two columns, each a third of the panel width, with equal gaps of a third of the
			// button width. For a 1080 px popup each button is 288 wide at x=204 and x=588. That
			// leaves 96 px before, between and after, and 3*96 + 2*288 = 864 fills the panel.
			this.coinPackFiveButton.dimensions.width = Math.round(0.8f*this.coinPackOneButton.dimensions.width/3);
			// Row height is 8% of the panel height, because 0.08*0.8 of the popup height equals 8%
			// of 0.8 of it.
			this.coinPackFiveButton.dimensions.height = Math.round(0.08f*this.coinPackOneButton.dimensions.height*0.8f);
			this.coinPackFiveButton.offsets.offsetX = this.coinPackFiveButton.dimensions.width/3f+this.coinPackOneButton.dimensions.width*0.1f;
			this.coinPackFiveButton.bounds.left = this.coinPackFiveButton.offsets.offsetX;
			this.coinPackFiveButton.bounds.right = this.coinPackFiveButton.offsets.offsetX + this.coinPackFiveButton.dimensions.width;
			// Only this button starts visible. The other three in the grid start hidden.
			this.coinPackFiveButton.visible = true;
			this.coinPackThreeButton.offsets.offsetX = this.coinPackFiveButton.offsets.offsetX;
			this.coinPackSixButton.dimensions.width = this.coinPackFiveButton.dimensions.width;
			this.coinPackSixButton.dimensions.height = Math.round(0.08f*this.coinPackOneButton.dimensions.height*0.8f);
			this.coinPackSixButton.offsets.offsetX = this.coinPackFiveButton.offsets.offsetX + 1.3333334f*this.coinPackFiveButton.dimensions.width;
			this.coinPackSixButton.bounds.left = this.coinPackSixButton.offsets.offsetX;
			this.coinPackSixButton.bounds.right = this.coinPackSixButton.offsets.offsetX + this.coinPackSixButton.dimensions.width;
			this.coinPackSixButton.visible = false;
			// Placed right of the second column, shifted by the measured left offset of the score
			// text.
			this.coinPackFourButton.offsets.offsetX = this.coinPackSixButton.offsets.offsetX + this.coinPackSixButton.dimensions.width + rowsTextBounds.left;
			this.rapideButton.dimensions.width = this.coinPackFiveButton.dimensions.width;
			this.rapideButton.dimensions.height = Math.round(0.08f*this.coinPackOneButton.dimensions.height*0.8f);
			this.rapideButton.offsets.offsetX = this.coinPackFiveButton.offsets.offsetX;
			this.rapideButton.bounds.left = this.rapideButton.offsets.offsetX;
			this.rapideButton.bounds.right = this.rapideButton.offsets.offsetX + this.rapideButton.dimensions.width;
			this.rapideButton.visible = false;
			this.delirantButton.dimensions.width = this.coinPackFiveButton.dimensions.width;
			this.delirantButton.dimensions.height = Math.round(0.08f*this.coinPackOneButton.dimensions.height*0.8f);
			this.delirantButton.offsets.offsetX = this.coinPackSixButton.offsets.offsetX;
			this.delirantButton.bounds.left = this.delirantButton.offsets.offsetX;
			this.delirantButton.bounds.right = this.delirantButton.offsets.offsetX + this.delirantButton.dimensions.width;
			this.delirantButton.visible = false;
			// Three buttons, each a quarter of the panel width, with gaps of a quarter of the
			// button width. For a 1080 px popup they are 216 wide at x=162, 432 and 702. That
			// leaves 54 px in each of the four gaps.
			this.difficultyEasy.dimensions.width = Math.round(0.8f*this.coinPackOneButton.dimensions.width/4);
			this.difficultyEasy.dimensions.height = Math.round(0.06f*this.coinPackOneButton.dimensions.height*0.8f);
			this.difficultyEasy.offsets.offsetX = this.difficultyEasy.dimensions.width/4f+this.coinPackOneButton.dimensions.width*0.1f;
			this.difficultyEasy.bounds.left = this.difficultyEasy.offsets.offsetX;
			this.difficultyEasy.bounds.right = this.difficultyEasy.offsets.offsetX + this.difficultyEasy.dimensions.width;
			this.difficultyMedium.dimensions.width = Math.round(0.8f*this.coinPackOneButton.dimensions.width/4f);
			this.difficultyMedium.dimensions.height = Math.round(0.06f*this.coinPackOneButton.dimensions.height*0.8f);
			this.difficultyMedium.offsets.offsetX = this.difficultyEasy.offsets.offsetX + this.difficultyEasy.dimensions.width*1.25f;
			this.difficultyMedium.bounds.left = this.difficultyMedium.offsets.offsetX;
			this.difficultyMedium.bounds.right = this.difficultyMedium.offsets.offsetX + this.difficultyMedium.dimensions.width;
			this.difficultyHard.dimensions.width = Math.round(0.8f*this.coinPackOneButton.dimensions.width/4f);
			this.difficultyHard.dimensions.height = Math.round(0.06f*this.coinPackOneButton.dimensions.height*0.8f);
			this.difficultyHard.offsets.offsetX = this.difficultyMedium.offsets.offsetX + this.difficultyMedium.dimensions.width*1.25f;
			this.difficultyHard.bounds.left = this.difficultyHard.offsets.offsetX;
			this.difficultyHard.bounds.right = this.difficultyHard.offsets.offsetX + this.difficultyHard.dimensions.width;
			// Total height taken by the stacked rows. These are the taller of the two texts, the
			// first button row, the second row including its quarter-height spacing, the
			// difficulty row and the buy button.
			float requiredHeight = Math.max((highScoreHeaderBounds.bottom - highScoreHeaderBounds.top), (rowsTextBounds.bottom - rowsTextBounds.top)) + this.coinPackFiveButton.dimensions.height*2.25f + this.difficultyEasy.dimensions.height + this.buyButton.dimensions.height;
			// The panel height left below the title bar is split into six equal gaps. If the rows
			// need more than that space, the gap turns negative and the rows overlap.
			float randomOffsets = (0.8f*this.coinPackOneButton.dimensions.height - (barRect.bottom - barRect.top)/2f - requiredHeight)/6f;
			// The taller of the two texts anchors the first row. The shorter one is shifted by
			// half the height difference so both share a vertical centre.
			if ((highScoreHeaderBounds.bottom - highScoreHeaderBounds.top) >= (rowsTextBounds.bottom - rowsTextBounds.top)) {
				this.coinPackThreeButton.offsets.offsetY = barRect.bottom + randomOffsets + highScoreHeaderBounds.bottom;
				this.coinPackFourButton.offsets.offsetY = this.coinPackThreeButton.offsets.offsetY - (highScoreHeaderBounds.bottom - highScoreHeaderBounds.top)/2f + (rowsTextBounds.bottom - rowsTextBounds.top)/ 2f;
				this.coinPackFiveButton.offsets.offsetY = this.coinPackThreeButton.offsets.offsetY + randomOffsets;
			} else {
				this.coinPackFourButton.offsets.offsetY = barRect.bottom + randomOffsets + rowsTextBounds.bottom;
				this.coinPackThreeButton.offsets.offsetY = this.coinPackFourButton.offsets.offsetY - (rowsTextBounds.bottom - rowsTextBounds.top)/2f + (highScoreHeaderBounds.bottom - highScoreHeaderBounds.top)/2f;
				this.coinPackFiveButton.offsets.offsetY = this.coinPackFourButton.offsets.offsetY + randomOffsets;
			}
			this.coinPackFiveButton.bounds.top = this.coinPackFiveButton.offsets.offsetY;
			this.coinPackFiveButton.bounds.bottom = this.coinPackFiveButton.offsets.offsetY + this.coinPackFiveButton.dimensions.height;
			this.coinPackSixButton.bounds.top = this.coinPackFiveButton.offsets.offsetY;
			this.coinPackSixButton.offsets.offsetY = this.coinPackSixButton.bounds.top;
			this.coinPackSixButton.bounds.bottom = this.coinPackSixButton.bounds.top + this.coinPackSixButton.dimensions.height;
			// The second button row sits a quarter of the row height below the first.
			this.rapideButton.bounds.top = this.coinPackFiveButton.offsets.offsetY + this.coinPackFiveButton.dimensions.height + this.coinPackFiveButton.dimensions.height/4f;
			this.rapideButton.offsets.offsetY = this.rapideButton.bounds.top;
			this.rapideButton.bounds.bottom = this.rapideButton.bounds.top + this.rapideButton.dimensions.height;
			this.delirantButton.bounds.top = this.rapideButton.bounds.top;
			this.delirantButton.offsets.offsetY = this.delirantButton.bounds.top;
			this.delirantButton.bounds.bottom = this.delirantButton.bounds.top + this.delirantButton.dimensions.height;
			// All three difficulty buttons share the same top, one gap below the second button
			// row.
			this.difficultyEasy.bounds.top = this.rapideButton.bounds.bottom + randomOffsets;
			this.difficultyEasy.offsets.offsetY = this.difficultyEasy.bounds.top;
			this.difficultyEasy.bounds.bottom = this.difficultyEasy.bounds.top + this.difficultyEasy.dimensions.height;
			this.difficultyMedium.bounds.top = this.rapideButton.bounds.bottom + randomOffsets;
			this.difficultyMedium.offsets.offsetY = this.difficultyMedium.bounds.top;
			this.difficultyMedium.bounds.bottom = this.difficultyMedium.bounds.top + this.difficultyMedium.dimensions.height;
			this.difficultyHard.bounds.top = this.rapideButton.bounds.bottom + randomOffsets;
			this.difficultyHard.offsets.offsetY = this.difficultyEasy.bounds.top;
			this.difficultyHard.bounds.bottom = this.difficultyHard.bounds.top + this.difficultyHard.dimensions.height;
			// The buy button ends half its height above the panel's bottom edge.
			this.buyButton.offsets.offsetY = firstRect.bottom - 3f*this.buyButton.dimensions.height/2f;
			/* Drawing the closing icon of dialog */
			this.closeButton.dimensions.width = Math.round(this.coinPackOneButton.dimensions.width*0.11f);
			this.closeButton.dimensions.height = this.closeButton.dimensions.width;
			this.closeButton.bounds.left = firstRect.right - this.closeButton.dimensions.width/2 - this.closeButton.dimensions.width/6;
			this.closeButton.bounds.right = this.closeButton.bounds.left + this.closeButton.dimensions.width;
			this.closeButton.bounds.top = firstRect.top - this.closeButton.dimensions.height/2 + this.closeButton.dimensions.height/6;
			this.closeButton.bounds.bottom = this.closeButton.bounds.top + this.closeButton.dimensions.height;
			this.closeButton.offsets.offsetX = this.closeButton.bounds.left;
			this.closeButton.offsets.offsetY = this.closeButton.bounds.top;
			textPaint.setTextSize(this.coinPackOneButton.dimensions.width/20f);
			textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			textPaint.setColor(Color.argb(255, 0, 59, 147));
			textPaint.setStrokeWidth(this.coinPackOneButton.dimensions.width/100f);
			textPaint.setAntiAlias(true);
			// Draws a filled circle, then its border, then a white X whose arms reach a quarter of
			// the button size from the centre.
			tempCanvas.drawCircle((this.closeButton.bounds.left + this.closeButton.bounds.right)/2f, (this.closeButton.bounds.top + this.closeButton.bounds.bottom)/2f, this.closeButton.dimensions.width/2f, textPaint);
			textPaint.setColor(Color.argb(255, 0, 39, 98));
			textPaint.setStyle(Paint.Style.STROKE);
			tempCanvas.drawCircle((this.closeButton.bounds.left + this.closeButton.bounds.right)/2f, (this.closeButton.bounds.top + this.closeButton.bounds.bottom)/2f, this.closeButton.dimensions.width/2f, textPaint);
			textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			textPaint.setColor(Color.argb(255, 255, 255, 255));
			textPaint.setStrokeWidth(this.closeButton.dimensions.width/10f);
			tempCanvas.drawLine((this.closeButton.bounds.left + this.closeButton.bounds.right)/2f - this.closeButton.dimensions.width/4f, (this.closeButton.bounds.top + this.closeButton.bounds.bottom)/2f - this.closeButton.dimensions.height/4f, (this.closeButton.bounds.left + this.closeButton.bounds.right)/2f + this.closeButton.dimensions.width/4f, (this.closeButton.bounds.top + this.closeButton.bounds.bottom)/2f + this.closeButton.dimensions.height/4f, textPaint);
			tempCanvas.drawLine((this.closeButton.bounds.left + this.closeButton.bounds.right)/2f + this.closeButton.dimensions.width/4f, (this.closeButton.bounds.top + this.closeButton.bounds.bottom)/2f - this.closeButton.dimensions.height/4f, (this.closeButton.bounds.left + this.closeButton.bounds.right)/2f - this.closeButton.dimensions.width/4f, (this.closeButton.bounds.top + this.closeButton.bounds.bottom)/2f + this.closeButton.dimensions.height/4f, textPaint);
			// A count of 1 highlights easy, 2 medium, and 3 or more hard. Below 1 the previous
			// highlight is left as it was.
			if (this.difficulty.count >= 1) {
				if (this.difficulty.count < 2) {
					this.difficultyEasy.visible = true;
					this.difficultyMedium.visible = false;
					this.difficultyHard.visible = false;
				} else if (this.difficulty.count < 3) {
					this.difficultyEasy.visible = false;
					this.difficultyMedium.visible = true;
					this.difficultyHard.visible = false;
				} else {
					this.difficultyEasy.visible = false;
					this.difficultyMedium.visible = false;
					this.difficultyHard.visible = true;
				}
			}
			// Tells the renderer the cached bitmap has new content.
			state.levelDirty = true;
			state.levelDrawn = true;
		}
	}

	/**
	 * Builds the confirmation popup once, while state.confirmDrawn is false. It spans the full
	 * screen width and a third of its height, centred vertically: 1080x640 at y=640 on a 1080x1920
	 * screen. The popup's bounds are in screen coordinates, but its buttons' bounds are relative
	 * to its bitmap.
	 */
	public void drawConfirmDialog(GameState state, Context context) {
		Paint squaredPaint;
		Paint borderedPaint;
		squaredPaint = new Paint();
		borderedPaint = new Paint();
		if (!state.confirmDrawn) {
			this.boardRect.dimensions.width = this.screen.dimensions.width;
			this.boardRect.dimensions.height = Math.round(this.screen.dimensions.height/3f);
			this.boardRect.offsets.offsetX = 0f;
			this.boardRect.offsets.offsetY = (this.screen.dimensions.height-this.boardRect.dimensions.height)/2f;
			this.boardRect.bounds.left = this.boardRect.offsets.offsetX;
			this.boardRect.bounds.right = this.boardRect.bounds.left + this.boardRect.dimensions.width;
			this.boardRect.bounds.top = this.boardRect.offsets.offsetY;
			this.boardRect.bounds.bottom = this.boardRect.bounds.top + this.boardRect.dimensions.height;
			this.boardRect.bitmap = Bitmap.createBitmap(this.boardRect.dimensions.width, this.boardRect.dimensions.height, Bitmap.Config.ARGB_8888);
			RectF firstRect = new RectF();
			/* Creating the popup with a filled opaque rounded rectangle */
			squaredPaint.setColor(Color.argb(255, 0, 59, 147));
			squaredPaint.setAntiAlias(true);
			squaredPaint.setStrokeWidth(this.boardRect.dimensions.width/100f);
			squaredPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			Canvas tempCanvas = new Canvas(this.boardRect.bitmap);
			tempCanvas.drawARGB(0, 0, 0, 0);
			firstRect.left = this.boardRect.dimensions.width*0.1f;
			firstRect.right = this.boardRect.dimensions.width*0.9f;
			firstRect.bottom = this.boardRect.dimensions.height*0.91999996f;
			firstRect.top = firstRect.bottom-this.boardRect.dimensions.height*0.8f;
			tempCanvas.drawRoundRect(firstRect, this.boardRect.dimensions.width/30f, this.boardRect.dimensions.width/30f, squaredPaint);
			borderedPaint.setColor(Color.argb(255, 0, 39, 98));
			borderedPaint.setAntiAlias(true);
			borderedPaint.setStrokeWidth(this.boardRect.dimensions.width/100f);
			borderedPaint.setStyle(Paint.Style.STROKE);
			tempCanvas.drawRoundRect(firstRect, this.boardRect.dimensions.width/30f, this.boardRect.dimensions.width/30f, borderedPaint);
			Paint textPaint = new Paint();
			textPaint.setTextSize(this.boardRect.dimensions.width/30f);
			textPaint.setStrokeWidth(1f);
			textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			textPaint.setAntiAlias(true);
			/* "Yes" button of the confirmation layer */
			this.hudButtonTwo.dimensions.width = Math.round(this.boardRect.dimensions.width*0.8f/4f);
			this.hudButtonTwo.dimensions.height = Math.round(this.hudButtonTwo.dimensions.width/2.5f);
			this.hudButtonTwo.offsets.offsetX = this.hudButtonTwo.dimensions.width/4f + this.boardRect.dimensions.width*0.1f;
			this.hudButtonTwo.bounds.left = this.hudButtonTwo.offsets.offsetX;
			this.hudButtonTwo.bounds.right = this.hudButtonTwo.offsets.offsetX + this.hudButtonTwo.dimensions.width;
			this.hudButtonTwo.bounds.bottom = firstRect.bottom - this.hudButtonTwo.dimensions.height/3f;
			this.hudButtonTwo.bounds.top = this.hudButtonTwo.bounds.bottom - this.hudButtonTwo.dimensions.height;
			// The shared paints get thinner strokes for the buttons. The panel is already drawn,
			// so the change no longer affects it.
			squaredPaint.setStrokeWidth(this.hudButtonTwo.dimensions.width/50f);
			borderedPaint.setStrokeWidth(this.hudButtonTwo.dimensions.width/50f);
			tempCanvas.drawRoundRect(this.hudButtonTwo.bounds, this.hudButtonTwo.dimensions.width/20f, this.hudButtonTwo.dimensions.width/20f, squaredPaint);
			tempCanvas.drawRoundRect(this.hudButtonTwo.bounds, this.hudButtonTwo.dimensions.width/20f, this.hudButtonTwo.dimensions.width/20f, borderedPaint);
			String textToShow = context.getResources().getString(R.string.Yes);
			RectF textBounds;
			textBounds = measureAlignedText(textPaint, textToShow, Math.round(this.hudButtonTwo.bounds.right - this.hudButtonTwo.bounds.left), Math.round(this.hudButtonTwo.bounds.bottom - this.hudButtonTwo.bounds.top), 1);
			textPaint.setColor(Color.argb(255, 255, 255, 255));
			tempCanvas.drawText(textToShow, textBounds.left + this.hudButtonTwo.bounds.left, textBounds.bottom + this.hudButtonTwo.bounds.top, textPaint);
			/* "Later" button of the confirmation layer */
			this.friendsButton.dimensions.width = Math.round(this.boardRect.dimensions.width*0.8f/4f);
			this.friendsButton.dimensions.height = Math.round(this.friendsButton.dimensions.width/2.5f);
			this.friendsButton.offsets.offsetX = this.hudButtonTwo.offsets.offsetX + this.hudButtonTwo.dimensions.width*1.25f;
			this.friendsButton.bounds.left = this.friendsButton.offsets.offsetX;
			this.friendsButton.bounds.right = this.friendsButton.offsets.offsetX + this.friendsButton.dimensions.width;
			this.friendsButton.bounds.bottom = firstRect.bottom - this.friendsButton.dimensions.height/3f;
			this.friendsButton.bounds.top = this.friendsButton.bounds.bottom - this.friendsButton.dimensions.height;
			tempCanvas.drawRoundRect(this.friendsButton.bounds, this.friendsButton.dimensions.width/20f, this.friendsButton.dimensions.width/20f, squaredPaint);
			tempCanvas.drawRoundRect(this.friendsButton.bounds, this.friendsButton.dimensions.width/20f, this.friendsButton.dimensions.width/20f, borderedPaint);
			textToShow = context.getResources().getString(R.string.Later);
			textBounds = measureAlignedText(textPaint, textToShow, Math.round(this.friendsButton.bounds.right - this.friendsButton.bounds.left), Math.round(this.friendsButton.bounds.bottom - this.friendsButton.bounds.top), 1);
			textPaint.setColor(Color.argb(255, 255, 255, 255));
			tempCanvas.drawText(textToShow, textBounds.left + this.friendsButton.bounds.left, textBounds.bottom + this.friendsButton.bounds.top, textPaint);
			/* "No" button of the confirmation layer */
			this.hudButtonFour.dimensions.width = Math.round(this.boardRect.dimensions.width*0.8f/4f);
			this.hudButtonFour.dimensions.height = Math.round(this.hudButtonFour.dimensions.width/2.5f);
			this.hudButtonFour.offsets.offsetX = this.friendsButton.offsets.offsetX + this.friendsButton.dimensions.width*1.25f;
			this.hudButtonFour.bounds.left = this.hudButtonFour.offsets.offsetX;
			this.hudButtonFour.bounds.right = this.hudButtonFour.offsets.offsetX + this.hudButtonFour.dimensions.width;
			this.hudButtonFour.bounds.bottom = firstRect.bottom - this.hudButtonFour.dimensions.height/3f;
			this.hudButtonFour.bounds.top = this.hudButtonFour.bounds.bottom - this.hudButtonFour.dimensions.height;
			tempCanvas.drawRoundRect(this.hudButtonFour.bounds, this.hudButtonFour.dimensions.width/20f, this.hudButtonFour.dimensions.width/20f, squaredPaint);
			tempCanvas.drawRoundRect(this.hudButtonFour.bounds, this.hudButtonFour.dimensions.width/20f, this.hudButtonFour.dimensions.width/20f, borderedPaint);
			textToShow = context.getResources().getString(R.string.No);
			textBounds = measureAlignedText(textPaint, textToShow, Math.round(this.hudButtonFour.bounds.right - this.hudButtonFour.bounds.left), Math.round(this.hudButtonFour.bounds.bottom - this.hudButtonFour.bounds.top), 1);
			textPaint.setColor(Color.argb(255, 255, 255, 255));
			tempCanvas.drawText(textToShow, textBounds.left + this.hudButtonFour.bounds.left, textBounds.bottom + this.hudButtonFour.bounds.top, textPaint);
			// Both message lines are measured at a twentieth of the width to find the longer one.
			textPaint.setTextSize(this.boardRect.dimensions.width/20f);
			RectF likeUsBounds;
			RectF rateUsBounds;
			likeUsBounds = measureAlignedText(textPaint, context.getResources().getString(R.string.LikeUs), 0, 0, 2);
			rateUsBounds = measureAlignedText(textPaint, context.getResources().getString(R.string.RateUs), 0, 0, 2);
			float longest = Math.max(likeUsBounds.right - likeUsBounds.left, rateUsBounds.right - rateUsBounds.left);
			// 64% of the width is 80% of the panel width. The text size is scaled by that limit
			// over the measured width. For example, size 54 with a 900 px line on a 1080 px screen
			// becomes 54/900*691.2 ≈ 41.5.
			if (longest > this.boardRect.dimensions.width*0.64f) {
				/* Shrinking the text so the longest line fits */
				textPaint.setTextSize(((this.boardRect.dimensions.width/20f)/longest)*(this.boardRect.dimensions.width*0.64f));
			}
			// Re-measured at the final text size, against a box 80% of the panel width.
			likeUsBounds = measureAlignedText(textPaint, context.getResources().getString(R.string.LikeUs), Math.round(0.8f*(firstRect.right - firstRect.left)), 0, 2);
			rateUsBounds = measureAlignedText(textPaint, context.getResources().getString(R.string.RateUs), Math.round(0.8f*(firstRect.right - firstRect.left)), 0, 2);
			// Block height is the first line at 1.2 line spacing plus the second line. It is used
			// to centre both lines between the panel top and the buttons.
			float boundary = (likeUsBounds.bottom - likeUsBounds.top)*1.2f;
			boundary = boundary + rateUsBounds.bottom - rateUsBounds.top;
			tempCanvas.drawText(context.getResources().getString(R.string.LikeUs), firstRect.left + likeUsBounds.left + 0.1f*(firstRect.right - firstRect.left), firstRect.top + textBounds.bottom + ((this.hudButtonTwo.bounds.top - firstRect.top) - boundary)/2f, textPaint);
			// The second line reuses the first line's left offset so both lines start at the same
			// x.
			tempCanvas.drawText(context.getResources().getString(R.string.RateUs), firstRect.left + likeUsBounds.left + 0.1f*(firstRect.right - firstRect.left), firstRect.top + textBounds.bottom + ((this.hudButtonTwo.bounds.top - firstRect.top) - boundary)/2f + (likeUsBounds.bottom - likeUsBounds.top)*1.2f, textPaint);
			/* Close button of the confirmation layer */
			this.confirmCloseButton.dimensions.width = Math.round(this.boardRect.dimensions.width*0.11f);
			this.confirmCloseButton.dimensions.height = this.confirmCloseButton.dimensions.width;
			this.confirmCloseButton.bounds.left = firstRect.right - this.confirmCloseButton.dimensions.width/2 - this.confirmCloseButton.dimensions.width/6;
			this.confirmCloseButton.bounds.right = this.confirmCloseButton.bounds.left + this.confirmCloseButton.dimensions.width;
			this.confirmCloseButton.bounds.top = firstRect.top - this.confirmCloseButton.dimensions.height/2 + this.confirmCloseButton.dimensions.height/6;
			this.confirmCloseButton.bounds.bottom = this.confirmCloseButton.bounds.top + this.confirmCloseButton.dimensions.height;
			this.confirmCloseButton.offsets.offsetX = this.confirmCloseButton.bounds.left;
			this.confirmCloseButton.offsets.offsetY = this.confirmCloseButton.bounds.top;
			textPaint.setTextSize(this.boardRect.dimensions.width/20f);
			textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			textPaint.setColor(Color.argb(255, 0, 59, 147));
			textPaint.setStrokeWidth(this.boardRect.dimensions.width/100f);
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
			state.confirmDrawn = true;
		}
	}

	/**
	 * Starts a purchase flow for the given product
	 * @param itemPos Identifier of the product to buy
	 */
	public void launchPurchase(String itemPos) {
		try {
			this.billingHelper.launchPurchaseFlow(this.activity, itemPos, 10001, this.purchaseFinishedListener, "Abcdef");
			BillingHelper helper = this.billingHelper;
		} catch (BillingHelper.AsyncInProgressException e) {
			Log.e("In app billing", "Error launching purchase flow. Another async operation in progress.");
		}
	}
}
