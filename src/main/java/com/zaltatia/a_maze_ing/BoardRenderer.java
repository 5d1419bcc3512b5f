/*
 * Sizes the playfield to the drawing surface and prebuilds the bitmaps drawn on it. layout reads
 * surfaceInfo from the GameView and fits a rectangle with a 1.6 height-to-width ratio inside 95%
 * of the surface. It derives three ball diameters and a life-icon size from that rectangle. It
 * then builds the shaded balls, a scaled background, the marker and red-dot bitmaps and two
 * quarter-size board thumbnails, each step reading the fields set by the steps before it.
 * measureText finds where drawText should start a string for a chosen alignment, and both board
 * thumbnails use it.
 */
package com.zaltatia.a_maze_ing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Builds the board's bitmaps from the surface size. layout() must run before the create methods,
 * because they read the layout and ballSizes values it sets.
 */
public class BoardRenderer {
	/**
	 * The three ball sizes built by buildBallBitmaps; image is assigned the same object as
	 * mediumBall, not a separate bitmap.
	 */
	public class TileBitmaps {
		public Bitmap largeBall;
		public Bitmap mediumBall;
		public Bitmap smallBall;
		public Bitmap image;
	}
	
	/**
	 * Ball diameters in pixels, each derived from layout.width in layout().
	 */
	public class TileSizes {
		public int sizeLarge;
		public int sizeMedium;
		public int sizeSmall;
	}
	
	public class Indices {
		public int height;
		public int width;
	}
	
	/**
	 * The playfield rectangle in surface pixels: offsetX and offsetY are its top-left corner,
	 * chosen so it sits centred on the surface, and width and height are floored to whole pixels.
	 */
	public class Layout {
		public float offsetX;
		public float offsetY;
		public int width;
		public int height;
	}
	
	TileBitmaps balls = new TileBitmaps();
	TileSizes ballSizes = new TileSizes();
	Layout layout = new Layout();
	/**
	 * Only width is computed; height is then set to the same value, so the icon is square.
	 */
	Indices lifeIconSize = new Indices();
	public Bitmap background;
	/**
	 * Gap between markers, derived in createMarkers from the same span that sets the marker size.
	 */
	float markerSpacing;
	Bitmap marker;
	Bitmap redDot;
	/**
	 * Quarter-surface thumbnails built by createGrayBoard and createNavyBoard.
	 */
	Bitmap grayBoard;
	Bitmap navyBoard;
		
	/**
	 * Returns a RectF whose left is the x to pass to drawText and whose bottom is the baseline y;
	 * top is always 0, and right comes from the bounds only for orientation 1. Orientation 1
	 * centres the text horizontally, 2 starts it at x 0 and 3 ends it at the right edge.
	 * Orientations 1 to 3 put the baseline half the text's bound height below the middle of
	 * height, and any other value returns all zeros. For example, bounds 200 wide and 150 high in
	 * a 1080 by 1920 area give left (1079 - 200) / 2 = 439.5 and bottom (150 + 1919) / 2 = 1034.5.
	 */
	public RectF measureText(Paint paint, String text, int width, int height, int orientation) {
		Rect textBounds = new Rect();
		RectF textArea = new RectF();
		
		// getTextBounds measures relative to a baseline at x 0, so top is negative for ink above
		// the baseline and bottom - top is the full ink height.
		paint.getTextBounds(text, 0, text.length(), textBounds);
		if (orientation == 1) {
			textArea.left = ((width - 1) - (textBounds.right - textBounds.left)) / 2f;
			textArea.top = 0f;
			textArea.right = textArea.left + textBounds.right;
			textArea.bottom = (textBounds.bottom - textBounds.top + (height - 1)) / 2f;
		} else if (orientation == 2) {
			textArea.left = 0f;
			textArea.top = 0f;
			textArea.right = 0f;
			textArea.bottom = (textBounds.bottom - textBounds.top + (height - 1)) / 2f;
		} else if (orientation == 3) {
			textArea.left = width - textBounds.right;
			textArea.top = 0f;
			textArea.right = 0f;
			textArea.bottom = (textBounds.bottom - textBounds.top + (height - 1)) / 2f;
		} else {
			textArea.left = 0f;
			textArea.top = 0f;
			textArea.right = 0f;
			textArea.bottom = 0f;
		}
			
		return textArea;
	}
	
