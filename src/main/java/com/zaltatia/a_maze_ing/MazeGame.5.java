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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.NumberFormat;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds the menu screen's layout and state, and draws it. Tab content goes into backBuffer, which
 * is drawn at bottomBox.offset below the tab bar.
 */
public class MazeGame {

    public class Pulse {
        public long timestamp;
        public float duration;
    }

    public class Label {
        public String text;
        public int count;
        public float scale;
        /**
         * Each frame replaces this with the RectF returned by the text measurement, so the initial
         * instance is only a default.
         */
        public RectF bounds = new RectF();
    }

    public class Layout {
        public float x;
        public float y;
        public int index;
    }

    public class Size {
        public float width;
        public float height;
    }

    public String playerName;
    public Bitmap badgeBitmap;
    public float scrollY;
    /**
     * Keeps the scroll offset between frames. drawFrame copies it into scrollY, except on a first
     * draw, when scrollY is derived from currentY.
     */
    public float scrollY2;
    public float minScrollY;
    // off-screen buffer drawn below the tab bar
    public Bitmap backBuffer;
    public float savedValue;
    public float currentY;

    // currently selected tab
    public boolean mapSelected;
    public boolean rankingSelected;
    public boolean friendsSelected;
    public int currentLevel2;

    public LayoutBox backgroundLayer = new LayoutBox();
    public LayoutBox boardLayer = new LayoutBox();
    public LayoutBox bitmaps = new LayoutBox();
    public LayoutBox closeButton2 = new LayoutBox();
    public LayoutBox backButton = new LayoutBox();
    // tab bar background
    public LayoutBox buttonFour = new LayoutBox();
    public LayoutBox leftButton = new LayoutBox();
    public LayoutBox middleButton = new LayoutBox();
    public LayoutBox friendsButtonFrame = new LayoutBox();
    // area below the tab bar
    public LayoutBox bottomBox = new LayoutBox();
    public LayoutBox boardSlots = new LayoutBox();
    public LayoutBox headerBar = new LayoutBox();
    public LayoutBox footerBar = new LayoutBox();

    public Size mapIconPos = new Size();
    public Layout buttonOneOffset = new Layout();
    public Layout buttonTwoOffset = new Layout();
    public Size background = new Size();
    public Layout boardOffset = new Layout();

    public Label coinSlot = new Label();
    public Label diamonds = new Label();
    public Label coins = new Label();

    public boolean boostActive = false;
    public float dragOffset = 0.0F;
    public boolean isFirstDraw = false;
    public boolean isMapScreen = true;
    public boolean gameOver = false;

    // Position and size of the game board
    public LayoutBox boardRect = new LayoutBox();
    public LayoutBox hudButtonTwo = new LayoutBox();
    public LayoutBox friendsButton = new LayoutBox();
    public LayoutBox hudButtonFour = new LayoutBox();
    public LayoutBox confirmCloseButton = new LayoutBox();

    /*
        in app billing variables
     */

    public int coinReward = 0;
    public boolean hasPendingCoins = false;

    public Boolean purchaseDone = false;



