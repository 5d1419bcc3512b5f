package com.zaltatia.a_maze_ing;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holds the screen layout of the game's menus and panels as a set of Viewport fields, hit-tests
 * taps against them and restores per-level progress from XML. Every Viewport is allocated in the
 * constructor, so layout and tap code can write to its fields without null checks.
 */
public class MazeGame {

    public int currentLevel2;

    public ArrayList<HudLayout> levels;
    public Viewport coinPackOneButton;
    public Viewport buyButton;


    public boolean adsAvailable;

    public class Size
    {
        public float width;
        public float height;
    }

    public class Label
    {
        public int count;
        public String text;
        public RectF bounds;
        public float scale;

        public Label()
        {
            // bounds is allocated here so callers can set its edges directly.
            bounds = new RectF();
        }
    }
    public Label coinSlot;

    public class Pulse
    {
        public long timestamp;
        public float duration;
    }

    public class Layout
    {
        public float x;
        public float y;
        public int index;
    }
    public Bitmap buttonBitmap;

    public Bitmap buttonPressedBitmap;
    public boolean dirty;
    public Viewport coinPackFiveButton;
    public Viewport coinPackSixButton;
    public Viewport rapideButton;
    public Viewport delirantButton;
    public Viewport difficultyEasy;
    public Viewport difficultyMedium;
    public Viewport difficultyHard;
    public Viewport closeButton;
    public Viewport getMoreBox;
    public boolean animating;
    public Viewport freeBox;
    public Viewport closeButton2;
    public Viewport backButton;
    public Viewport closeDialogButton;
    public Viewport levelFourButton;
    public Viewport levelFiveButton;
    public Viewport levelSixButton;
    public Viewport levelSevenButton;
    public Viewport hundredFiftyCoinsButton;
    public Viewport levelNineButton;
    public Viewport fiveHundredCoinsButton;



