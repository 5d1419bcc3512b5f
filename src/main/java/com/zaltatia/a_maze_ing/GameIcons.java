/*
 * Builds HUD and map icons as bitmaps, sized from values held by the GameView's screenLayout and
 * mapScreen. The ball, plus and coin icons are drawn pixel by pixel at four times their target
 * size, using the same circle test as the board balls. They are then overdrawn with Canvas shapes
 * and shrunk with filtered createScaledBitmap. The diamond is drawn at a fixed 373 by 350 and
 * shrunk with scaleBitmap's box averaging. Each create method sets one public field and reads a
 * size that must already be set on the GameView.
 */
package com.zaltatia.a_maze_ing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

public class GameIcons {
	public Bitmap livesPlusIcon;
	public Bitmap coinsPlusIcon;
	public Bitmap coinIcon;
	public Bitmap diamondIcon;
	public Bitmap diamondIconSmall;
	public Bitmap ball;
	
    /**
     * Scales the bitmap to the target size by averaging the source
     * pixels that fall under each target pixel.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
    	// The result is a new bitmap; the source is only read.
    	Bitmap scaledBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);        
        int alpha;
        int red;
        int green;
        int blue;
        int count;
        
        // x walks across the width and y down the height, as getPixel and setPixel take them.
        for (int x = 0; x < targetWidth; x++) {
            for (int y = 0; y < targetHeight; y++) {
                alpha = red = green = blue = count = 0;
                // Target column x averages source columns from round((x - 0.5) · sw / tw) to
                // round((x + 0.5) · sw / tw), clamped to the bitmap, so neighbouring windows share
                // an edge column. Scaling 373 wide to 59, x 10 covers columns 60 to 66; rows
                // follow the same rule.
                for (int sourceX = Math.max(0, Math.round((x - 0.5f) * bitmap.getWidth() / targetWidth)); sourceX <= Math.min(bitmap.getWidth() - 1, Math.round((x + 0.5f) * bitmap.getWidth() / targetWidth)); sourceX++) {
                    for (int sourceY = Math.max(0, Math
                        .round((y - 0.5f) * bitmap.getHeight() / targetHeight)); sourceY <= Math.min(bitmap.getHeight() - 1,
                        Math.round((y + 0.5f) * bitmap.getHeight() / targetHeight)); sourceY++) {
                        // Each channel is summed on its own, with no weighting by alpha.
                        alpha += Color.alpha(bitmap.getPixel(sourceX, sourceY));
                        red += Color.red(bitmap.getPixel(sourceX, sourceY));
                        green += Color.green(bitmap.getPixel(sourceX, sourceY));
                        blue += Color.blue(bitmap.getPixel(sourceX, sourceY));
                        count++;
                    }
                }
                // count is the number of source pixels in the window; dividing as float and
                // rounding keeps each channel within 0 to 255.
                scaledBitmap.setPixel(x, y, Color.argb(Math.round((float)alpha / count), Math.round((float)red / count), Math.round((float)green / count), Math.round((float)blue / count)));
            }
        }
        
        return scaledBitmap;
    }
    
	/**
	 * Only the ball is built here. The plus, diamond and coin icons come from their own create
	 * methods.
	 */
	public void initGraphics(GameView gameView) {
		createBall(gameView);
	}
	
	/**
	 * The ball's diameter in pixels equals screenLayout.lifeIconSize.width. It uses the same shading
	 * as BoardRenderer.buildBallBitmaps, so the two balls match in colour. For example, width 40
	 * gives a 160-px source with offset 79.5. A width of 0 makes createBitmap throw.
	 */
	public void createBall(GameView gameView) {
		Bitmap sourceBitmap;
    	int sourceSize;
    	double offset;
    	
    	// The ball is drawn at four times the icon width, so the filtered downscale at the end
    	// smooths its rim.
    	sourceSize = gameView.screenLayout.lifeIconSize.width * 4;
    	sourceBitmap = Bitmap.createBitmap(sourceSize, sourceSize, Bitmap.Config.ARGB_8888);
        offset = ((double)sourceSize - 1) / 2;
    	
        for (int x = 0; x <= sourceSize - 1; x++) 
        for (int y = 0; y <= sourceSize - 1; y++) {
                double curve = 1 - (Math.pow(x - offset, 2) + Math.pow(y - offset, 2)) / offset / offset; 
                if (curve < 0) { 
                	sourceBitmap.setPixel(x, y, Color.argb( 0, 0, 0, 0));
                } else {
                        curve = Math.sqrt(curve);
                        sourceBitmap.setPixel(x, y, Color.argb(255, (int)Math.round(curve*209), (int)Math.round(curve*219), (int)Math.round(curve*221)));
                }
        }
        
        // Only the scaled result is kept; the 4× source is dropped.
        ball = Bitmap.createScaledBitmap(sourceBitmap, gameView.screenLayout.lifeIconSize.width, gameView.screenLayout.lifeIconSize.width, true);
	}