	/**
	 * Renders one large shaded disc and scales it down to each of the three ball sizes with
	 * filtering. The source side is five times sizeMedium: with sizeMedium 43 that is 215 px, and
	 * offset 107 is the centre pixel. ballSizes must already be set, because a size of 0 makes
	 * createBitmap throw.
	 */
	public void buildBallBitmaps() {
		Bitmap sourceBall;
		double curve;
		double offset;
		
		// creates ball (board marker is created from this)
		sourceBall = Bitmap.createBitmap(ballSizes.sizeMedium * 5, ballSizes.sizeMedium * 5, Bitmap.Config.ARGB_8888);
		offset = ((ballSizes.sizeMedium * 5) - 1) / 2.0;
		for (int x = 0; x <= (ballSizes.sizeMedium * 5) - 1; x++) {
			for (int y = 0; y <= (ballSizes.sizeMedium * 5) - 1; y++) {					
				// curve is 1 minus the squared distance from the centre over the squared radius: 1
				// at the centre, 0 on the rim and negative outside, where the pixel stays
				// transparent.
				curve = 1f - (Math.pow(x - offset, 2) + Math.pow(y - offset, 2)) / offset / offset; 
				if (curve < 0f) {
					sourceBall.setPixel(x, y, Color.argb(0, 0, 0, 0));
				} else {
					// The square root turns curve into the height of a hemisphere, so brightness
					// falls from the full 209/219/221 at the centre to black at the rim.
					curve = Math.sqrt(curve);
					sourceBall.setPixel(x, y, Color.argb(255, (int)Math.round(curve*209), (int)Math.round(curve*219), (int)Math.round(curve*221)));
				}
			}
		}
		// sizeLarge is width/18, sizeMedium width/24 and sizeSmall width/31.
		balls.largeBall = Bitmap.createScaledBitmap(sourceBall, ballSizes.sizeLarge, ballSizes.sizeLarge, true);
		balls.mediumBall = Bitmap.createScaledBitmap(sourceBall, ballSizes.sizeMedium, ballSizes.sizeMedium, true);
		balls.smallBall = Bitmap.createScaledBitmap(sourceBall, ballSizes.sizeSmall, ballSizes.sizeSmall, true);
		// Any later change to image's pixels would also show in mediumBall, since both name one
		// bitmap.
		balls.image = balls.mediumBall;
	}
	