    public void handleTap(MotionEvent event, GameView view, Context context)
    {
        // Taps act on release, so a press that is dragged or held still produces nothing until
        // ACTION_UP.
        if(event.getActionMasked() == MotionEvent.ACTION_UP)
        {
            // Only a release less than 200 ms after the down event counts as a tap. Both times
            // come from the same event, so they share one clock.
            if(event.getEventTime()-event.getDownTime()<200)	// regular tap, not a long press
            {

                // The buy button's offsets are relative to coinPackOneButton, whose offsets are
                // relative to bottomBox, so the absolute edge is the sum of all three. Every test
                // below uses the same chain and half-open ranges: the left and top edges hit, the
                // right and bottom edges do not. The tests are independent ifs, so overlapping
                // buttons would all react to one tap.
                if((event.getX() >= buyButton.offsets.x + coinPackOneButton.offsets.x + bottomBox.offsets.x) && (event.getX() < buyButton.offsets.x + coinPackOneButton.offsets.x + bottomBox.offsets.x + buyButton.dimensions.width)
                        &&(event.getY() >= buyButton.offsets.y + coinPackOneButton.offsets.y + bottomBox.offsets.y)&&(event.getY() < buyButton.offsets.y + coinPackOneButton.offsets.y + bottomBox.offsets.y + buyButton.dimensions.height))
                {
                    if(coinSlot.count>=1)
                    {
                        // The charge depends on the selected difficulty (easy 1, medium 2, hard 3)
                        // and is skipped while boostActive is set. Only the first selected
                        // difficulty in this order is charged, and if none is selected nothing is
                        // deducted. The single & evaluates both operands, which is harmless here
                        // because both are plain fields.
                        if(difficultyEasy.dirty&!(boostActive)) coinSlot.count-=1;
                        else if(difficultyMedium.dirty&!(boostActive)) coinSlot.count-=2;
                        else if(difficultyHard.dirty&!(boostActive)) coinSlot.count-=3;
                        buyButton.dirty = true;
                        view.titleShowing = false;
                        view.inGame = false;
                        view.playing = true;
                        view.paused = false;
                        view.musicOn = false;
                    }

                    else
                    {
                        buildMenu(view, context);
                    }
                }




                if((event.getX() >= closeButton.offsets.x + coinPackOneButton.offsets.x + bottomBox.offsets.x) && (event.getX() < closeButton.offsets.x + coinPackOneButton.offsets.x + bottomBox.offsets.x + closeButton.dimensions.width)
                        &&(event.getY() >= closeButton.offsets.y + coinPackOneButton.offsets.y + bottomBox.offsets.y)&&(event.getY() < closeButton.offsets.y + coinPackOneButton.offsets.y + bottomBox.offsets.y + closeButton.dimensions.height))
                {
                    consumeInput(view);
                }


                if((event.getX() >= coinPackFiveButton.offsets.x + coinPackOneButton.offsets.x + bottomBox.offsets.x) && (event.getX() < coinPackFiveButton.offsets.x + coinPackOneButton.offsets.x + bottomBox.offsets.x + coinPackFiveButton.dimensions.width)
                        &&(event.getY() >= coinPackFiveButton.offsets.y + coinPackOneButton.offsets.y + bottomBox.offsets.y)&&(event.getY() < coinPackFiveButton.offsets.y + coinPackOneButton.offsets.y + bottomBox.offsets.y + coinPackFiveButton.dimensions.height))
                {
                    // These four buttons form one exclusive group. Each branch sets all four
                    // flags, so exactly one stays selected after any tap on the group.
                    coinPackFiveButton.dirty = true;
                    coinPackSixButton.dirty = false;
                    rapideButton.dirty = false;
                    delirantButton.dirty = false;
                }



                if((event.getX() >= coinPackSixButton.offsets.x + coinPackOneButton.offsets.x + bottomBox.offsets.x) && (event.getX() < coinPackSixButton.offsets.x + coinPackOneButton.offsets.x + bottomBox.offsets.x + coinPackSixButton.dimensions.width)
                        &&(event.getY() >= coinPackSixButton.offsets.y + coinPackOneButton.offsets.y + bottomBox.offsets.y)&&(event.getY() < coinPackSixButton.offsets.y + coinPackOneButton.offsets.y + bottomBox.offsets.y + coinPackSixButton.dimensions.height))
                {
                    coinPackFiveButton.dirty = false;
                    coinPackSixButton.dirty = true;
                    rapideButton.dirty = false;
                    delirantButton.dirty = false;
                }



                // Rapide
                if((event.getX() >= rapideButton.offsets.x + coinPackOneButton.offsets.x + bottomBox.offsets.x) && (event.getX() < rapideButton.offsets.x + coinPackOneButton.offsets.x + bottomBox.offsets.x + rapideButton.dimensions.width)
                        &&(event.getY() >= rapideButton.offsets.y + coinPackOneButton.offsets.y + bottomBox.offsets.y)&&(event.getY() < rapideButton.offsets.y + coinPackOneButton.offsets.y + bottomBox.offsets.y + rapideButton.dimensions.height))
                {
                    coinPackFiveButton.dirty = false;
                    coinPackSixButton.dirty = false;
                    rapideButton.dirty = true;
                    delirantButton.dirty = false;
                }



                // Délirant
                if((event.getX() >= delirantButton.offsets.x + coinPackOneButton.offsets.x + bottomBox.offsets.x) && (event.getX() < delirantButton.offsets.x + coinPackOneButton.offsets.x + bottomBox.offsets.x + delirantButton.dimensions.width)
                        &&(event.getY() >= delirantButton.offsets.y + coinPackOneButton.offsets.y + bottomBox.offsets.y)&&(event.getY() < delirantButton.offsets.y + coinPackOneButton.offsets.y + bottomBox.offsets.y + delirantButton.dimensions.height))
                {
                    coinPackFiveButton.dirty = false;
                    coinPackSixButton.dirty = false;
                    rapideButton.dirty = false;
                    delirantButton.dirty = true;
                }

                // Difficulté : facile
                if((event.getX() >= difficultyEasy.offsets.x + coinPackOneButton.offsets.x + bottomBox.offsets.x) && (event.getX() < difficultyEasy.offsets.x + coinPackOneButton.offsets.x + bottomBox.offsets.x + difficultyEasy.dimensions.width)
                        &&(event.getY() >= difficultyEasy.offsets.y + coinPackOneButton.offsets.y + bottomBox.offsets.y)&&(event.getY() < difficultyEasy.offsets.y + coinPackOneButton.offsets.y + bottomBox.offsets.y + difficultyEasy.dimensions.height))
                {
                    // A difficulty can be selected only when coinSlot.count covers its cost: 1, 2
                    // or 3, matching the amounts charged on buy. Otherwise buildMenu is called and
                    // the current selection is left as it was.
                    if(coinSlot.count>=1)
                    {
                        difficultyEasy.dirty = true;
                        difficultyMedium.dirty = false;
                        difficultyHard.dirty = false;
                    }
                    else
                    {
                        buildMenu(view, context);
                    }
                }



                // Difficulté : moyenne
                if((event.getX() >= difficultyMedium.offsets.x + coinPackOneButton.offsets.x + bottomBox.offsets.x) && (event.getX() < difficultyMedium.offsets.x + coinPackOneButton.offsets.x + bottomBox.offsets.x + difficultyMedium.dimensions.width)
                        &&(event.getY() >= difficultyMedium.offsets.y + coinPackOneButton.offsets.y + bottomBox.offsets.y)&&(event.getY() < difficultyMedium.offsets.y + coinPackOneButton.offsets.y + bottomBox.offsets.y + difficultyMedium.dimensions.height))
                {
                    if(coinSlot.count>=2)
                    {
                        difficultyEasy.dirty = false;
                        difficultyMedium.dirty = true;
                        difficultyHard.dirty = false;
                    }
                    else
                    {
                        buildMenu(view, context);
                    }
                }


                // Difficulté : difficile
                if((event.getX() >= difficultyHard.offsets.x + coinPackOneButton.offsets.x + bottomBox.offsets.x) && (event.getX() < difficultyHard.offsets.x + coinPackOneButton.offsets.x + bottomBox.offsets.x + difficultyHard.dimensions.width)
                        &&(event.getY() >= difficultyHard.offsets.y + coinPackOneButton.offsets.y + bottomBox.offsets.y)&&(event.getY() < difficultyHard.offsets.y + coinPackOneButton.offsets.y + bottomBox.offsets.y + difficultyHard.dimensions.height))
                {
                    if(coinSlot.count>=3)
                    {
                        difficultyEasy.dirty = false;
                        difficultyMedium.dirty = false;
                        difficultyHard.dirty = true;
                    }
                    else
                    {
                        buildMenu(view, context);
                    }
                }
            }
        }
    }



