package com.zaltatia.a_maze_ing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class LevelMenu {
    public boolean firstSelected, fifthSelected;
    public String firstLabel = "", lastError = "", playerName2 = "", fourthLabel = "", fifthLabel = "", creditsText = "";
    public boolean hasTwentyFivePack, billingReady, fiveHundredCoinsUnlocked, boostExpiredNotice;

    public String statusText = "";
    public ArrayList<Level> levels = new ArrayList<>();
    public Bitmap backBuffer = null;

    public boolean adsAvailable;

    public float minScrollY, scrollY, scrollY2;
    public boolean dirty;
    public boolean animating;

    public Sprite backgroundLayer = new Sprite();
    public Sprite boardLayer = new Sprite();
    public Sprite bitmaps = new Sprite();
    public Sprite closeButton2 = new Sprite();
    public Sprite backButton = new Sprite();
    public Sprite friendsButtonFrame = new Sprite();
    public Sprite bottomBox = new Sprite();
    public Sprite boardSlots = new Sprite();

    public Layout buttonOneOffset = new Layout();
    public Label coinSlot = new Label();
    public Label diamonds = new Label();
    public Label coins = new Label();
    public long lastRegenTime = 0L;
    public boolean boostActive = false;
    public long adExpiryTime;
    public long lastPlayedTime = 0L;

    public boolean autoAdEnabled = false;

    public int coinIncrement = 0;
    public boolean hasCustomCoinRate = false;
    public Boolean pendingCoinsAdded = false;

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

    public class Size {
        public float width, height;
    }

    /**
     * Each product is read in its own try, so a NullPointerException affects only that product.
     * Its label becomes the Unavailable string and its flag is cleared, while the other products
     * still load.
     */
    public void loadPrices(com.a.a.a.d inventory, Context context) {
        try {
            firstLabel = inventory.a("dix_pieces").b();
            firstSelected = true;
        } catch (NullPointerException e) {
            firstLabel = context.getResources().getString(R.string.Unavailable);
            firstSelected = false;
        }
        try {
            lastError = inventory.a("twenty_five_coins").b();
            hasTwentyFivePack = true;
        } catch (NullPointerException e2) {
            lastError = context.getResources().getString(R.string.Unavailable);
            hasTwentyFivePack = false;
        }
        try {
            playerName2 = inventory.a("soixante_pieces").b();
            billingReady = true;
        } catch (NullPointerException e3) {
            playerName2 = context.getResources().getString(R.string.Unavailable);
            billingReady = false;
        }
        try {
            fourthLabel = inventory.a("cent_cinquante_pieces").b();
            boostExpiredNotice = true;
        } catch (NullPointerException e4) {
            fourthLabel = context.getResources().getString(R.string.Unavailable);
            boostExpiredNotice = false;
        }
        try {
            fifthLabel = inventory.a("deux_cents_pieces").b();
            fifthSelected = true;
        } catch (NullPointerException e5) {
            fifthLabel = context.getResources().getString(R.string.Unavailable);
            fifthSelected = false;
        }
        try {
            creditsText = inventory.a("cinq_cent_pieces").b();
            fiveHundredCoinsUnlocked = true;
        } catch (NullPointerException e6) {
            creditsText = context.getResources().getString(R.string.Unavailable);
            fiveHundredCoinsUnlocked = false;
        }
    }

    public void initLevel(GameView gameState) {
        int h = 0;
        int firstCleared = 0;
        adsAvailable = true;
        dirty = false;
        animating = false;
        // The list holds levelCount + 1 levels, one more than the unlock and thumbnail loops
        // cover. Every level starts locked, with no goals completed and a 1x1 thumbnail.
        for (int i2 = 0; i2 < gameState.levelCount + 1; i2++) {
            Level level = new Level();
            level.number = i2 + 1;
            level.score = 0;
            level.unlocked = false;
            level.hasThumbnail = false;
            for (int j = 0; j < 4; j++) {
                for (int k = 0; k < 3; k++) {
                    level.completed[j][k] = false;
                }
            }
            level.thumbnail = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            levels.add(level);
        }
        // When neither the main nor the backup progress loads, coinSlot and coins start at 10 and
        // diamonds at 0, and the defaults are saved at once.
        if (!loadProgress(gameState) && !loadBackupProgress(gameState)) {
            coinSlot.count = 10;
            diamonds.count = 0;
            coins.count = 10;
            lastRegenTime = 0;
            autoAdEnabled = true;
            saveProgress();
        }
        if (statusText.equals("")) {
            saveProgress();
        }
        // The pending increment is added once, then cleared along with its flag, so a later call
        // does not add it again.
        if (hasCustomCoinRate) {
            coins.count += coinIncrement;
            Log.e("In app billing", String.valueOf(coinIncrement));
            coinIncrement = 0;
            hasCustomCoinRate = false;
            pendingCoinsAdded = true;
        }
        levels.get(0).unlocked = true;
        // A stored play time later than now means the clock is behind it, so the ad timer, the
        // boost and the coinSlot count are reset.
        if (lastPlayedTime > System.currentTimeMillis()) {
            adExpiryTime = 0;
            boostActive = false;
            coinSlot.count = 0;
        }
        // A level is unlocked once any goal of the previous unlocked level is completed
        for (int firstCleared2 = 1; firstCleared2 < gameState.levelCount; firstCleared2++) {
            boolean firstCleared3 = levels.get(firstCleared2 + -1).unlocked;
            // Levels are visited in increasing order, so a level unlocked in this pass can unlock
            // the next one in the same pass.
            if ((!levels.get(firstCleared2).unlocked) & firstCleared3) {
                for (int j2 = 0; j2 < 4; j2++) {
                    for (int k2 = 0; k2 < 3; k2++) {
                        if (levels.get(firstCleared2 + -1).completed[j2][k2]) {
                            levels.get(firstCleared2).unlocked = true;
                        }
                    }
                }
            }
        }
        while (h < gameState.levelCount) {
            if (levels.get(h).hasThumbnail) {
                // Only levels flagged with a thumbnail read their saved PNG, scaled to a quarter
                // of the surface: 1080x1920 gives 270x480. A missing file falls back to the shared
                // placeholder.
                if (new File(gameState.getContext().getFilesDir() + File.separator + "bitmap" + String.valueOf(h) + ".png").exists()) {
                    levels.get(h).thumbnail = BitmapFactory.decodeFile(gameState.getContext().getFilesDir() + File.separator + "bitmap" + String.valueOf(h) + ".png");
                    levels.get(h).thumbnail = Bitmap.createScaledBitmap(levels.get(h).thumbnail, gameState.surface.pixelWidth / 4, gameState.surface.pixelHeight / 4, true);
                } else {
                    levels.get(h).thumbnail = gameState.assets.placeholder;
                }
            }
            h++;
        }
        for (int h2 = 0; h2 < gameState.levelCount + 1; h2++) {
            levels.get(h2).build(backBuffer, gameState, h2);
        }
        // firstCleared ends as the highest level with a positive score, or 0 when no level has
        // one.
        for (int h3 = 0; h3 < gameState.levelCount + 1; h3++) {
            if (levels.get(h3).score > 0) {
                firstCleared = h3;
            }
        }
        buildHeader(gameState);
        buildLevelList(gameState);
        buildFooter(gameState);
        backBuffer = Bitmap.createBitmap(screenSize.width, screenSize.height, Bitmap.Config.ARGB_8888);
        // This centres that level's title on screen, then clamps the result to [minScrollY, 0].
        // For example, bottom 1500, height 1000 and title 100 give -1050, which becomes -800 if
        // minScrollY is -800. The max runs last, so minScrollY wins if it is above 0.
        scrollY = ((-levels.get(firstCleared).scratchRect.bottom) + (screenSize.height / 2.0f)) - (levels.get(firstCleared).titleMetrics.height / 2.0f);
        scrollY = Math.min(scrollY, 0.0f);
        scrollY = Math.max(scrollY, minScrollY);
        scrollY2 = scrollY;
        redraw(gameState);
        gameState.screenBuilt = true;
    }

}