	/**
	 * If the surface's height-to-width ratio is below 1.6, the height is the limit at 95% of the
	 * surface height; otherwise the width is the limit at 95% of the surface width. A 1080 by 1920
	 * surface (ratio 1.78) gives width 1026 and height 1641.6, floored to 1641, with offsets 27
	 * and 139.5. A 1200 by 1600 surface (ratio 1.33) gives height 1520 and width 950.
	 */
	public void layout(GameView gameView) {
		float width;
		float height;
		
		// Set layout
		if (((float)gameView.surfaceInfo.height / gameView.surfaceInfo.width) < 1.6f) {
			height = gameView.surfaceInfo.height * 0.95f;
			width = height / 1.6f;
		} else {
			width = gameView.surfaceInfo.width * 0.95f;
			height = width * 1.6f;
		}
		layout.width = (int)Math.floor(width);
		layout.height = (int)Math.floor(height);
		layout.offsetX = (gameView.surfaceInfo.width - layout.width) / 2f;
		layout.offsetY = (gameView.surfaceInfo.height - layout.height) / 2f;
		
		// Set ball sizes
		ballSizes.sizeLarge = Math.round(layout.width / 18f); 
		ballSizes.sizeMedium = Math.round(layout.width / 24f);
		ballSizes.sizeSmall = Math.round(layout.width / 31f);
		// The HUD life icon's size: half the life frame's height, as MazeGame lays it out.
		lifeIconSize.width = Math.round(Math.round(Math.round(gameView.surfaceInfo.height / 12.0f) * 0.68f) / 2f);
		lifeIconSize.height = lifeIconSize.width;
		
		// Create ball bitmaps
		buildBallBitmaps();
		
		// The decoded resource is replaced by a scaled copy about 90% of the layout width wide and
		// 0.1 × layout.width shorter than the layout; width 1026 and height 1641 give 924 by 1539.
		background = BitmapFactory.decodeResource(gameView.getResources(), R.drawable.fond);
		background = Bitmap.createScaledBitmap(background, (int)Math.floor(1f + 0.9f * layout.width), (int)Math.floor(layout.height - 0.1f * layout.width + 1f), true);
		// The markers scale balls.mediumBall, so this call must follow buildBallBitmaps.
		createMarkers(gameView);
		// Both board builders read layout, so they too must follow the sizing above.
		createNavyBoard(gameView);
		createGrayBoard(gameView);
		
	}
	
	/**
	 * Sizes the markers from a fixed fraction of a quarter of the surface width, not from the
	 * layout. With surface width 1080, 270 × 0.6 × 0.85 = 137.7, and dividing by 10.5 rounds to a
	 * 13 px marker. gameView.surfaceInfo.width / 4 is integer division, so a width not divisible
	 * by 4 is truncated first.
	 */
	public void createMarkers(GameView gameView) {
		int markerSize;
		double offset;
		double curve;
		
		markerSize = Math.round((gameView.surfaceInfo.width / 4 * 0.6f * 0.85f) / 10.5f);
		// Scales the medium ball, so balls.mediumBall must already exist.
		marker = Bitmap.createScaledBitmap(balls.mediumBall, markerSize, markerSize, true);
		
		// Drawn at sizeMedium and then rescaled to markerSize, so it ends up the same size as the
		// marker.
		redDot = Bitmap.createBitmap(ballSizes.sizeMedium, ballSizes.sizeMedium, Bitmap.Config.ARGB_8888);
		offset = (ballSizes.sizeMedium - 1) / 2.0;
		for (int x = 0; x <= redDot.getWidth() - 1; x++) {
			for (int y = 0; y <= redDot.getWidth() - 1; y++) {
				// Same circle test as buildBallBitmaps. Only the red channel follows the
				// hemisphere profile.
				curve = 1f - (Math.pow(x - offset, 2) + Math.pow(y - offset, 2)) / offset / offset; 
				if (curve < 0f) {
					redDot.setPixel(x, y, Color.argb(0, 0, 0, 0));
				} else {
					redDot.setPixel(x, y, Color.argb(255, (int)Math.round(Math.sqrt(curve)*255), 0, 0));
				}
			}
		}
		redDot = Bitmap.createScaledBitmap(redDot, markerSize, markerSize, true);
		
		// The space left in the span after six markers, split into 4.5 parts: (137.7 - 78) / 4.5 ≈
		// 13.3 px in the 1080 example. It goes negative if six markers are wider than the span.
		markerSpacing = ((gameView.surfaceInfo.width / 4 * 0.6f * 0.85f) - marker.getWidth() * 6) / 4.5f;

	}

