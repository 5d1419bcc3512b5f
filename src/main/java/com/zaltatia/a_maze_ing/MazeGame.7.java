package com.zaltatia.a_maze_ing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

// Part of the MazeGame class. It holds the code that draws the panel of priced buttons
// and their labels, plus the fields and inner types of the class.
// The other members of the class are declared in its other parts, among them:
//   public RectF measureAlignedText(Paint paint, String text, int width, int height, int alignment)
public class MazeGame {
    public Bitmap backBuffer;
    public float ratio;
    public boolean dirty;
    public Bitmap buttonPressedBitmap;
    public boolean animating;
    public boolean active;
    public Viewport backgroundLayer = new Viewport();
    public Viewport pulseLayer = new Viewport();
    public Viewport boardLayer = new Viewport();
    public Viewport topBar = new Viewport();
    public Viewport bottomBox = new Viewport();
    public Viewport bottomBar = new Viewport();
    public Viewport panelLayer = new Viewport();
    public Size background = new Size();
    /**
     * These seven button bounds are in the coordinates of panelLayer.bitmap, not the screen,
     * because the whole panel is copied to bottomBox's top-left corner at the end.
     */
    public Viewport levelFourButton = new Viewport();
    public Viewport levelFiveButton = new Viewport();
    public Viewport levelSixButton = new Viewport();
    public Viewport levelSevenButton = new Viewport();
    public Viewport hundredFiftyCoinsButton = new Viewport();
    public Viewport levelNineButton = new Viewport();
    public Viewport fiveHundredCoinsButton = new Viewport();
    /**
     * Labels pair with buttons in field order: firstLabel with levelFiveButton, lastError with
     * levelSixButton, playerName2 with levelSevenButton, fourthLabel with hundredFiftyCoinsButton,
     * fifthLabel with levelNineButton, creditsText with fiveHundredCoinsButton.
     */
    public String firstLabel = "";
    public String lastError = "";
    public String playerName2 = "";
    public String fourthLabel = "";
    public String fifthLabel = "";
    public String creditsText = "";
    /**
     * Each flag turns one button blue, in the same button order as the labels above;
     * levelFourButton has no flag.
     */
    public boolean firstSelected = false;
    public boolean hasTwentyFivePack = false;
    public boolean billingReady = false;
    public boolean boostExpiredNotice = false;
    public boolean fifthSelected = false;
    public boolean fiveHundredCoinsUnlocked = false;