	/**
	 * Green disc with a darker outer ring and a white plus sign, drawn at 4× and scaled to
	 * livesPlusButton.size.
	 */
	public void createLivesPlusIcon(GameView gameView) {   	
        Bitmap sourceBitmap;
        Canvas canvasBitmap = new Canvas();
        int sourceSize;
        double offset;
    
        // Creates ball
    	sourceSize = gameView.mapScreen.livesPlusButton.size * 4;
    	sourceBitmap = Bitmap.createBitmap(sourceSize, sourceSize, Bitmap.Config.ARGB_8888);
        offset = ((double)sourceSize - 1) / 2;
    	
        for (int x = 0; x <= sourceSize - 1; x++) 
        for (int y = 0; y <= sourceSize - 1; y++) {        
                double curve = 1 - (Math.pow(x - offset, 2) + Math.pow(y - offset, 2)) / offset / offset; 
                if (curve < 0) { 
                	sourceBitmap.setPixel(x, y, Color.argb( 0, 0, 0, 0));
                } else if (curve > 0.25f){
                        sourceBitmap.setPixel(x, y, Color.argb(255, Math.round(0 * 1f), Math.round(86 * 1f), Math.round(27 * 1f)));
                } else {           	
                		sourceBitmap.setPixel(x, y, Color.argb(255, Math.round(0 * 1f), Math.round(43 * 1f), Math.round(13 * 1f)));
                }
        }
    	
    	// Sets canvas 
        canvasBitmap.setBitmap(sourceBitmap);
        
        // Sets Paint object
        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);                
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setARGB(255, 0xff, 0xff, 0xff);
        
        // Draws cross      
        float squareWidth = gameView.mapScreen.livesPlusButton.size * 2f;
        float bandWidth = squareWidth / 5f;
        // Both bars are centred on the bitmap and overlap in the middle, where the opaque white
        // hides the overlap.
        canvasBitmap.drawRect((sourceBitmap.getWidth() - squareWidth) / 2f, (sourceBitmap.getHeight() - bandWidth) / 2f, 
                            (sourceBitmap.getWidth() + squareWidth) / 2f, (sourceBitmap.getHeight() + bandWidth) / 2f, paint);
        canvasBitmap.drawRect((sourceBitmap.getWidth() - bandWidth) / 2f, (sourceBitmap.getHeight() - squareWidth) / 2f, 
                            (sourceBitmap.getWidth() + bandWidth) / 2f, (sourceBitmap.getHeight() + squareWidth) / 2f, paint);
        
