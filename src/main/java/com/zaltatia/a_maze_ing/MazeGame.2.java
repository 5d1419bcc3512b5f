package com.zaltatia.a_maze_ing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MazeGame {
    // One sample of a scroll gesture: when it was taken and the touch Y at that time
    public class Pulse {
        public long timestamp;
        public float duration;
    }
    public class Size extends Object {
        public float width = 0;
        public float height = 0;
    }
    public class Layout {
        public float x;
        public float y;
        public int index;
    }
    public class Label extends Object {
        public String text;
        public int count;
        public float scale;
        public RectF bounds = new RectF();
    }

    public boolean primaryFlag;
    public boolean secondaryFlag;
    public boolean tertiaryFlag;

    public Viewport backgroundLayer = new Viewport();
    public Viewport boardLayer = new Viewport();
    public Viewport bitmaps = new Viewport();
    public Viewport closeButton2 = new Viewport();
    public Viewport backButton = new Viewport();
    public Viewport buttonFour = new Viewport();
    public Viewport bottomBox = new Viewport();
    public Viewport boardSlots = new Viewport();
    public Viewport headerBar = new Viewport();
    public Viewport footerBar = new Viewport();
    
    public String statusText = "";
    
    public Size mapIconPos = new Size();
    public Layout buttonOneOffset = new Layout();
    public Layout buttonTwoOffset = new Layout();
    public Size background = new Size();
    public Layout boardOffset = new Layout();
    public Label coinSlot = new Label();
    public Label diamonds = new Label();
    public Label coins = new Label();
    public long lastRegenTime = 0;

    public boolean isMapScreen = true;
    public int currentLevel = 0;

    public int newRecord = 0;

    public float dragOffset = 0.0F;
    public boolean isDragging = false;
    public long lastPlayedTime = 0L;
    public float dragOffset2;
    public boolean isFirstDraw = false;
    public float currentY;
    public List<Pulse> swipeSamples = new ArrayList<>();
    public boolean autoAdEnabled = false;

    // Shop screen buttons
    public Viewport closeButton = new Viewport();
    public Viewport offerPanel = new Viewport();
    public Viewport tenCoinsButton = new Viewport();
    public Viewport twentyFiveCoinsButton = new Viewport();
    public Viewport sixtyCoinsButton = new Viewport();
    public Viewport hundredFiftyCoinsButton = new Viewport();
    public Viewport twoHundredCoinsButton = new Viewport();
    public Viewport fiveHundredCoinsButton = new Viewport();

    // Whether each coin pack can be bought
    public boolean tenCoinsAvailable = false;
    public boolean twentyFiveCoinsAvailable = false;
    public boolean sixtyCoinsAvailable = false;
    public boolean hundredFiftyCoinsAvailable = false;
    public boolean twoHundredCoinsAvailable = false;
    public boolean fiveHundredCoinsAvailable = false;

    public boolean verifyPurchase(com.a.a.a.e purchase) {
        return true;
    }
    
    public boolean readLifeAttributes(XmlPullParser parser){
        final int attributeCount = parser.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            switch (parser.getAttributeName(i)) {
                case "nombre":
                    coinSlot.count = Integer.valueOf(parser.getAttributeValue(i));
                    break;
                case "Temps":
                    lastRegenTime = Long.valueOf(parser.getAttributeValue(i));
                    break;
            }
        }
        return true;
    }
    
    public Bitmap badgeBitmap;
    public boolean boostActive = false;
    public long adExpiryTime;
    public ArrayList<HudLayout> levels = new ArrayList<>();
    public boolean loadProgress(XmlPullParser parser, GameState gameState) throws IOException, XmlPullParserException {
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
                        readLevel(parser);
                    } else if (tagName.equals("vieinfinie")) {
                        adExpiryTime = Long.valueOf(parser.getAttributeValue(null , "temps"));
                        if(adExpiryTime > Calendar.getInstance().getTimeInMillis())
                            boostActive = true;
                    } else if (tagName.equals("temps")) {
                        lastPlayedTime = Long.valueOf(parser.getAttributeValue(null , "dernier"));
                    } else if (tagName.equals("identifiant")) {
                        statusText = parser.getAttributeValue(null , "joueur");
                    } else if (tagName.equals("automaticad")) {
                        autoAdEnabled = Boolean.valueOf(parser.getAttributeValue(null , "state"));
                    } else if (tagName.equals("note")) {
                        currentLevel = Integer.valueOf(parser.getAttributeValue(null , "compteur"));
                        isMapScreen = Boolean.valueOf(parser.getAttributeValue(null , "autorisation"));
                    }
                    break;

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
            parser.next();
        }
    }

    public boolean saveProgress(XmlSerializer serializer, GameState gameState) {
        openTag(serializer, "identifiant");
        writeAttribute(serializer, "joueur", statusText);
        closeTag(serializer, "identifiant");
        openTag(serializer, "temps");
        writeAttribute(serializer, "dernier", String.valueOf(System.currentTimeMillis()));
        closeTag(serializer, "temps");
        openTag(serializer, "vie");
        writeAttribute(serializer, "nombre", String.valueOf(coinSlot.count));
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
        writeAttribute(serializer, "compteur", String.valueOf(currentLevel));
        writeAttribute(serializer, "autorisation", String.valueOf(isMapScreen));
        closeTag(serializer, "note");
        for (int i = 0; i < gameState.levelCount; i++) {
            openTag(serializer, "niveau");
            writeAttribute(serializer, "numero", String.valueOf(i));
            writeAttribute(serializer, "points", String.valueOf(levels.get(i).points));
            writeAttribute(serializer, "debloque", String.valueOf(levels.get(i).showHint ? 1 : 0));
            writeAttribute(serializer, "imagedebloque", String.valueOf(levels.get(i).imageUnlocked ? 1 : 0));
            for (int row = 0; row < 4; row++) {
                for (int column = 0; column < 3; column++) {
                    int value = levels.get(i).collected[row][column] ? 1 : 0;
                    writeAttribute(serializer, "P" + String.valueOf(row) + String.valueOf(column), String.valueOf(value));
                }
            }
            closeTag(serializer, "niveau");
        }
        return true;
    }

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

    public void handleShopTouch(MotionEvent event, GameState gameState) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (event.getX() >= closeButton.bounds.left + bottomBox.offsets.offsetX && event.getX() < closeButton.bounds.left + closeButton.dimensions.width + bottomBox.offsets.offsetX
                    && event.getY() >= closeButton.bounds.top + bottomBox.offsets.offsetY && event.getY() < closeButton.bounds.top + closeButton.dimensions.height + bottomBox.offsets.offsetY) {
                gameState.shopVisible = false;
            } else if (!(event.getX() >= offerPanel.bounds.left + bottomBox.offsets.offsetX && event.getX() < offerPanel.bounds.left + offerPanel.dimensions.width + bottomBox.offsets.offsetX
                    && event.getY() >= offerPanel.bounds.top + bottomBox.offsets.offsetY && event.getY() < offerPanel.bounds.top + offerPanel.dimensions.height + bottomBox.offsets.offsetY)) {
                if (event.getX() >= tenCoinsButton.bounds.left + bottomBox.offsets.offsetX && event.getX() < tenCoinsButton.bounds.left + tenCoinsButton.dimensions.width + bottomBox.offsets.offsetX
                        && event.getY() >= tenCoinsButton.bounds.top + bottomBox.offsets.offsetY && event.getY() < tenCoinsButton.bounds.top + tenCoinsButton.dimensions.height + bottomBox.offsets.offsetY) {
                    if (tenCoinsAvailable) {
                        newRecord = 10;
                        launchPurchase("dix_pieces");
                        gameState.shopVisible = false;
                    }
                } else if (event.getX() >= twentyFiveCoinsButton.bounds.left + bottomBox.offsets.offsetX && event.getX() < twentyFiveCoinsButton.bounds.left + twentyFiveCoinsButton.dimensions.width + bottomBox.offsets.offsetX
                        && event.getY() >= twentyFiveCoinsButton.bounds.top + bottomBox.offsets.offsetY && event.getY() < twentyFiveCoinsButton.bounds.top + twentyFiveCoinsButton.dimensions.height + bottomBox.offsets.offsetY) {
                    if (twentyFiveCoinsAvailable) {
                        newRecord = 25;
                        launchPurchase("twenty_five_coins");
                        gameState.shopVisible = false;
                    }
                } else if (event.getX() >= sixtyCoinsButton.bounds.left + bottomBox.offsets.offsetX && event.getX() < sixtyCoinsButton.bounds.left + sixtyCoinsButton.dimensions.width + bottomBox.offsets.offsetX
                        && event.getY() >= sixtyCoinsButton.bounds.top + bottomBox.offsets.offsetY && event.getY() < sixtyCoinsButton.bounds.top + sixtyCoinsButton.dimensions.height + bottomBox.offsets.offsetY) {
                    if (sixtyCoinsAvailable) {
                        newRecord = 60;
                        launchPurchase("soixante_pieces");
                        gameState.shopVisible = false;
                    }
                } else if (event.getX() >= hundredFiftyCoinsButton.bounds.left + bottomBox.offsets.offsetX && event.getX() < hundredFiftyCoinsButton.bounds.left + hundredFiftyCoinsButton.dimensions.width + bottomBox.offsets.offsetX
                        && event.getY() >= hundredFiftyCoinsButton.bounds.top + bottomBox.offsets.offsetY && event.getY() < hundredFiftyCoinsButton.bounds.top + hundredFiftyCoinsButton.dimensions.height + bottomBox.offsets.offsetY) {
                    if (hundredFiftyCoinsAvailable) {
                        newRecord = 150;
                        launchPurchase("cent_cinquante_pieces");
                        gameState.shopVisible = false;
                    }
                } else if (event.getX() >= twoHundredCoinsButton.bounds.left + bottomBox.offsets.offsetX && event.getX() < twoHundredCoinsButton.bounds.left + twoHundredCoinsButton.dimensions.width + bottomBox.offsets.offsetX
                        && event.getY() >= twoHundredCoinsButton.bounds.top + bottomBox.offsets.offsetY && event.getY() < twoHundredCoinsButton.bounds.top + twoHundredCoinsButton.dimensions.height + bottomBox.offsets.offsetY) {
                    if (twoHundredCoinsAvailable) {
                        newRecord = 200;
                        launchPurchase("deux_cents_pieces");
                        gameState.shopVisible = false;
                    }
                } else if (event.getX() >= fiveHundredCoinsButton.bounds.left + bottomBox.offsets.offsetX && event.getX() < fiveHundredCoinsButton.bounds.left + fiveHundredCoinsButton.dimensions.width + bottomBox.offsets.offsetX
                        && event.getY() >= fiveHundredCoinsButton.bounds.top + bottomBox.offsets.offsetY && event.getY() < fiveHundredCoinsButton.bounds.top + fiveHundredCoinsButton.dimensions.height + bottomBox.offsets.offsetY && fiveHundredCoinsAvailable) {
                    newRecord = 500;
                    launchPurchase("cinq_cent_pieces");
                    gameState.shopVisible = false;
                }
            }
        }
    }

    public float scrollY = 0;
    public long lastTick;
    public float friction;
    public float scrollY2;
    public float minScrollY;
    public float lastTouchY;
    public float touchDownX;
    public float touchDownY;
    public boolean animating;
    public int currentLevel2;
    public void handleTouch(MotionEvent event, GameState gameState, Context context) {

        
        boolean isTap = (
                (event.getX() - touchDownX) * (event.getX() - touchDownX) + 
                        (event.getY() - touchDownY) * (event.getY() - touchDownY) < 
                        
                        (gameState.surfaceInfo.width / 50.0f) * (gameState.surfaceInfo.width / 50.0f)) ;
        
        if(event.getX() >= this.bottomBox.offsets.offsetX && event.getX() < this.bottomBox.offsets.offsetX + this.bottomBox.dimensions.width) {
            if (event.getY() >= this.bottomBox.offsets.offsetY && event.getY() < this.bottomBox.offsets.offsetY + this.bottomBox.dimensions.height) {
                if (gameState.paused == true) {
                    handleTap(event, gameState, context);
                } else if (event.getX() < this.bottomBox.dimensions.width * 0.9f) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        if (isTap & event.getEventTime() - event.getDownTime() < 200 )
                        {
                            dragOffset = 0;
                            float x = event.getX() - this.bottomBox.offsets.offsetX;
                            float y = this.bottomBox.dimensions.height - (event.getY() - this.bottomBox.offsets.offsetY);
                            for(int j = 0; j < levels.size() - 1; j++)
                            {
                                if(x >= levels.get(j).scratchRect.left && x < levels.get(j).scratchRect.right )
                                {
                                    if( y >= levels.get(j).scratchRect.bottom + scrollY && y < levels.get(j).scratchRect.top + scrollY )
                                    {
                                        if(levels.get(j).showHint == true)
                                        {
                                            //Launch level j + 1
                                            currentLevel2 = j + 1;
                                            drawLevelDialog(gameState, currentLevel2, context);
                                        }
                                    }
                                }
                            }
                        } else {
                            if (this.swipeSamples.size() > 3) {
                                dragOffset = (this.swipeSamples.get(this.swipeSamples.size() - 1).duration - this.swipeSamples.get(0).duration) / (this.swipeSamples.get(this.swipeSamples.size() - 1).timestamp - this.swipeSamples.get(0).timestamp);
                                this.swipeSamples.clear();
                                if (Math.abs(dragOffset) < 0.3f) {
                                    dragOffset = 0;
                                }
                            }
                            if (Math.abs(dragOffset) < 0.01f) {
                                dragOffset = 0;
                            }
                            isDragging = false;
                            gameState.frameStart = System.currentTimeMillis();
                            
                            
                        }
                    } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        if (isDragging == false) {
                            friction = event.getY();
                            lastTick = System.currentTimeMillis();
                            isDragging = true;
                            dragOffset = 0;
                        }
                        lastTouchY = event.getY();
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                    } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {


                        scrollY2 -= event.getY() - lastTouchY;
                        lastTouchY = event.getY();
                        Pulse t = new Pulse();
                        t.duration = event.getY();
                        t.timestamp = System.currentTimeMillis();
                        this.swipeSamples.add(t);
                        if (this.swipeSamples.size() > 5) {
                            this.swipeSamples.remove(0);
                        }
                        if (scrollY2 > 0) {
                            scrollY2 = 0;
                            dragOffset = 0;
                        } else if (scrollY2 < minScrollY) {
                            scrollY2 = minScrollY;
                            dragOffset = 0;
                        }
                    }
                } else {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        if (event.getX() >= this.bottomBox.offsets.offsetX + this.bottomBox.dimensions.width * 0.9f && event.getX() < this.bottomBox.offsets.offsetX + this.bottomBox.dimensions.width) {

                            if (event.getY() >= this.bottomBox.offsets.offsetY + this.footerBar.bounds.top - this.footerBar.dimensions.height/2f && event.getY() < this.bottomBox.offsets.offsetY + this.footerBar.bounds.bottom + this.footerBar.dimensions.height/2f) {
                                dragOffset2 = event.getY() - this.bottomBox.offsets.offsetY - (this.footerBar.bounds.bottom + this.footerBar.bounds.top) / 2;
                                isFirstDraw = true;
                            }
                        }
                    } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                        if (event.getX() >= this.bottomBox.offsets.offsetX + this.bottomBox.dimensions.width * 0.9f && event.getX() < this.bottomBox.offsets.offsetX + this.bottomBox.dimensions.width) {
                            if(isFirstDraw)
                            {

                                this.currentY = event.getY() - this.bottomBox.offsets.offsetY - this.dragOffset2 - this.footerBar.dimensions.height/2f;
                                this.currentY = Math.max(this.currentY, this.headerBar.bounds.top + this.footerBar.dimensions.height/2f);
                                this.currentY = Math.min(this.currentY, this.headerBar.bounds.bottom - this.footerBar.dimensions.height/2f);

                            }
                        }
                    }
                }
            }
        }
    }
    
    
    public void layoutElements(GameState gameState) {

        //HUD
        //Background
        backgroundLayer.offsets.offsetX = 0;
        backgroundLayer.offsets.offsetY = 0;
        backgroundLayer.dimensions.width = gameState.surfaceInfo.width;
        backgroundLayer.dimensions.height = Math.round(gameState.surfaceInfo.height / 12.0f);
        backgroundLayer.bitmap = BitmapFactory.decodeResource(gameState.getResources(), R.drawable.boistitre1);
        backgroundLayer.bitmap = Bitmap.createScaledBitmap(backgroundLayer.bitmap, backgroundLayer.dimensions.width, backgroundLayer.dimensions.height, true);


        //Life Counter
        boardLayer.dimensions.width = Math.round(backgroundLayer.dimensions.width/3f * 0.85f);
        boardLayer.dimensions.height = Math.round(backgroundLayer.dimensions.height * 0.68f);
        boardLayer.offsets.offsetX = backgroundLayer.offsets.offsetX + Math.round((backgroundLayer.dimensions.width/3f - boardLayer.dimensions.width)/2f) - 1;
        boardLayer.offsets.offsetY = backgroundLayer.offsets.offsetY + Math.round(((float) backgroundLayer.dimensions.height - boardLayer.dimensions.height)/2f) - 1;
        boardLayer.indices.column = Math.round(boardLayer.dimensions.height/2f);
        boardLayer.indices.row = boardLayer.indices.column;
        mapIconPos.width = boardLayer.dimensions.width/2.8f - gameState.screenLayout.indices.row + boardLayer.offsets.offsetX;
        mapIconPos.height = (boardLayer.dimensions.height - gameState.screenLayout.indices.row)/2f + boardLayer.offsets.offsetY;

        buttonOneOffset.index = Math.round(boardLayer.dimensions.height * 0.75f);
        gameState.hud.createCrossOne(gameState);
        buttonOneOffset.x = boardLayer.offsets.offsetX + boardLayer.dimensions.width - buttonOneOffset.index - (boardLayer.dimensions.height - buttonOneOffset.index)/2f;
        buttonOneOffset.y = boardLayer.offsets.offsetY + (boardLayer.dimensions.height - buttonOneOffset.index)/2f;

        //Diamant Counter
        bitmaps.dimensions.width = boardLayer.dimensions.width;
        bitmaps.dimensions.height = boardLayer.dimensions.height;
        bitmaps.offsets.offsetX = backgroundLayer.offsets.offsetX + Math.round(((float) backgroundLayer.dimensions.width - bitmaps.dimensions.width)/2f) - 1;
        bitmaps.offsets.offsetY = boardLayer.offsets.offsetY;
        bitmaps.indices.column = boardLayer.indices.column;
        bitmaps.indices.row = boardLayer.indices.row;
        bitmaps.indices.column = Math.round(bitmaps.dimensions.height/2f);
        bitmaps.indices.row = bitmaps.indices.column;
        gameState.hud.createRoofIcon(gameState);
        background.width = bitmaps.dimensions.width/3f - gameState.hud.roofIconSmall.getWidth() + bitmaps.offsets.offsetX;
        background.height = (bitmaps.dimensions.height - gameState.hud.roofIconSmall.getHeight())/2f + bitmaps.offsets.offsetY;

        //Coin Counter
        closeButton2.dimensions.width = boardLayer.dimensions.width;
        closeButton2.dimensions.height = boardLayer.dimensions.height;
        closeButton2.offsets.offsetX = backgroundLayer.dimensions.width - closeButton2.dimensions.width - boardLayer.offsets.offsetX - 1;
        closeButton2.offsets.offsetY = boardLayer.offsets.offsetY;
        closeButton2.indices.column = Math.round(closeButton2.dimensions.height/2f);
        closeButton2.indices.row = closeButton2.indices.column;

        buttonTwoOffset.index = Math.round(closeButton2.dimensions.height * 0.75f);
        gameState.hud.createCrossTwo(gameState);
        buttonTwoOffset.x = closeButton2.offsets.offsetX + closeButton2.dimensions.width - buttonTwoOffset.index - (closeButton2.dimensions.height - buttonTwoOffset.index)/2f;
        buttonTwoOffset.y = closeButton2.offsets.offsetY + (closeButton2.dimensions.height - buttonTwoOffset.index)/2f;

        boardOffset.index = Math.round(closeButton2.dimensions.height * 0.65f);
        gameState.hud.createPowerIcon(gameState);
        boardOffset.x = closeButton2.offsets.offsetX + (closeButton2.dimensions.height - boardOffset.index)/2f;
        boardOffset.y = closeButton2.offsets.offsetY + (closeButton2.dimensions.height - boardOffset.index)/2f;

        //Back of Counters
        backButton.offsets.offsetX = backgroundLayer.offsets.offsetX;
        backButton.offsets.offsetY = backgroundLayer.offsets.offsetY + backgroundLayer.dimensions.height;
        backButton.dimensions.width = backgroundLayer.dimensions.width;
        backButton.dimensions.height = Math.round(backgroundLayer.dimensions.height/20f);


        //badge
        badgeBitmap = BitmapFactory.decodeResource(gameState.getResources(), R.drawable.infini);
        badgeBitmap = Bitmap.createScaledBitmap(badgeBitmap, 413 , 311, true);

        Bitmap modifiedbmp = Bitmap.createBitmap(156, 61, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(modifiedbmp);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawBitmap(badgeBitmap, -130, -155, null);

        float rapport = gameState.hud.ball.getHeight() / (float)modifiedbmp.getWidth();
        badgeBitmap = Bitmap.createScaledBitmap(modifiedbmp, gameState.hud.ball.getHeight(), Math.round(rapport * modifiedbmp.getHeight() ), true);
        //HUD

    }
}