	/**
	 * Draws a full-surface image holding a navy rectangle over the layout area, a light border and
	 * a white question mark centred on the surface. The whole image is then shrunk to a quarter in
	 * each dimension, so the rectangle keeps its place relative to the surface.
	 */
	public void createNavyBoard(GameView gameView) {
		Canvas canvasBitmap; 
		Paint paint = new Paint();
    	RectF textArea;
    	
		navyBoard = Bitmap.createBitmap(gameView.surfaceInfo.width, gameView.surfaceInfo.height, Bitmap.Config.ARGB_8888);
		canvasBitmap = new Canvas(navyBoard);
		
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(1);
		// A colour with alpha 0 under the default blending leaves the pixels it covers unchanged.
		paint.setColor(Color.argb(0, 0, 0, 0));
		canvasBitmap.drawRect(0, 0, gameView.surfaceInfo.width - 1, gameView.surfaceInfo.height - 1, paint);
		
		// Draw background tile
		paint.setColor(Color.argb(255, 0, 0, 95));
		canvasBitmap.drawRect(layout.offsetX, layout.offsetY, layout.offsetX + layout.width, layout.offsetY + layout.height, paint);			
		paint.setColor(Color.argb(255, 205, 208, 215));
		// The border is 1% of the surface width; a STROKE rectangle is centred on its edges, so
		// half that width falls outside the layout area.
		paint.setStrokeWidth(gameView.surfaceInfo.width / 100f);
		paint.setStyle(Paint.Style.STROKE);			
		canvasBitmap.drawRect(layout.offsetX, layout.offsetY, layout.offsetX + layout.width, layout.offsetY + layout.height, paint);
		
		// Draw question mark
		paint.setTextSize(layout.width / 2f);
		
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(Color.argb(255, 255, 255, 255));
		
		// Orientation 1 centres the mark across the whole surface, which is also the layout's
		// centre because the layout is centred.
		textArea = measureText(paint, "?", gameView.surfaceInfo.width, gameView.surfaceInfo.height, 1);
		canvasBitmap.drawText("?", textArea.left, textArea.bottom, paint);
		// The full-size bitmap is replaced by the quarter-size copy; a 1080 by 1920 surface gives
		// 270 by 480.
		navyBoard = Bitmap.createScaledBitmap(navyBoard, gameView.surfaceInfo.width / 4, gameView.surfaceInfo.height / 4, true);
		
	}
	
	/**
	 * Repeats createNavyBoard's steps with a dark gray fill, so the two thumbnails differ only in
	 * that colour.
	 */
	public void createGrayBoard(GameView gameView) {
		Canvas canvasBitmap; 
		Paint paint = new Paint();
    	RectF textArea;
    	
		grayBoard = Bitmap.createBitmap(gameView.surfaceInfo.width, gameView.surfaceInfo.height, Bitmap.Config.ARGB_8888);
		canvasBitmap = new Canvas(grayBoard);
		
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(Color.argb(0, 0, 0, 0));
		canvasBitmap.drawRect(0, 0, gameView.surfaceInfo.width - 1, gameView.surfaceInfo.height - 1, paint);
		
		// Draw background tile
		paint.setColor(Color.argb(255, 63, 63, 63));
		canvasBitmap.drawRect(layout.offsetX, layout.offsetY, layout.offsetX + layout.width, layout.offsetY + layout.height, paint);			
		paint.setColor(Color.argb(255, 205, 208, 215));
		paint.setStrokeWidth(gameView.surfaceInfo.width / 100f);
		paint.setStyle(Paint.Style.STROKE);			
		canvasBitmap.drawRect(layout.offsetX, layout.offsetY, layout.offsetX + layout.width, layout.offsetY + layout.height, paint);
		
		// Draw question mark
		paint.setTextSize(layout.width / 2f);
		
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(Color.argb(255, 255, 255, 255));
		
		textArea = measureText(paint, "?", gameView.surfaceInfo.width, gameView.surfaceInfo.height, 1);
		canvasBitmap.drawText("?", textArea.left, textArea.bottom, paint);
		// Integer division truncates the thumbnail size, as in createNavyBoard.
		grayBoard = Bitmap.createScaledBitmap(grayBoard, gameView.surfaceInfo.width / 4, gameView.surfaceInfo.height / 4, true);
		
	}


}