        // Scales down the generated ball
        livesPlusIcon = Bitmap.createScaledBitmap(sourceBitmap, gameView.mapScreen.livesPlusButton.size, gameView.mapScreen.livesPlusButton.size, true);
	}

	/**
	 * Same steps as createLivesPlusIcon; only the size comes from coinsPlusButton.
	 */
	public void createCoinsPlusIcon(GameView gameView) {
        Bitmap sourceBitmap;
        Canvas canvasBitmap = new Canvas();
        int sourceSize;
        double offset;
    
        // Creates ball
    	sourceSize = gameView.mapScreen.coinsPlusButton.size * 4;
    	sourceBitmap = Bitmap.createBitmap(sourceSize, sourceSize, Bitmap.Config.ARGB_8888);
        offset = ((double)sourceSize - 1) / 2;
    	
        for (int x = 0; x <= sourceSize - 1; x++) 
        for (int y = 0; y <= sourceSize - 1; y++) {        
                double curve = 1 - (Math.pow(x - offset, 2) + Math.pow(y - offset, 2)) / offset / offset; 
                if (curve < 0) { 
                	sourceBitmap.setPixel(x, y, Color.argb( 0, 0, 0, 0));
                } else if (curve > 0.25f){
                        sourceBitmap.setPixel(x, y, Color.argb(255, Math.round(0 * 1f), Math.round(86 * 1f), Math.round(27 * 1f)));
                } else {           	
                		sourceBitmap.setPixel(x, y, Color.argb(255, Math.round(0 * 1f), Math.round(43 * 1f), Math.round(13 * 1f)));
                }
        }
    	
    	// Sets canvas 
        canvasBitmap.setBitmap(sourceBitmap);
        
        // Sets Paint object
        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);                
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setARGB(255, 0xff, 0xff, 0xff);
        
        // Draws cross      
        float squareWidth = gameView.mapScreen.coinsPlusButton.size * 2f;
        float bandWidth = squareWidth / 5f;
        canvasBitmap.drawRect((sourceBitmap.getWidth() - squareWidth) / 2f, (sourceBitmap.getHeight() - bandWidth) / 2f, 
                            (sourceBitmap.getWidth() + squareWidth) / 2f, (sourceBitmap.getHeight() + bandWidth) / 2f, paint);
        canvasBitmap.drawRect((sourceBitmap.getWidth() - bandWidth) / 2f, (sourceBitmap.getHeight() - squareWidth) / 2f, 
                            (sourceBitmap.getWidth() + bandWidth) / 2f, (sourceBitmap.getHeight() + squareWidth) / 2f, paint);
        
        // Scales down the generated ball
        coinsPlusIcon = Bitmap.createScaledBitmap(sourceBitmap, gameView.mapScreen.coinsPlusButton.size, gameView.mapScreen.coinsPlusButton.size, true);
	}
	
	/**
	 * Draws a fixed 373×350 shape in source pixel coordinates: a white base, then blue faces over
	 * it. Every point must stay within x 0..372 and y 0..349 or it is clipped. A copy is then
	 * scaled to 55% of diamondsFrame's height.
	 */
	public void createDiamondIcon(GameView gameView) {
        Canvas canvasBitmap = new Canvas();
        Paint paint = new Paint();
        Point pointA = new Point();
        Point pointB = new Point();
        Point pointC = new Point();
        Point pointD = new Point();
        Point pointE = new Point();
        Point pointF = new Point();
        Point pointG = new Point();
        Path path = new Path();
        int iconWidth;
        int iconHeight;
        
    	// Every coordinate below is absolute in this bitmap, so resizing it does not rescale the
    	// shape.
    	diamondIcon = Bitmap.createBitmap(373, 350, Bitmap.Config.ARGB_8888);
        canvasBitmap.setBitmap(diamondIcon);
        // drawARGB blends with source-over, so alpha 0 leaves the pixels unchanged.
        canvasBitmap.drawARGB(0, 0, 0, 0);
        
        // Sets brush
        paint.setStrokeWidth(1f);
        paint.setColor(Color.argb(255, 255, 255, 255));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        
        // These Points replace the ones created above, and each face below assigns new ones again.
        pointA = new Point(  0, 101);
        pointB = new Point(313,  12);
        pointC = new Point(300,  7);
        pointD = new Point( 73,  7);
        pointE = new Point( 58,  12);
        pointF = new Point(372, 101);
                
        // Draws base
        pointG = new Point(186, 349);
        // Even-odd filling is set once; path.reset() clears the contours but keeps the fill type,
        // so it applies to every face.
        path.setFillType(Path.FillType.EVEN_ODD);
        // The outline runs A, G, F, B, C, D, E and back to A: the wide edge at y 101, the point at
        // (186, 349) and a stepped crown up to y 7.
        path.moveTo(pointA.x, pointA.y);
        path.lineTo(pointG.x, pointG.y);
        path.lineTo(pointF.x, pointF.y);
        path.lineTo(pointB.x, pointB.y);
        path.lineTo(pointC.x, pointC.y);
        path.lineTo(pointD.x, pointD.y);
        path.lineTo(pointE.x, pointE.y);
        path.lineTo(pointA.x, pointA.y);
        path.close();
        // The white base is drawn first, so the blue faces painted over it leave white only in the
        // gaps between them.
        canvasBitmap.drawPath(path, paint);
        
        // Draws blue face
        paint.setColor(Color.argb(255, 0, 127, 255));
                
        // Draws bottom center blue face        
        pointA = new Point(186, 339);
        pointB = new Point(271, 147);
        pointC = new Point(102, 147);
        path.reset();  
        path.moveTo(pointA.x, pointA.y);
        path.lineTo(pointB.x, pointB.y);
        path.lineTo(pointC.x, pointC.y);
        path.lineTo(pointA.x, pointA.y);
        path.close();
        canvasBitmap.drawPath(path, paint);
        
        // Draws bottom right blue face
        pointA = new Point(213, 313);
        pointB = new Point(363, 113);
        pointC = new Point(290, 144);
        path.reset();  
        path.moveTo(pointA.x, pointA.y);
        path.lineTo(pointB.x, pointB.y);
        path.lineTo(pointC.x, pointC.y);
        path.lineTo(pointA.x, pointA.y);
        path.close();
        canvasBitmap.drawPath(path, paint);
        
        // Draws bottom left blue face
        pointA = new Point(159, 313);
        pointB = new Point(  9, 113);
        pointC = new Point( 82, 144);
        path.reset();  
        path.moveTo(pointA.x, pointA.y);
        path.lineTo(pointB.x, pointB.y);
        path.lineTo(pointC.x, pointC.y);
        path.lineTo(pointA.x, pointA.y);
        path.close();
        canvasBitmap.drawPath(path, paint);
                
        // Draws top center blue face
        pointA = new Point(186,  31);
        pointB = new Point(107, 133);
        pointC = new Point(266, 133);
        path.reset();  
        path.moveTo(pointA.x, pointA.y);
        path.lineTo(pointB.x, pointB.y);
        path.lineTo(pointC.x, pointC.y);
        path.lineTo(pointA.x, pointA.y);
        path.close();
        canvasBitmap.drawPath(path, paint);
        
        // Draws upper left blue face
        pointA = new Point( 94, 130);
        pointB = new Point( 67,  17);
        pointC = new Point(168,  32);
        path.reset();  
        path.moveTo(pointA.x, pointA.y);
        path.lineTo(pointB.x, pointB.y);
        path.lineTo(pointC.x, pointC.y);
        path.lineTo(pointA.x, pointA.y);
        path.close();
        canvasBitmap.drawPath(path, paint);
        
        // Draws upper right blue face
        pointA = new Point(278, 130);
        pointB = new Point(305,  17);
        pointC = new Point(204,  32);
        path.reset();  
        path.moveTo(pointA.x, pointA.y);
        path.lineTo(pointB.x, pointB.y);
        path.lineTo(pointC.x, pointC.y);
        path.lineTo(pointA.x, pointA.y);
        path.close();
        canvasBitmap.drawPath(path, paint);
        
        // Draws left blue face
        pointA = new Point(  2, 98);
        pointB = new Point( 77, 128);
        pointC = new Point( 53,  19);
        path.reset();  
        path.moveTo(pointA.x, pointA.y);
        path.lineTo(pointB.x, pointB.y);
        path.lineTo(pointC.x, pointC.y);
        path.lineTo(pointA.x, pointA.y);
        path.close();
        canvasBitmap.drawPath(path, paint);
        
        // Draws right blue face
        pointA = new Point(370, 98);
        pointB = new Point(295, 128);
        pointC = new Point(319,  19);
        path.reset();  
        path.moveTo(pointA.x, pointA.y);
        path.lineTo(pointB.x, pointB.y);
        path.lineTo(pointC.x, pointC.y);
        path.lineTo(pointA.x, pointA.y);
        path.close();
        canvasBitmap.drawPath(path, paint);
        
        // Draws top blue face
        pointA = new Point( 74, 7);
        pointB = new Point(186,  20);
        pointC = new Point(298, 7);
        // The top face reaches y 0, the bitmap's top row.
        pointD = new Point(235,  0);
        pointE = new Point(137,  0);
        path.reset();  
        path.moveTo(pointA.x, pointA.y);
        path.lineTo(pointB.x, pointB.y);
        path.lineTo(pointC.x, pointC.y);
        path.lineTo(pointD.x, pointD.y);
        path.lineTo(pointE.x, pointE.y);
        path.lineTo(pointA.x, pointA.y);
        path.close();
        canvasBitmap.drawPath(path, paint);
        
        // The small icon's height is 55% of diamondsFrame's height, and its width keeps the 373:350
        // ratio. For example, height 100 gives 55 × 1.066 ≈ 59 px wide.
        iconHeight = Math.round(gameView.mapScreen.diamondsFrame.dimensions.height * 0.55f);
        iconWidth = Math.round(diamondIcon.getWidth() / (float)diamondIcon.getHeight() * iconHeight);
        
        // diamondIcon keeps the full-size drawing, and diamondIconSmall is a new bitmap built by
        // box averaging. A diamondsFrame height that rounds to 0 here gives a 0 px target, which
        // makes createBitmap throw.
        diamondIconSmall = scaleBitmap(diamondIcon, iconWidth, iconHeight);
	}

	/**
	 * Yellow disc with an orange rim and a green power symbol, drawn at 4× and scaled to
	 * coinIconPos.size.
	 */
	public void createCoinIcon(GameView gameView) {
        Bitmap sourceBitmap;
        Canvas canvasBitmap = new Canvas();
        int sourceSize;
        double offset;
    
        // Creates ball
    	sourceSize = gameView.mapScreen.coinIconPos.size * 4;
    	sourceBitmap = Bitmap.createBitmap(sourceSize, sourceSize, Bitmap.Config.ARGB_8888);
        offset = ((double)sourceSize - 1) / 2;
    	
        for (int x = 0; x <= sourceSize - 1; x++) 
        for (int y = 0; y <= sourceSize - 1; y++) {        
                double curve = 1 - (Math.pow(x - offset, 2) + Math.pow(y - offset, 2)) / offset / offset; 
                if (curve < 0) { 
                	sourceBitmap.setPixel(x, y, Color.argb( 0, 0, 0, 0));
                } else if (curve > 0.35){
                        sourceBitmap.setPixel(x, y, Color.argb(255, Math.round(255 * 1f), Math.round(228 * 1f), Math.round(54 * 1f)));
                } else {           	
                		sourceBitmap.setPixel(x, y, Color.argb(255, Math.round(239 * 1f), Math.round(155 * 1f), Math.round(15 * 1f)));
                }
        }
    	
    	// Sets canvas 
        canvasBitmap.setBitmap(sourceBitmap);
        
        // Sets Paint object
        Paint paint = new Paint();
        // The arc's stroke is a tenth of the source size, 16 px for a 160 px source; it is reset
        // to 1 before the bar is drawn.
        paint.setStrokeWidth(sourceSize / 10f);   
        paint.setColor(Color.argb(255, 0, 155, 15));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        
        // Draws power symbol arc
        RectF area = new RectF();
        // The arc's box is a centred square 0.35 × sourceSize wide: 56 px, from 52 to 108, for a
        // 160 px source.
        area.left = (sourceSize - (sourceSize * 0.35f)) / 2F;
        area.top = area.left;
        area.right = sourceSize - area.left;
        area.bottom = area.right;
        // Canvas measures angles clockwise from the positive x axis, so a 300° sweep starting at
        // 30° leaves a 60° gap centred on that axis; useCenter false draws only the curve.
        canvasBitmap.drawArc(area, 30f, 300f, false, paint);
        
        // Draws power symbol bar
        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The bar is centred on the bitmap, sourceSize / 1.7 tall and an eighth of that wide:
        // about 94 by 12 px for a 160 px source, so it reaches past the arc's box at both ends.
        float bandHeight = sourceSize / 1.7f; 
        float bandWidth = bandHeight / 8.0f;
        canvasBitmap.drawRect((sourceBitmap.getWidth() - bandWidth) / 2f, (sourceBitmap.getHeight() - bandHeight) / 2f, 
                            (sourceBitmap.getWidth() + bandWidth) / 2f, (sourceBitmap.getHeight() + bandHeight) / 2f, paint);  
        
        // Scales down the generated ball
        coinIcon = Bitmap.createScaledBitmap(sourceBitmap, gameView.mapScreen.coinIconPos.size, gameView.mapScreen.coinIconPos.size, true);
	}
}