    public void layoutHeader(GameView view)
    {
        buttonFour.offsets.x = 0.0f;

        buttonFour.offsets.y = backButton.offsets.y + backButton.dimensions.height;
        buttonFour.dimensions.width = view.surfaceInfo.width;
        // The header strip spans the full surface width and is 1/15 of its height, placed directly
        // under backButton. With a 1920 px surface it is 128 px tall.
        buttonFour.dimensions.height = (int)Math.round((float)(view.surfaceInfo.height)/15.0f);
        // The resource is decoded and scaled again on every call, so the bitmap always matches the
        // current strip size.
        buttonFour.bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(view.getResources(), R.drawable.boistitre2), buttonFour.dimensions.width, buttonFour.dimensions.height, true);

        // Three buttons, each 85% of a quarter of the strip width, are separated by four equal
        // gaps of (W - 3w)/4. Example: W = 1080 gives w = round(229.5) = 230, a gap of round(97.5)
        // = 98, and buttons at 98, 426 and 754.
        leftButton.dimensions.width = (int)Math.round((buttonFour.dimensions.width/4.0f)*0.85f);
        leftButton.dimensions.height = (int)Math.round(buttonFour.dimensions.height*0.68f);
        leftButton.offsets.x = buttonFour.offsets.x + (int)Math.round(((buttonFour.dimensions.width-3*leftButton.dimensions.width)/4.0f));
        // Centred vertically, then raised by 1 px. Example: round((128 - 87) / 2) - 1 = 20.
        leftButton.offsets.y = buttonFour.offsets.y + (int)Math.round((((float)buttonFour.dimensions.height-leftButton.dimensions.height)/2.0f))-1;