    public void handleTap2(MotionEvent event, GameView gameView, Context context) {
        // a short tap hit-tests the board buttons
        if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getEventTime() - event.getDownTime() < 200L) {
            // Button bounds are relative to boardRect, which sits inside bottomBox, so each test
            // adds both offsets to reach screen coordinates. Left and top edges count as hits;
            // right and bottom edges do not.
            if(event.getX()>=confirmCloseButton.bounds.left+boardRect.bounds.left+bottomBox.offset.x&&event.getX()<(confirmCloseButton.bounds.left+boardRect.bounds.left+bottomBox.offset.x+confirmCloseButton.size.width) &&event.getY()>=confirmCloseButton.bounds.top+boardRect.bounds.top+bottomBox.offset.y&&event.getY()<(confirmCloseButton.bounds.top+boardRect.bounds.top+bottomBox.offset.y+confirmCloseButton.size.height)) {
                consumeInput(gameView);
            }else if(event.getX()>=hudButtonTwo.bounds.left+boardRect.bounds.left+bottomBox.offset.x&&event.getX()<(hudButtonTwo.bounds.left+boardRect.bounds.left+bottomBox.offset.x+hudButtonTwo.size.width)&&event.getY()>=(hudButtonTwo.bounds.top+boardRect.bounds.top+bottomBox.offset.y)&&event.getY()<(hudButtonTwo.bounds.top+boardRect.bounds.top+bottomBox.offset.y+hudButtonTwo.size.height)){
                isMapScreen=false;
                gameOver=true;
                consumeInput(gameView);
            }else if(event.getX()>=friendsButton.bounds.left+boardRect.bounds.left+bottomBox.offset.x&&event.getX()<(friendsButton.bounds.left+boardRect.bounds.left+bottomBox.offset.x+friendsButton.size.width)&&event.getY()>=(friendsButton.bounds.top+boardRect.bounds.top+bottomBox.offset.y)&&event.getY()<(friendsButton.bounds.top+boardRect.bounds.top+bottomBox.offset.y+friendsButton.size.height)){
                consumeInput(gameView);
            }else if(event.getX()>=hudButtonFour.bounds.left+boardRect.bounds.left+bottomBox.offset.x&&event.getX()<(hudButtonFour.bounds.left+boardRect.bounds.left+bottomBox.offset.x+hudButtonFour.size.width)&&event.getY()>=(hudButtonFour.bounds.top+boardRect.bounds.top+bottomBox.offset.y)&&event.getY()<(hudButtonFour.bounds.top+boardRect.bounds.top+bottomBox.offset.y+hudButtonFour.size.height)){
                isMapScreen=false;
                consumeInput(gameView);
            }
        }
    }




    public void initLayout(GameView gameView)
    {
        //initialisation du background
        Paint paint=new Paint();
        bottomBox.size.width = gameView.surfaceInfo.width;
        // Needs buttonFour's offset and size set first. For example, a 1920 high surface with
        // buttonFour at y 100.4 and 200 high gives round(100.4) = 100 and a height of 1620.
        bottomBox.size.height = gameView.surfaceInfo.height-Math.round(buttonFour.offset.y)-buttonFour.size.height;

        bottomBox.offset.x = 0.0F;
        bottomBox.offset.y = buttonFour.offset.y+buttonFour.size.height;

        bottomBox.bounds.left = bottomBox.offset.x;
        // Top is 0 because these bounds are local to the back buffer, which is placed at
        // bottomBox.offset.
        bottomBox.bounds.top = 0.0F;
        // Right and bottom are inclusive pixel edges, hence the -1. A width of 1080 gives right
        // 1079.
        bottomBox.bounds.right = bottomBox.bounds.left+bottomBox.size.width-1.0F;
        bottomBox.bounds.bottom = bottomBox.bounds.top+bottomBox.size.height-1.0F;

        // bitmap initialisation width and height are the ones from previous step

         /*
         * Note the use of createScaledBitmap, which allows generating a new
         * bitmap as a scaled version of the source bitmap - this is useful for
         *   resolution-independent graphics, i.e. an unspecified or arbitrary screen size;
         */
        bottomBox.bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(gameView.getResources(),R.drawable.boismap),bottomBox.size.width,bottomBox.size.height, true);

        // One percent of the surface width. For example, 1080 gives round(10.8) = 11.
        headerBar.size.width = Math.round(gameView.surfaceInfo.width*0.01F);
        paint.setTextSize(gameView.surfaceInfo.height / 60.0F);
        float textVerticalSize = paint.getFontMetrics().bottom-paint.getFontMetrics().top;
        // Ninety percent of the area height minus one line of text. For example, H 1620 and text
        // height 40 give round(1458 - 40) = 1418.
        headerBar.size.height= Math.round(bottomBox.size.height*0.9F -textVerticalSize);
        // Centers the bar in the area, pushed down by half the text height. With the numbers
        // above: (40 + 1620 - 1418)/2 = 121.
        headerBar.bounds.top= (textVerticalSize+bottomBox.size.height-headerBar.size.height)/2.0F;
        headerBar.bounds.bottom = headerBar.bounds.top + headerBar.size.height-1.0F;
        // Centers the bar one sixteenth of the screen width in from the right edge. For example,
        // 1079 - 67.5 - 5.5 = 1006.
        headerBar.bounds.left = bottomBox.size.width-1.0F-gameView.surfaceInfo.width*0.0625F - headerBar.size.width / 2.0F;
        headerBar.bounds.right = headerBar.bounds.left+headerBar.size.width-1.0F;

        footerBar.size.width   = Math.round(gameView.surfaceInfo.width*0.05F);
        // Height is width divided by 1.6. For example, width 1080 gives 54, then round(33.75) =
        // 34.
        footerBar.size.height  = Math.round(footerBar.size.width/1.6F);
    }





    public void drawFrame(GameView gameView,Context context) {
        if(isFirstDraw){
            // Maps the handle position currentY to a scroll offset. At currentY =
            // headerBar.bounds.bottom - footerBar.size.height/2 the scroll is 0, and each pixel up
            // moves scrollY by minScrollY/(headerBar.size.height - footerBar.size.height). The two
            // heights must differ or this divides by zero.
            scrollY= -(currentY-headerBar.bounds.bottom+footerBar.size.height/2.0F)/(headerBar.size.height-footerBar.size.height)*minScrollY;
            scrollY2=scrollY;
            dragOffset=0.0F;
        } else{
            scrollY=scrollY2;
            // This is the inverse of the mapping above, so the handle follows a scroll set
            // elsewhere in scrollY2. minScrollY must be nonzero here.
            currentY=headerBar.bounds.bottom-footerBar.size.height/2.0F-scrollY/minScrollY*(headerBar.size.height-footerBar.size.height);
        }
        // Pending coins are added once and the flag cleared, so later frames do not add the same
        // reward again.
        if(hasPendingCoins){
            coins.count+=coinReward;
            Log.e("In app billing",String.valueOf(coinReward));
            coinReward=0;
            hasPendingCoins=false;
            purchaseDone=true;
        }

        while (!gameView.surfaceInfo.surfaceHolder.getSurface().isValid());

        // lock the canvas before drawing
        gameView.surfaceInfo.canvas = gameView.surfaceInfo.surfaceHolder.lockCanvas();


        Paint paint=new Paint();
        paint.setColor(Color.argb(255, 0, 0, 0));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Clears the whole surface to opaque black before any layer is drawn, so nothing from the
        // previous frame shows through.
        gameView.surfaceInfo.canvas.drawRect(0.0F, 0.0F, gameView.surfaceInfo.width,gameView.surfaceInfo.height, paint);

        drawButtons(gameView);

        drawMenuPanels(gameView,context);


        // At most one tab's content is drawn into the back buffer, and map wins if several flags
        // are set. With no tab selected, the buffer keeps whatever was drawn last.
        if(mapSelected){
            drawHighScores(gameView,bottomBox.size.width,bottomBox.size.height,context);
            drawLevelSelection(gameView,currentLevel2,context);
        } else if (rankingSelected) {
            drawUnavailableScreen(gameView,context);
        }
        else if(friendsSelected){
            drawComingSoonScreen(gameView,context);
        }

        if(gameView.soundOn){
            drawAdsPanel(gameView, context);
        }
        if(gameView.vibrateOn){
            renderPanel(gameView, context);
        }
        // Drawn after the tab content, so the board bitmap lies on top of it in the buffer.
        if(gameView.helpShown){
            Canvas auxCanvas=new Canvas(backBuffer);
            auxCanvas.drawBitmap(boardRect.bitmap,boardRect.bounds.left,boardRect.bounds.top,null);

        }
        // draw the buffer in the surfaceview
        gameView.surfaceInfo.canvas.drawBitmap(backBuffer, bottomBox.offset.x, bottomBox.offset.y, null);

        // unlock the canvas and post the changes for all to see
        gameView.surfaceInfo.surfaceHolder.unlockCanvasAndPost(gameView.surfaceInfo.canvas);
    }



    public void drawButtons(GameView gameView){
        Paint paint=new Paint();
        // This local RectF shadows the boardRect field, so inside this method boardRect means the
        // first frame's rectangle and not the board layout box.
        RectF boardRect=new RectF();
        RectF pictureRect=new RectF();
        RectF buttonRect=new RectF();
        // draw the background
        gameView.surfaceInfo.canvas.drawBitmap(backgroundLayer.bitmap, backgroundLayer.offset.x, backgroundLayer.offset.y, null);
        // draw the first frame
        paint.setColor(Color.rgb(89, 38, 19));
        paint.setStyle(Paint.Style.STROKE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // This stroke width stays set for all three frames, because the paint is not reset between
        // them.
        paint.setStrokeWidth(boardLayer.size.height / 20.0F);
        boardRect.left = boardLayer.offset.x;
        boardRect.right = boardLayer.size.width + boardLayer.offset.x;
        boardRect.top = boardLayer.offset.y;
        boardRect.bottom = boardLayer.size.height + boardLayer.offset.y;
        gameView.surfaceInfo.canvas.drawRoundRect(boardRect, boardLayer.radius.x, boardLayer.radius.y, paint);
        // Size fields are used here as x and y coordinates: width is x and height is y. The same
        // holds for background below.
        gameView.surfaceInfo.canvas.drawBitmap(gameView.hud.ball, mapIconPos.width, mapIconPos.height, null);
        gameView.surfaceInfo.canvas.drawBitmap(gameView.hud.crossOne, buttonOneOffset.x, buttonOneOffset.y, null);
        // draw the second frame
        pictureRect.left = bitmaps.offset.x;
        pictureRect.right = bitmaps.size.width + bitmaps.offset.x;
        pictureRect.top = bitmaps.offset.y;
        pictureRect.bottom = bitmaps.size.height + bitmaps.offset.y;
        gameView.surfaceInfo.canvas.drawRoundRect(pictureRect, bitmaps.radius.x, bitmaps.radius.y, paint);
        gameView.surfaceInfo.canvas.drawBitmap(gameView.hud.roofIconSmall, background.width, background.height, null);
        // draw the third frame
        buttonRect.left = closeButton2.offset.x;
        buttonRect.right =  closeButton2.size.width +closeButton2.offset.x ;
        buttonRect.top = closeButton2.offset.y;
        buttonRect.bottom =  closeButton2.size.height + closeButton2.offset.y;
        gameView.surfaceInfo.canvas.drawRoundRect(buttonRect, closeButton2.radius.x, closeButton2.radius.y, paint);
        gameView.surfaceInfo.canvas.drawBitmap(gameView.hud.crossTwo, buttonTwoOffset.x, buttonTwoOffset.y, null);
        gameView.surfaceInfo.canvas.drawBitmap(gameView.hud.powerIcon, boardOffset.x, boardOffset.y, null);
        //draw hsButton
        paint.setColor(Color.rgb(70, 30, 15));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        gameView.surfaceInfo.canvas.drawRect(backButton.offset.x, backButton.offset.y, backButton.size.width+backButton.offset.x, backButton.size.height+backButton.offset.y, paint);
        //draw Labels
        paint.setColor(Color.rgb(255, 255, 255));
        paint.setTextSize(gameView.hud.ball.getHeight());
        paint.setStrokeWidth(1.0f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        if (boostActive) {
            // draw the boost Icon
            gameView.surfaceInfo.canvas.drawBitmap(badgeBitmap, mapIconPos.width - badgeBitmap.getWidth() - Math.round(0.2f * gameView.hud.ball.getWidth()), mapIconPos.height + (gameView.hud.ball.getHeight() - badgeBitmap.getHeight()) / 2, null);
        }
        else {
                coinSlot.text=String.valueOf(coinSlot.count);
                coinSlot.scale = boardLayer.size.height * 0.4f;
                paint.setTextSize(coinSlot.scale);
                // The width is truncated by the int cast, then 1 is added. For example, 200.7
                // becomes 201.
                coinSlot.bounds = measureAlignedText(paint, coinSlot.text, (int) (mapIconPos.width - boardRect.left) + 1, gameView.hud.ball.getHeight(), 1);
                gameView.surfaceInfo.canvas.drawText(coinSlot.text, boardRect.left + coinSlot.bounds.left, mapIconPos.height + coinSlot.bounds.bottom, paint);
                // outlined text
                paint.setColor(Color.rgb(204, 204, 204));
                paint.setStyle(Paint.Style.STROKE);
                // Redrawing the same text at the same spot in lighter grey with STROKE gives the
                // outline over the white fill.
                gameView.surfaceInfo.canvas.drawText(coinSlot.text, boardRect.left + coinSlot.bounds.left, mapIconPos.height + coinSlot.bounds.bottom, paint);
        }

        // player name
        paint.setTextSize(boardLayer.size.height * 0.3f);
        paint.setColor(Color.rgb(255, 255, 255));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Reuses coinSlot.bounds for the name layout, so after this line it no longer holds the
        // coin text bounds.
        coinSlot.bounds = measureAlignedText(paint, playerName, (int) (buttonOneOffset.x - mapIconPos.width - gameView.hud.ball.getWidth()) + 1, gameView.hud.ball.getHeight(), 1);
        gameView.surfaceInfo.canvas.drawText(playerName, mapIconPos.width + gameView.hud.ball.getWidth() + coinSlot.bounds.left, mapIconPos.height + coinSlot.bounds.bottom, paint);
        // outlined player name
        paint.setColor(Color.rgb(204, 204, 204));
        paint.setStyle(Paint.Style.STROKE);
        gameView.surfaceInfo.canvas.drawText(playerName, mapIconPos.width + gameView.hud.ball.getWidth() + coinSlot.bounds.left, mapIconPos.height + coinSlot.bounds.bottom, paint);

        coinSlot.scale=boardLayer.size.height*0.3f;
        paint.setTextSize(coinSlot.scale);
        paint.setColor(Color.rgb(255, 255, 255));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // counter of the second frame
        diamonds.text = NumberFormat.getNumberInstance().format(diamonds.count);
        diamonds.scale = bitmaps.size.height * 0.4f;
        paint.setTextSize(diamonds.scale);
        // The available width runs from after the roof icon to half a frame height before the
        // frame's right edge.
        diamonds.bounds = measureAlignedText(paint, diamonds.text, (int) (pictureRect.right - bitmaps.size.height / 2 - background.width - gameView.hud.roofIconSmall.getWidth()) + 1, bitmaps.size.height, 3);
        gameView.surfaceInfo.canvas.drawText(diamonds.text, background.width + gameView.hud.roofIconSmall.getWidth() + diamonds.bounds.left, bitmaps.offset.y + diamonds.bounds.bottom, paint);
        // counter of the third frame
        coins.text = NumberFormat.getNumberInstance().format(coins.count);
        coins.scale=closeButton2.size.height*0.4f;
        paint.setTextSize(coins.scale);
        coins.bounds = measureAlignedText(paint, coins.text, (int) (buttonTwoOffset.x - gameView.hud.powerIcon.getWidth() - boardOffset.x) + 1, closeButton2.size.height, 1);
        gameView.surfaceInfo.canvas.drawText(coins.text, boardOffset.x + gameView.hud.powerIcon.getWidth() + coins.bounds.left, closeButton2.offset.y + coins.bounds.bottom, paint);
        // outlined counters
        paint.setColor(Color.rgb(204, 204, 204));
        paint.setStyle(Paint.Style.STROKE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(coinSlot.scale);
        // Each outline must use the same text size as its fill, or the outline will not line up
        // with the filled text.
        paint.setTextSize(diamonds.scale);
        gameView.surfaceInfo.canvas.drawText(diamonds.text, background.width + gameView.hud.roofIconSmall.getWidth() + diamonds.bounds.left, bitmaps.offset.y + diamonds.bounds.bottom, paint);
        paint.setTextSize(coins.scale);
        gameView.surfaceInfo.canvas.drawText(coins.text, boardOffset.x + gameView.hud.powerIcon.getWidth() + coins.bounds.left, closeButton2.offset.y + coins.bounds.bottom, paint);
    }


    public void drawMenuPanels(GameView gameView,Context context){
        RectF rectLeft=new RectF();
        RectF rectMiddle=new RectF();
        RectF rectRight=new RectF();
        RectF rectBottomMiddle=new RectF();
        RectF rectBottomRight=new RectF();
        Paint paint=new Paint();
        Paint paintLabel=new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(70, 30, 15));
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        gameView.surfaceInfo.canvas.drawBitmap(buttonFour.bitmap, buttonFour.offset.x, buttonFour.offset.y, null);

        // map tab: filled when selected, then border and label
        rectLeft.left=leftButton.offset.x;
        rectLeft.top=leftButton.offset.y;
        rectLeft.right=leftButton.size.width+leftButton.offset.x;
        rectLeft.bottom=leftButton.size.height+leftButton.offset.y;
        if(mapSelected){
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(Color.argb(255,153,102,83));
            gameView.surfaceInfo.canvas.drawRoundRect(rectLeft, leftButton.radius.x, leftButton.radius.y, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(89, 38, 19));
        // Set once from the map tab's height. The other two tab borders reuse this width.
        paint.setStrokeWidth(leftButton.size.height / 20.0F);
        gameView.surfaceInfo.canvas.drawRoundRect(rectLeft, leftButton.radius.x, leftButton.radius.y, paint);
        paintLabel.setColor(Color.argb(255, 255, 255, 255));
        paintLabel.setStyle(Paint.Style.FILL_AND_STROKE);
        paintLabel.setAntiAlias(true);
        paintLabel.setStrokeWidth(1.0f);
        // The label size comes from the map tab's height and is reused for all three labels.
        paintLabel.setTextSize(leftButton.size.height / 3.0F);
        String st= context.getResources().getString(R.string.map);
        RectF  boundsAlt = gameView.screenLayout.measureText(paintLabel,st , leftButton.size.width, leftButton.size.height, 1);
        gameView.surfaceInfo.canvas.drawText(st,rectLeft.left+ boundsAlt.left , boundsAlt.bottom + rectLeft.top, paintLabel);

        // ranking tab
        rectMiddle.left=middleButton.offset.x;
        rectMiddle.top=middleButton.offset.y;
        rectMiddle.right=middleButton.size.width+middleButton.offset.x;
        rectMiddle.bottom=middleButton.size.height+middleButton.offset.y;
        if(rankingSelected){
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(Color.argb(255,153,102,83));
            gameView.surfaceInfo.canvas.drawRoundRect(rectMiddle, middleButton.radius.x, middleButton.radius.y, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(89, 38, 19));
        gameView.surfaceInfo.canvas.drawRoundRect(rectMiddle, middleButton.radius.x, middleButton.radius.y, paint);
        st= context.getResources().getString(R.string.classement);
        boundsAlt = gameView.screenLayout.measureText(paintLabel,st , middleButton.size.width, middleButton.size.height, 1);
        gameView.surfaceInfo.canvas.drawText(st,rectMiddle.left+ boundsAlt.left , boundsAlt.bottom + rectMiddle.top, paintLabel);

        // friends tab
        rectBottomMiddle.left=friendsButtonFrame.offset.x;
        rectBottomMiddle.top=friendsButtonFrame.offset.y;
        rectBottomMiddle.right=friendsButtonFrame.size.width+friendsButtonFrame.offset.x;
        rectBottomMiddle.bottom=friendsButtonFrame.size.height+friendsButtonFrame.offset.y;
        if(friendsSelected){
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(Color.argb(255,153,102,83));
            gameView.surfaceInfo.canvas.drawRoundRect(rectBottomMiddle, friendsButtonFrame.radius.x, friendsButtonFrame.radius.y, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(89, 38, 19));
        gameView.surfaceInfo.canvas.drawRoundRect(rectBottomMiddle, friendsButtonFrame.radius.x, friendsButtonFrame.radius.y, paint);
        st= context.getResources().getString(R.string.amis);
        boundsAlt = gameView.screenLayout.measureText(paintLabel,st , friendsButtonFrame.size.width, friendsButtonFrame.size.height, 1);
        gameView.surfaceInfo.canvas.drawText(st,rectBottomMiddle.left+ boundsAlt.left , boundsAlt.bottom + rectBottomMiddle.top, paintLabel);

    }

    public void drawUnavailableScreen(GameView gameView,Context context){
        Paint paint = new Paint();
        Canvas auxCanvas=new Canvas(backBuffer);
        // Draws into the back buffer, so the background is placed in coordinates local to the
        // buffer.
        auxCanvas.drawBitmap(bottomBox.bitmap,backgroundLayer.offset.x,backgroundLayer.offset.y,null);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1.0f);
        paint.setColor(Color.argb(255, 127, 127, 127));
        paint.setAntiAlias(true);
        // Text is one twentieth of the area height. For example, 1620 gives 81, and the outline
        // stroke below gives 2.7.
        paint.setTextSize(bottomBox.size.height / 20f);
        String text= context.getResources().getString(R.string.bientot);
        RectF bounds = gameView.screenLayout.measureText(paint, text, bottomBox.size.width, bottomBox.size.height, 1);
        auxCanvas.drawText(text, bounds.left, bounds.bottom, paint);
        // A darker thin outline is drawn over the grey fill at the same measured position.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(bottomBox.size.height / 600f);
        paint.setColor(Color.argb(255, 63, 63, 63));
        paint.setAntiAlias(true);
        paint.setTextSize(bottomBox.size.height / 20f);
        text= context.getResources().getString(R.string.bientot);
        bounds = gameView.screenLayout.measureText(paint, text, bottomBox.size.width, bottomBox.size.height, 1);
        auxCanvas.drawText(text, bounds.left, bounds.bottom, paint);
    }

    /**
     * Reads Progression.xml from the app's files directory. Returns true only if parsing and
     * closing both succeed. A missing file, a parse error or a read error each return false.
     */
    public boolean loadProgression(GameView gameView) {
        String full_filename = gameView.getContext().getFilesDir().getAbsolutePath()+File.separator+"Progression.xml";
        FileInputStream fs=null;
        File file=new File(full_filename);
        try {
            fs = new FileInputStream(file);
            XmlPullParser parser;
            try {
                parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                // A null encoding lets the pull parser detect the encoding from the stream.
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
            // Reached only after parsing succeeded, so fs is not null here. A failed close still
            // returns false.
            try {

                fs.close();
                return true;
            } catch (IOException e) {

                    Log.e("Fichier Progression", "mal fermé");


            }
            return false;
    }

    public void drawComingSoonScreen(GameView gameView,Context context){
        Paint paint = new Paint();
        Canvas auxCanvas=new Canvas(backBuffer);
        // Same layout as drawUnavailableScreen: background into the buffer, then a grey fill and a
        // darker outline of the same string.
        auxCanvas.drawBitmap(bottomBox.bitmap,backgroundLayer.offset.x,backgroundLayer.offset.y,null);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1.0f);
        paint.setColor(Color.argb(255, 127, 127, 127));
        paint.setAntiAlias(true);
        paint.setTextSize(bottomBox.size.height / 20f);
        String text= context.getResources().getString(R.string.bientot);
        RectF bounds = gameView.screenLayout.measureText(paint, text, bottomBox.size.width, bottomBox.size.height, 1);
        auxCanvas.drawText(text, bounds.left, bounds.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(bottomBox.size.height / 600f);
        paint.setColor(Color.argb(255, 63, 63, 63));
        paint.setAntiAlias(true);
        paint.setTextSize(bottomBox.size.height / 20f);
        text= context.getResources().getString(R.string.bientot);
        bounds = gameView.screenLayout.measureText(paint, text, bottomBox.size.width, bottomBox.size.height, 1);
        auxCanvas.drawText(text, bounds.left, bounds.bottom, paint);
    }


    /**
     * Same as loadProgression but reads ProgressionB.xml. Only a missing file is logged; the other
     * failures return false silently.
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

}