    public void renderPanel(GameView gameView, Context context) {
        // When gameView.vibrateOn is false nothing is drawn, and backBuffer keeps whatever panel
        // it last received.
        if (!gameView.vibrateOn) return;

        Paint fillPaint = new Paint();
        Paint borderPaint = new Paint();
        Paint textPaint = new Paint();
        // The panel is composed off-screen in panelLayer.bitmap, which must already exist and be
        // mutable for a Canvas to draw into it.
        Canvas canvas = new Canvas(panelLayer.bitmap);
        fillPaint.setAntiAlias(true);
        // Stroke and corner radius scale with button width; a 400px-wide button gets a 2px stroke
        // and 20px corners.
        fillPaint.setStrokeWidth(levelFourButton.dimensions.width / 200f);
        // FILL_AND_STROKE lets the fill reach out half a stroke, so it meets the border drawn over
        // it with no gap.
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(levelFourButton.dimensions.width / 200f);
        borderPaint.setStyle(Paint.Style.STROKE);

        // The first button is always grey.
        fillPaint.setColor(Color.argb(255, 127, 127, 127));
        borderPaint.setColor(Color.argb(255, 63, 63, 63));
        canvas.drawRoundRect(levelFourButton.bounds, levelFourButton.dimensions.width / 20f, levelFourButton.dimensions.width / 20f, fillPaint);
        // The stroke width is reset for each button so each border follows that button's own
        // width.
        borderPaint.setStrokeWidth(levelFourButton.dimensions.width / 200f);
        canvas.drawRoundRect(levelFourButton.bounds, levelFourButton.dimensions.width / 20f, levelFourButton.dimensions.width / 20f, borderPaint);

        // Both paints carry their colour into the next button, so each block sets both colours in
        // both branches before drawing.
        if (firstSelected) {
            fillPaint.setColor(Color.argb(255, 0, 79, 196));
            borderPaint.setColor(Color.argb(255, 0, 39, 98));
        } else {
            fillPaint.setColor(Color.argb(255, 127, 127, 127));
            borderPaint.setColor(Color.argb(255, 63, 63, 63));
        }
        canvas.drawRoundRect(levelFiveButton.bounds, levelFiveButton.dimensions.width / 20f, levelFiveButton.dimensions.width / 20f, fillPaint);
        borderPaint.setStrokeWidth(levelFiveButton.dimensions.width / 200f);
        canvas.drawRoundRect(levelFiveButton.bounds, levelFiveButton.dimensions.width / 20f, levelFiveButton.dimensions.width / 20f, borderPaint);

        if (hasTwentyFivePack) {
            fillPaint.setColor(Color.argb(255, 0, 79, 196));
            borderPaint.setColor(Color.argb(255, 0, 39, 98));
        } else {
            fillPaint.setColor(Color.argb(255, 127, 127, 127));
            borderPaint.setColor(Color.argb(255, 63, 63, 63));
        }
        canvas.drawRoundRect(levelSixButton.bounds, levelSixButton.dimensions.width / 20f, levelSixButton.dimensions.width / 20f, fillPaint);
        borderPaint.setStrokeWidth(levelSixButton.dimensions.width / 200f);
        canvas.drawRoundRect(levelSixButton.bounds, levelSixButton.dimensions.width / 20f, levelSixButton.dimensions.width / 20f, borderPaint);

        if (billingReady) {
            fillPaint.setColor(Color.argb(255, 0, 79, 196));
            borderPaint.setColor(Color.argb(255, 0, 39, 98));
        } else {
            fillPaint.setColor(Color.argb(255, 127, 127, 127));
            borderPaint.setColor(Color.argb(255, 63, 63, 63));
        }
        canvas.drawRoundRect(levelSevenButton.bounds, levelSevenButton.dimensions.width / 20f, levelSevenButton.dimensions.width / 20f, fillPaint);
        borderPaint.setStrokeWidth(levelSevenButton.dimensions.width / 200f);
        canvas.drawRoundRect(levelSevenButton.bounds, levelSevenButton.dimensions.width / 20f, levelSevenButton.dimensions.width / 20f, borderPaint);

        if (boostExpiredNotice) {
            fillPaint.setColor(Color.argb(255, 0, 79, 196));
            borderPaint.setColor(Color.argb(255, 0, 39, 98));
        } else {
            fillPaint.setColor(Color.argb(255, 127, 127, 127));
            borderPaint.setColor(Color.argb(255, 63, 63, 63));
        }
        canvas.drawRoundRect(hundredFiftyCoinsButton.bounds, hundredFiftyCoinsButton.dimensions.width / 20f, hundredFiftyCoinsButton.dimensions.width / 20f, fillPaint);
        borderPaint.setStrokeWidth(hundredFiftyCoinsButton.dimensions.width / 200f);
        canvas.drawRoundRect(hundredFiftyCoinsButton.bounds, hundredFiftyCoinsButton.dimensions.width / 20f, hundredFiftyCoinsButton.dimensions.width / 20f, borderPaint);

        if (fifthSelected) {
            fillPaint.setColor(Color.argb(255, 0, 79, 196));
            borderPaint.setColor(Color.argb(255, 0, 39, 98));
        } else {
            fillPaint.setColor(Color.argb(255, 127, 127, 127));
            borderPaint.setColor(Color.argb(255, 63, 63, 63));
        }
        canvas.drawRoundRect(levelNineButton.bounds, levelNineButton.dimensions.width / 20f, levelNineButton.dimensions.width / 20f, fillPaint);
        borderPaint.setStrokeWidth(levelNineButton.dimensions.width / 200f);
        canvas.drawRoundRect(levelNineButton.bounds, levelNineButton.dimensions.width / 20f, levelNineButton.dimensions.width / 20f, borderPaint);

        if (fiveHundredCoinsUnlocked) {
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

        String text, text2;
        RectF textBounds;
        // The start size only measures the font. Line height grows with text size, so the rescale
        // below targets a line height of 0.8 × box height / 23.5. For a 470px box that is 16px: if
        // size 30 gives a 35px line, the new size is 30 × 16 / 35 ≈ 13.7.
        float textSize = bottomBox.dimensions.width / 30f;
        textPaint.setStrokeWidth(1);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        float textHeight = textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top;
        // scale the text so that its line height fits the bottom box
        textPaint.setTextSize(textSize / (textHeight * 23.5f) * (bottomBox.dimensions.height * 0.8f));
        // This must follow the resize. The rounded line height is reused as the padding unit for
        // labels, icon and price.
        paddingPixels = Math.round(textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent);

        text = context.getResources().getString(R.string.bientot);
        // The label is laid out across the full button width, then moved right by half the
        // padding.
        textBounds = measureAlignedText(textPaint, text, levelFourButton.dimensions.width, levelFourButton.dimensions.height, 2);
        // White is set again before each button's text.
        textPaint.setColor(Color.argb(255, 255, 255, 255));
        // paddingPixels / 2 is integer division, so an odd padding of 21 moves the label by 10px.
        canvas.drawText(text, levelFourButton.bounds.left + textBounds.left + paddingPixels / 2, levelFourButton.bounds.top + textBounds.bottom, textPaint);
        // The icon sits half a padding in from the right edge and 0.6 padding below the top; with
        // padding 20 that is 10px and 12px.
        canvas.drawBitmap(buttonPressedBitmap, levelFourButton.bounds.right - paddingPixels * 0.5f - buttonPressedBitmap.getWidth(), levelFourButton.bounds.top + (paddingPixels * 1.2f) / 2, null);
        // The prices are fixed strings: 1, 10, 25, 60, 150, 200 and 500, one per button in drawing
        // order.
        text2 = "1";
        // The price is laid out in the width left of the icon. A 300px button with padding 20 and
        // a 40px icon gives 300 − 15 − 40 = 245px.
        textBounds = measureAlignedText(textPaint, text2, levelFourButton.dimensions.width - Math.round(paddingPixels * 0.75f) - buttonPressedBitmap.getWidth(), levelFourButton.dimensions.height, 3);
        canvas.drawText(text2, levelFourButton.bounds.left + textBounds.left, levelFourButton.bounds.top + textBounds.bottom, textPaint);

        // The label fields start as empty strings, so a button keeps its price and icon even
        // before its label is set.
        text = firstLabel;
        textBounds = measureAlignedText(textPaint, text, levelFiveButton.dimensions.width, levelFiveButton.dimensions.height, 2);
        textPaint.setColor(Color.argb(255, 255, 255, 255));
        canvas.drawText(text, levelFiveButton.bounds.left + textBounds.left + paddingPixels / 2, levelFiveButton.bounds.top + textBounds.bottom, textPaint);
        canvas.drawBitmap(buttonPressedBitmap, levelFiveButton.bounds.right - paddingPixels * 0.5f - buttonPressedBitmap.getWidth(), levelFiveButton.bounds.top + (paddingPixels * 1.2f) / 2, null);
        text2 = "10";
        textBounds = measureAlignedText(textPaint, text2, levelFiveButton.dimensions.width - Math.round(paddingPixels * 0.75f) - buttonPressedBitmap.getWidth(), levelFiveButton.dimensions.height, 3);
        canvas.drawText(text2, levelFiveButton.bounds.left + textBounds.left, levelFiveButton.bounds.top + textBounds.bottom, textPaint);

        text = lastError;
        textBounds = measureAlignedText(textPaint, text, levelSixButton.dimensions.width, levelSixButton.dimensions.height, 2);
        textPaint.setColor(Color.argb(255, 255, 255, 255));
        canvas.drawText(text, levelSixButton.bounds.left + textBounds.left + paddingPixels / 2, levelSixButton.bounds.top + textBounds.bottom, textPaint);
        canvas.drawBitmap(buttonPressedBitmap, levelSixButton.bounds.right - paddingPixels * 0.5f - buttonPressedBitmap.getWidth(), levelSixButton.bounds.top + (paddingPixels * 1.2f) / 2, null);
        text2 = "25";
        textBounds = measureAlignedText(textPaint, text2, levelSixButton.dimensions.width - Math.round(paddingPixels * 0.75f) - buttonPressedBitmap.getWidth(), levelSixButton.dimensions.height, 3);
        canvas.drawText(text2, levelSixButton.bounds.left + textBounds.left, levelSixButton.bounds.top + textBounds.bottom, textPaint);

        text = playerName2;
        textBounds = measureAlignedText(textPaint, text, levelSevenButton.dimensions.width, levelSevenButton.dimensions.height, 2);
        textPaint.setColor(Color.argb(255, 255, 255, 255));
        canvas.drawText(text, levelSevenButton.bounds.left + textBounds.left + paddingPixels / 2, levelSevenButton.bounds.top + textBounds.bottom, textPaint);
        canvas.drawBitmap(buttonPressedBitmap, levelSevenButton.bounds.right - paddingPixels * 0.5f - buttonPressedBitmap.getWidth(), levelSevenButton.bounds.top + (paddingPixels * 1.2f) / 2, null);
        text2 = "60";
        textBounds = measureAlignedText(textPaint, text2, levelSevenButton.dimensions.width - Math.round(paddingPixels * 0.75f) - buttonPressedBitmap.getWidth(), levelSevenButton.dimensions.height, 3);
        canvas.drawText(text2, levelSevenButton.bounds.left + textBounds.left, levelSevenButton.bounds.top + textBounds.bottom, textPaint);

        text = fourthLabel;
        textBounds = measureAlignedText(textPaint, text, hundredFiftyCoinsButton.dimensions.width, hundredFiftyCoinsButton.dimensions.height, 2);
        textPaint.setColor(Color.argb(255, 255, 255, 255));
        canvas.drawText(text, hundredFiftyCoinsButton.bounds.left + textBounds.left + paddingPixels / 2, hundredFiftyCoinsButton.bounds.top + textBounds.bottom, textPaint);
        canvas.drawBitmap(buttonPressedBitmap, hundredFiftyCoinsButton.bounds.right - paddingPixels * 0.5f - buttonPressedBitmap.getWidth(), hundredFiftyCoinsButton.bounds.top + (paddingPixels * 1.2f) / 2, null);
        text2 = "150";
        textBounds = measureAlignedText(textPaint, text2, hundredFiftyCoinsButton.dimensions.width - Math.round(paddingPixels * 0.75f) - buttonPressedBitmap.getWidth(), hundredFiftyCoinsButton.dimensions.height, 3);
        canvas.drawText(text2, hundredFiftyCoinsButton.bounds.left + textBounds.left, hundredFiftyCoinsButton.bounds.top + textBounds.bottom, textPaint);

        text = fifthLabel;
        textBounds = measureAlignedText(textPaint, text, levelNineButton.dimensions.width, levelNineButton.dimensions.height, 2);
        textPaint.setColor(Color.argb(255, 255, 255, 255));
        canvas.drawText(text, levelNineButton.bounds.left + textBounds.left + paddingPixels / 2, levelNineButton.bounds.top + textBounds.bottom, textPaint);
        canvas.drawBitmap(buttonPressedBitmap, levelNineButton.bounds.right - paddingPixels * 0.5f - buttonPressedBitmap.getWidth(), levelNineButton.bounds.top + (paddingPixels * 1.2f) / 2, null);
        text2 = "200";
        textBounds = measureAlignedText(textPaint, text2, levelNineButton.dimensions.width - Math.round(paddingPixels * 0.75f) - buttonPressedBitmap.getWidth(), levelNineButton.dimensions.height, 3);
        canvas.drawText(text2, levelNineButton.bounds.left + textBounds.left, levelNineButton.bounds.top + textBounds.bottom, textPaint);

        text = creditsText;
        textBounds = measureAlignedText(textPaint, text, fiveHundredCoinsButton.dimensions.width, fiveHundredCoinsButton.dimensions.height, 2);
        textPaint.setColor(Color.argb(255, 255, 255, 255));
        canvas.drawText(text, fiveHundredCoinsButton.bounds.left + textBounds.left + paddingPixels / 2, fiveHundredCoinsButton.bounds.top + textBounds.bottom, textPaint);
        canvas.drawBitmap(buttonPressedBitmap, fiveHundredCoinsButton.bounds.right - paddingPixels * 0.5f - buttonPressedBitmap.getWidth(), fiveHundredCoinsButton.bounds.top + (paddingPixels * 1.2f) / 2, null);
        text2 = "500";
        textBounds = measureAlignedText(textPaint, text2, fiveHundredCoinsButton.dimensions.width - Math.round(paddingPixels * 0.75f) - buttonPressedBitmap.getWidth(), fiveHundredCoinsButton.dimensions.height, 3);
        canvas.drawText(text2, fiveHundredCoinsButton.bounds.left + textBounds.left, fiveHundredCoinsButton.bounds.top + textBounds.bottom, textPaint);

        // The copy must come after all button drawing. Without a Paint, the panel pixels are drawn
        // over backBuffer at bottomBox's top-left.
        Canvas boardCanvas = new Canvas(backBuffer);
        boardCanvas.drawBitmap(panelLayer.bitmap, bottomBox.bounds.left, bottomBox.bounds.top, null);
    }

    public class Pulse {
        public long timestamp;
        public float duration;
    }

    public class Label {
        public String text;
        public int count;
        public float scale;
        public RectF bounds = new RectF();
    }

    public class Layout {
        public float x, y;
        public int index;
    }

    /**
     * The sizes are floats, so the width divisions above stay fractional.
     */
    public class Size {
        public float width, height;
    }
}