        // Both indices are half the button height, rounded. With a height of 87 this gives
        // round(43.5) = 44.
        leftButton.indices.x = (int)Math.round((leftButton.dimensions.height)/2.0f);
        leftButton.indices.y = leftButton.indices.x;
        middleButton.dimensions.width = leftButton.dimensions.width;
        middleButton.dimensions.height = leftButton.dimensions.height;
        // The middle and right buttons copy the left one's size and step right by one width plus
        // one gap, so leftButton must be laid out first.
        middleButton.offsets.x = leftButton.offsets.x + leftButton.dimensions.width + (int)Math.round(((buttonFour.dimensions.width-3*leftButton.dimensions.width)/4.0f));
        middleButton.offsets.y = leftButton.offsets.y;
        middleButton.indices.x = (int)Math.round((middleButton.dimensions.height)/2.0f);
        middleButton.indices.y = middleButton.indices.x;
        friendsButtonFrame.dimensions.width = leftButton.dimensions.width;
        friendsButtonFrame.dimensions.height = leftButton.dimensions.height;
        friendsButtonFrame.offsets.x = middleButton.offsets.x + middleButton.dimensions.width + (int)Math.round(((buttonFour.dimensions.width-3*leftButton.dimensions.width)/4.0f));
        friendsButtonFrame.offsets.y = leftButton.offsets.y;
        friendsButtonFrame.indices.x = (int)Math.round((friendsButtonFrame.dimensions.height)/2.0f);
        friendsButtonFrame.indices.y = friendsButtonFrame.indices.x;

    }




    public void drawPopup(GameView view, Context context)
    {
        // populate the popup
        Paint paint;
        Paint fillPaint;
        Paint edgePaint;
        Canvas canvas;
        paint = new Paint();
        fillPaint = new Paint();
        edgePaint = new Paint();

        float textHeight = (float)(bottomBox.dimensions.width/30.0f);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextSize((float)textHeight);
        float height = paint.getFontMetrics().bottom-paint.getFontMetrics().top;
        float inclusiveWidth = (float)(bottomBox.dimensions.width/30.0f);
        // The text size is rescaled so that 23.5 text lines fill 80% of bottomBox's height. Line
        // height grows in proportion to text size, so the measure at width/30 gives the ratio.
        // Example: a box 1920 high gives 1536 px, or about 65 px per line.
        textHeight = (float)(((float)(bottomBox.dimensions.height)*0.8f)*((float)(inclusiveWidth)/(height*23.5f)));
        paint.setTextSize((float)textHeight);


        // new bitmap popup to be drawn onto
        int rawHeight = (int)Math.floor(paint.getFontMetrics().bottom - paint.getFontMetrics().top);
        // The popup is 23.5 lines tall with a 1:1.6 width to height ratio. With rawHeight 65:
        // height round(1527.5) = 1528 and width round(955.0) = 955.
        buttonSeven.dimensions.height = Math.round(rawHeight*23.5f);
        buttonSeven.dimensions.width = Math.round(buttonSeven.dimensions.height/1.6f);

        // The popup is centred in bottomBox. All bounds drawn on this canvas are in bottomBox
        // coordinates, because the bitmap covers the whole box.
        buttonSeven.bounds.left = (bottomBox.dimensions.width-buttonSeven.dimensions.width)/2;
        buttonSeven.bounds.right = buttonSeven.bounds.left + buttonSeven.dimensions.width;
        buttonSeven.bounds.top = (bottomBox.dimensions.height-buttonSeven.dimensions.height)/2;
        buttonSeven.bounds.bottom = buttonSeven.bounds.top + buttonSeven.dimensions.height;


        // The bitmap starts fully transparent, so only the drawn panels cover what lies beneath
        // when it is composited over bottomBox.
        buttonSeven.bitmap = Bitmap.createBitmap(bottomBox.dimensions.width, bottomBox.dimensions.height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(buttonSeven.bitmap);
        canvas.drawARGB(0, 0, 0, 0);
        fillPaint.setColor(Color.argb(255, 0, 59, 147));
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth((float)buttonSeven.dimensions.width/100.0f);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Each panel is filled and then stroked with the same rectangle, so the border lies on
        // top. The stroke width is reset before each panel because it is 1% of that panel's own
        // width.
        canvas.drawRoundRect(buttonSeven.bounds, buttonSeven.dimensions.width/20.0f, buttonSeven.dimensions.width/20.0f, fillPaint);
        edgePaint.setColor(Color.argb(255, 0, 39, 98));
        edgePaint.setAntiAlias(true);
        edgePaint.setStrokeWidth((float)buttonSeven.dimensions.width/100.0f);
        edgePaint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(buttonSeven.bounds, buttonSeven.dimensions.width/20.0f, buttonSeven.dimensions.width/20.0f, edgePaint);

        getMoreBox.dimensions.width = Math.round(buttonSeven.dimensions.width*0.9f);
        // Vertical budget in lines: 2.5 for the title, 4.5 for getMoreBox, a 0.5 gap, then 15.5
        // for freeBox. That makes 23 of the popup's 23.5 lines.
        getMoreBox.dimensions.height = Math.round(rawHeight*4.5f);
        getMoreBox.bounds.left = buttonSeven.bounds.left + (buttonSeven.dimensions.width - getMoreBox.dimensions.width)/2;
        getMoreBox.bounds.right = getMoreBox.bounds.left + getMoreBox.dimensions.width;
        getMoreBox.bounds.top = Math.round(buttonSeven.bounds.top + rawHeight*2.5f);
        getMoreBox.bounds.bottom = getMoreBox.bounds.top + getMoreBox.dimensions.height;

        fillPaint.setColor(Color.argb(255, 0, 69, 173));
        canvas.drawRoundRect(getMoreBox.bounds, getMoreBox.dimensions.width/20.0f, getMoreBox.dimensions.width/20.0f, fillPaint);
        edgePaint.setStrokeWidth((float)getMoreBox.dimensions.width/100.0f);
        canvas.drawRoundRect(getMoreBox.bounds, getMoreBox.dimensions.width/20.0f, getMoreBox.dimensions.width/20.0f, edgePaint);

        freeBox.dimensions.width = Math.round(buttonSeven.dimensions.width*0.9f);
        freeBox.dimensions.height = Math.round(rawHeight*15.5f);
        freeBox.bounds.left = buttonSeven.bounds.left + (buttonSeven.dimensions.width - freeBox.dimensions.width)/2;
        freeBox.bounds.right = freeBox.bounds.left + freeBox.dimensions.width;
        freeBox.bounds.top = getMoreBox.bounds.bottom + rawHeight/2;
        freeBox.bounds.bottom = freeBox.bounds.top + freeBox.dimensions.height;

        canvas.drawRoundRect(freeBox.bounds, freeBox.dimensions.width/20.0f, freeBox.dimensions.width/20.0f, fillPaint);
        edgePaint.setStrokeWidth((float)freeBox.dimensions.width/100.0f);
        canvas.drawRoundRect(freeBox.bounds, freeBox.dimensions.width/20.0f, freeBox.dimensions.width/20.0f, edgePaint);

        levelFourButton.dimensions.width = Math.round(buttonSeven.dimensions.width*0.8f);
        levelFourButton.dimensions.height = rawHeight*2;
        levelFourButton.bounds.left = buttonSeven.bounds.left + (buttonSeven.dimensions.width - levelFourButton.dimensions.width)/2;
        levelFourButton.bounds.right = levelFourButton.bounds.left + levelFourButton.dimensions.width;
        // This button starts 2 lines into getMoreBox and is 2 lines tall, ending at 4 of its 4.5
        // lines.
        levelFourButton.bounds.top = getMoreBox.bounds.top + rawHeight*2;
        levelFourButton.bounds.bottom = levelFourButton.bounds.top + levelFourButton.dimensions.height;


        levelFiveButton.dimensions.width = Math.round(buttonSeven.dimensions.width*0.8f);
        levelFiveButton.dimensions.height = rawHeight*2;
        levelFiveButton.bounds.left = buttonSeven.bounds.left + (buttonSeven.dimensions.width - levelFiveButton.dimensions.width)/2;
        levelFiveButton.bounds.right = levelFiveButton.bounds.left + levelFiveButton.dimensions.width;
        // Six 2-line buttons are stacked in freeBox with 0.5-line gaps and a 0.5-line top margin:
        // 0.5 + 6×2 + 5×0.5 = 15 of freeBox's 15.5 lines. Each top depends on the previous
        // button's bottom, so they must be laid out in this order.
        levelFiveButton.bounds.top = freeBox.bounds.top + rawHeight*0.5f;
        levelFiveButton.bounds.bottom = levelFiveButton.bounds.top + levelFiveButton.dimensions.height;

        levelSixButton.dimensions.width = Math.round(buttonSeven.dimensions.width*0.8f);
        levelSixButton.dimensions.height = rawHeight*2;
        levelSixButton.bounds.left = buttonSeven.bounds.left + (buttonSeven.dimensions.width - levelSixButton.dimensions.width)/2;
        levelSixButton.bounds.right = levelSixButton.bounds.left + levelSixButton.dimensions.width;
        levelSixButton.bounds.top = levelFiveButton.bounds.bottom + rawHeight*0.5f;
        levelSixButton.bounds.bottom = levelSixButton.bounds.top + levelSixButton.dimensions.height;


        levelSevenButton.dimensions.width = Math.round(buttonSeven.dimensions.width*0.8f);
        levelSevenButton.dimensions.height = rawHeight*2;
        levelSevenButton.bounds.left = buttonSeven.bounds.left + (buttonSeven.dimensions.width - levelSevenButton.dimensions.width)/2;
        levelSevenButton.bounds.right = levelSevenButton.bounds.left + levelSevenButton.dimensions.width;
        levelSevenButton.bounds.top = levelSixButton.bounds.bottom + rawHeight*0.5f;
        levelSevenButton.bounds.bottom = levelSevenButton.bounds.top + levelSevenButton.dimensions.height;


        hundredFiftyCoinsButton.dimensions.width = Math.round(buttonSeven.dimensions.width*0.8f);
        hundredFiftyCoinsButton.dimensions.height = rawHeight*2;
        hundredFiftyCoinsButton.bounds.left = buttonSeven.bounds.left + (buttonSeven.dimensions.width - hundredFiftyCoinsButton.dimensions.width)/2;
        hundredFiftyCoinsButton.bounds.right = hundredFiftyCoinsButton.bounds.left + hundredFiftyCoinsButton.dimensions.width;
        hundredFiftyCoinsButton.bounds.top = levelSevenButton.bounds.bottom + rawHeight*0.5f;
        hundredFiftyCoinsButton.bounds.bottom = hundredFiftyCoinsButton.bounds.top + hundredFiftyCoinsButton.dimensions.height;

        levelNineButton.dimensions.width = Math.round(buttonSeven.dimensions.width*0.8f);
        levelNineButton.dimensions.height = rawHeight*2;
        levelNineButton.bounds.left = buttonSeven.bounds.left + (buttonSeven.dimensions.width - levelNineButton.dimensions.width)/2;
        levelNineButton.bounds.right = levelNineButton.bounds.left + levelNineButton.dimensions.width;
        levelNineButton.bounds.top = hundredFiftyCoinsButton.bounds.bottom + rawHeight*0.5f;
        levelNineButton.bounds.bottom = levelNineButton.bounds.top + levelNineButton.dimensions.height;

        fiveHundredCoinsButton.dimensions.width = Math.round(buttonSeven.dimensions.width*0.8f);
        fiveHundredCoinsButton.dimensions.height = rawHeight*2;
        fiveHundredCoinsButton.bounds.left = buttonSeven.bounds.left + (buttonSeven.dimensions.width - fiveHundredCoinsButton.dimensions.width)/2;
        fiveHundredCoinsButton.bounds.right = fiveHundredCoinsButton.bounds.left + fiveHundredCoinsButton.dimensions.width;
        fiveHundredCoinsButton.bounds.top = levelNineButton.bounds.bottom + rawHeight*0.5f;
        fiveHundredCoinsButton.bounds.bottom = fiveHundredCoinsButton.bounds.top + fiveHundredCoinsButton.dimensions.height;


        // cross to close the menu
        closeDialogButton.dimensions.width = Math.round(buttonSeven.dimensions.width*0.13f);
        closeDialogButton.dimensions.height = closeDialogButton.dimensions.width;
        closeDialogButton.bounds.left = buttonSeven.bounds.right - (closeDialogButton.dimensions.width/2) - (closeDialogButton.dimensions.width/6);
        closeDialogButton.bounds.right = closeDialogButton.bounds.left + closeDialogButton.dimensions.width;
        closeDialogButton.bounds.top = buttonSeven.bounds.top - (closeDialogButton.dimensions.height/2) + (closeDialogButton.dimensions.height/6);
        closeDialogButton.bounds.bottom = closeDialogButton.bounds.top + closeDialogButton.dimensions.height;

        // Offsets copy the bounds so the close button can be located the same way as the other
        // buttons.
        closeDialogButton.offsets.x = closeDialogButton.bounds.left;
        closeDialogButton.offsets.y = closeDialogButton.bounds.top;
        fillPaint.setStrokeWidth((float)buttonSeven.dimensions.width/100.0f);
        canvas.drawCircle((float)((closeDialogButton.bounds.left + closeDialogButton.bounds.right)/2.0f),(float)((closeDialogButton.bounds.top + closeDialogButton.bounds.bottom)/2.0f),(float)(closeDialogButton.dimensions.width/2.0f),fillPaint);
        edgePaint.setStrokeWidth((float)buttonSeven.dimensions.width/100.0f);
        canvas.drawCircle((float)((closeDialogButton.bounds.left + closeDialogButton.bounds.right)/2.0f),(float)((closeDialogButton.bounds.top + closeDialogButton.bounds.bottom)/2.0f),(float)(closeDialogButton.dimensions.width/2.0f),edgePaint);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.argb(255, 255, 255, 255));
        paint.setStrokeWidth(closeDialogButton.dimensions.width/10.0f);
        // The cross is two diagonals, each reaching a quarter of the circle's width from its
        // centre, drawn in white with a stroke a tenth of the width.
        canvas.drawLine((float)((closeDialogButton.bounds.left + closeDialogButton.bounds.right)/2.0f) - (float)(closeDialogButton.dimensions.width/4.0f), (float)((closeDialogButton.bounds.top + closeDialogButton.bounds.bottom)/2.0f) - (float)(closeDialogButton.dimensions.height/4.0f), (float)((closeDialogButton.bounds.left + closeDialogButton.bounds.right)/2.0f) + (float)(closeDialogButton.dimensions.width/4.0f), (float)((closeDialogButton.bounds.top + closeDialogButton.bounds.bottom)/2.0f) + (float)(closeDialogButton.dimensions.height/4.0f), paint);
        canvas.drawLine((float)((closeDialogButton.bounds.left + closeDialogButton.bounds.right)/2.0f) + (float)(closeDialogButton.dimensions.width/4.0f), (float)((closeDialogButton.bounds.top + closeDialogButton.bounds.bottom)/2.0f) - (float)(closeDialogButton.dimensions.height/4.0f), (float)((closeDialogButton.bounds.left + closeDialogButton.bounds.right)/2.0f) - (float)(closeDialogButton.dimensions.width/4.0f), (float)((closeDialogButton.bounds.top + closeDialogButton.bounds.bottom)/2.0f) + (float)(closeDialogButton.dimensions.height/4.0f), paint);


        paint.setStrokeWidth(1);
        // The title is drawn at 1.5 times the body size. Its width is reduced by one text cell to
        // leave room for the icon, which is drawn half a cell after the text's right edge.
        paint.setTextSize((float)textHeight*1.5f);
        int textCellHeight = Math.round(paint.getFontMetrics().descent-paint.getFontMetrics().ascent);
        String gamePlayerText = context.getResources().getString(R.string.getmore);
        RectF stringSize = measureAlignedText(paint, gamePlayerText, Math.round(buttonSeven.dimensions.width-textCellHeight), Math.round(getMoreBox.bounds.top-buttonSeven.bounds.top), 1);
        paint.setColor(Color.argb(255, 255, 255, 255));
        canvas.drawText(gamePlayerText, stringSize.left + buttonSeven.bounds.left, stringSize.bottom + buttonSeven.bounds.top, paint);
        buttonBitmap = Bitmap.createScaledBitmap(view.hud.icon, Math.round(textCellHeight), Math.round(textCellHeight), true);
        canvas.drawBitmap(buttonBitmap, stringSize.right + buttonSeven.bounds.left + (0.5f*textCellHeight), textCellHeight*0.867f/2.0f + buttonSeven.bounds.top, null);


        // The body size is restored before the second text, because the title changed the paint's
        // size.
        paint.setTextSize(textHeight);
        textCellHeight = Math.round(paint.getFontMetrics().descent-paint.getFontMetrics().ascent);
        gamePlayerText = context.getResources().getString(R.string.free);
        stringSize = measureAlignedText(paint, gamePlayerText, Math.round(getMoreBox.dimensions.width), Math.round(levelFourButton.bounds.top-getMoreBox.bounds.top), 1);
        paint.setColor(Color.argb(255, 255, 255, 255));
        canvas.drawText(gamePlayerText, stringSize.left + getMoreBox.bounds.left, stringSize.bottom + getMoreBox.bounds.top, paint);
        buttonPressedBitmap = Bitmap.createScaledBitmap(view.hud.icon, textCellHeight, textCellHeight, true);

        view.vibrateOn = true;
    }




    /**
     * Reads the attributes of the parser's current start tag into levels. levels must already hold
     * an entry for every index read. Off a start tag, getAttributeCount returns -1 and nothing is
     * read. Always returns true.
     */
    public boolean loadProgress(XmlPullParser parser)
    {
        int i = 0;
        int index1 = 0;
        // levelIndex restarts at 0 for each tag. Attributes that come before "numero" in a tag are
        // applied to level 0.
        int levelIndex = 0;
        i = parser.getAttributeCount();
        for(index1 = 0; index1 < i; index1++)
        {
            String attrib = parser.getAttributeName(index1);
            String value = parser.getAttributeValue(index1);
            switch(attrib)
            {
                case "numero":
                    // A non-numeric value throws NumberFormatException. An index at or beyond
                    // levels.size() throws IndexOutOfBoundsException on the next access.
                    levelIndex = Integer.valueOf(value);
                    break;
                case "imagedebloque":
                    // Only the exact string "1" sets a flag. Any other value, including an empty
                    // one, clears it.
                    if (value.equals("1")) levels.get(levelIndex).showScore = true;
                    else levels.get(levelIndex).showScore = false;
                    break;
                // Names "P" + row + column map to wallGrid[row][col]: rows 0 to 3, columns 0 to 2.
                case "P00":
                    if (value.equals("1")) levels.get(levelIndex).wallGrid[0][0] = true;
                    else levels.get(levelIndex).wallGrid[0][0] = false;
                    break;
                case "P01":
                    if (value.equals("1")) levels.get(levelIndex).wallGrid[0][1] = true;
                    else levels.get(levelIndex).wallGrid[0][1] = false;
                    break;
                case "P02":
                    if (value.equals("1")) levels.get(levelIndex).wallGrid[0][2] = true;
                    else levels.get(levelIndex).wallGrid[0][2] = false;
                    break;
                case "P10":
                    if (value.equals("1")) levels.get(levelIndex).wallGrid[1][0] = true;
                    else levels.get(levelIndex).wallGrid[1][0] = false;
                    break;
                case "P11":
                    if (value.equals("1")) levels.get(levelIndex).wallGrid[1][1] = true;
                    else levels.get(levelIndex).wallGrid[1][1] = false;
                    break;
                case "P12":
                    if (value.equals("1")) levels.get(levelIndex).wallGrid[1][2] = true;
                    else levels.get(levelIndex).wallGrid[1][2] = false;
                    break;
                case "P20":
                    if (value.equals("1")) levels.get(levelIndex).wallGrid[2][0] = true;
                    else levels.get(levelIndex).wallGrid[2][0] = false;
                    break;
                case "P21":
                    if (value.equals("1")) levels.get(levelIndex).wallGrid[2][1] = true;
                    else levels.get(levelIndex).wallGrid[2][1] = false;
                    break;
                case "P22":
                    if (value.equals("1")) levels.get(levelIndex).wallGrid[2][2] = true;
                    else levels.get(levelIndex).wallGrid[2][2] = false;
                    break;
                case "P30":
                    if (value.equals("1")) levels.get(levelIndex).wallGrid[3][0] = true;
                    else levels.get(levelIndex).wallGrid[3][0] = false;
                    break;
                case "P31":
                    if (value.equals("1")) levels.get(levelIndex).wallGrid[3][1] = true;
                    else levels.get(levelIndex).wallGrid[3][1] = false;
                    break;
                case "P32":
                    if (value.equals("1")) levels.get(levelIndex).wallGrid[3][2] = true;
                    else levels.get(levelIndex).wallGrid[3][2] = false;
                    break;
                case "debloque":
                    if (value.equals("1")) levels.get(levelIndex).showHint = true;
                    else levels.get(levelIndex).showHint = false;
                    break;
                case "points":
                    // The "points" attribute is stored in the level's rows field.
                    levels.get(levelIndex).rows = Integer.valueOf(value);
                    break;

            }
        }
        return true;
    }


    /**
     * Closes tagname with no namespace. Returns true only when endTag succeeded. Failures are
     * logged and swallowed, so callers must check the result.
     */
    public boolean closeTag(XmlSerializer serial, String tagname)
    {
        boolean bool = false;
        try{
            serial.endTag(null,tagname);

            bool = true;
        } catch (IOException e) {
            Log.e("IOException", "Impossible de démarrer un Tag");
        }
        catch (IllegalArgumentException e)
        {
            Log.e("IllegalArgException","IllegalArgumentException");
        }
        catch (IllegalStateException e1)
        {
            Log.e("IllegalStateException","IllegalStateException");
        }
        return bool;
    }


    public Viewport buttonFour;
    public Viewport leftButton;
    public Viewport middleButton;
    public Viewport friendsButtonFrame;
    public Viewport bottomBox;
    public Viewport boardSlots;
    public Viewport buttonSeven;
    public String statusText;
    public Size mapIconPos;
    public Size background;
    public Layout boardOffset;
    public float scaleFactor;
    public boolean boostActive;



    public Viewport backgroundLayer;
    public Viewport boardLayer;
    public Viewport bitmaps;

    public MazeGame()
    {

        backgroundLayer = new Viewport();
        boardLayer = new Viewport();
        bitmaps = new Viewport();


        closeButton2 = new Viewport();
        backButton = new Viewport();

        buttonFour = new Viewport();
        leftButton = new Viewport();
        middleButton = new Viewport();
        friendsButtonFrame = new Viewport();
        bottomBox = new Viewport();
        boardSlots = new Viewport();
        buttonSeven = new Viewport();

        statusText = "";
        mapIconPos = new Size();
        background = new Size();
        boardOffset = new Layout();
        coinSlot = new Label();
        boostActive = false;
        // Starts empty. Levels must be added before loadProgress runs.
        levels = new ArrayList<>();
        coinPackOneButton = new Viewport();
        buyButton = new Viewport();
        coinPackFiveButton = new Viewport();
        coinPackSixButton = new Viewport();
        rapideButton = new Viewport();
        delirantButton = new Viewport();
        difficultyEasy = new Viewport();
        difficultyMedium = new Viewport();
        difficultyHard = new Viewport();
        closeButton = new Viewport();
        getMoreBox = new Viewport();
        freeBox = new Viewport();
        closeDialogButton = new Viewport();
        levelFourButton = new Viewport();
        levelFiveButton = new Viewport();
        levelSixButton = new Viewport();
        levelSevenButton = new Viewport();
        hundredFiftyCoinsButton = new Viewport();
        levelNineButton = new Viewport();
        fiveHundredCoinsButton = new Viewport();
    }




}
