package com.zaltatia.a_maze_ing;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Holds the scroll state and viewports of the level list and draws that list into backBuffer.
 */
public class LevelScreen
{
    public float scrollY;
    public float minScrollY;
    public Bitmap backBuffer;
    public float dragOffset;
    public float barTop;
    public boolean dirty;
    public boolean animating;
    public boolean adsAvailable;
    public int currentLevel2;
    public Viewport closeButton2 = new Viewport();
    public Viewport backButton = new Viewport();
    public Viewport buttonFour = new Viewport();
    public Viewport middleButton = new Viewport();
    public Viewport friendsButtonFrame = new Viewport();
    public Viewport bottomBox = new Viewport();
    public Viewport boardSlots = new Viewport();
    public Viewport buttonSeven = new Viewport();
    public Viewport bitmaps = new Viewport();
    public Viewport backButton2 = new Viewport();
    public Viewport backgroundLayer = new Viewport();
    public Viewport boardLayer = new Viewport();
    public Viewport headerBar = new Viewport();
    public Viewport footerBar = new Viewport();
    public String statusText = "";
    public Size mapIconPos = new Size();
    public Layout startPoint = new Layout();
    public Layout lastPoint = new Layout();
    public Layout currentPoint = new Layout();
    public ArrayList<HudLayout> levels = new ArrayList<>();

    /**
     * These nested classes are not static, so each instance holds a reference to a LevelScreen and
     * can only be created through one.
     */
    public class Pulse
    {
        public long pulse;
        public float scale;
    }

    public class Label
    {
        public String text;
        public int addX;
        public float scroll;
        public RectF bounds = new RectF();
    }

    public class Layout
    {
        public float x;
        public float y;
        public int index;
    }

    public class Size
    {
        public float width;
        public float height;
    }

    /**
     * Redraws the header, scroll bar and level panels into backBuffer for the current scrollY.
     * height is the base for flipping panel coordinates to the screen. backBuffer, bitmaps.bitmap
     * and the screenLayout bitmaps must be non-null.
     */
    public void drawHighScores(GameView gameView, int fadeTime, int height, Context context)
    {
        Paint paint = new Paint();
        RectF rect = new RectF();

        // Canvas(Bitmap) needs a mutable backBuffer. The background must be drawn first, since
        // everything after layers on top of it.
        Canvas canvas = new Canvas(backBuffer);
        canvas.drawBitmap(bitmaps.bitmap, 0, 0, null);

        //Draw the title bar
        paint.setColor(Color.argb(0xFF, 63, 0, 0));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        canvas.drawRect(headerBar.bounds, paint);

        //Draw the triangle below the title bar
        Point a = new Point(
                Math.round((headerBar.bounds.left + headerBar.bounds.right)/2 - gameView.surfaceInfo.width * 0.025f),
                Math.round(headerBar.bounds.bottom));

        Point b = new Point(
                a.x + Math.round(gameView.surfaceInfo.width * (0.050f)),
                a.y);
        // sqrt(0.75) ≈ 0.866 is an equilateral triangle's height per unit of side. The side is 5%
        // of the surface width, so a 1000 px surface gives a side of 50 and an apex about 43 px
        // below the header.
        Point c = new Point(
                Math.round((headerBar.bounds.left + headerBar.bounds.right)/2),
                (int) Math.round(a.y + (Math.sqrt(0.75) * (b.x - a.x))));

        Path p = new Path();
        p.setFillType(Path.FillType.EVEN_ODD);
        p.moveTo(a.x,a.y);
        p.lineTo(b.x,b.y);
        p.lineTo(c.x,c.y);
        p.moveTo(a.x,a.y);
        // The fill closes the contour implicitly, so the path draws as a filled triangle without
        // close().
        canvas.drawPath(p,paint);

        //Do the same for the triangle above the title bar
        a = new Point(
                Math.round((headerBar.bounds.left + headerBar.bounds.right)/2 - gameView.surfaceInfo.width * 0.025f),
                Math.round(headerBar.bounds.top - 1));
        b = new Point(
                a.x + Math.round(gameView.surfaceInfo.width * (0.050f)),
                a.y);
        // This is the same triangle mirrored upward. a.y starts one pixel above the header's top
        // so the two shapes don't overlap.
        c = new Point(
                Math.round((headerBar.bounds.left + headerBar.bounds.right)/2),
                (int) Math.round(a.y - (Math.sqrt(0.75) * (b.x - a.x))));

        p = new Path();
        p.setFillType(Path.FillType.EVEN_ODD);
        p.moveTo(a.x,a.y);
        p.lineTo(b.x,b.y);
        p.lineTo(c.x,c.y);
        p.moveTo(a.x,a.y);
        canvas.drawPath(p,paint);

        //Do the footer bar
        float scroll = scrollY / minScrollY;
        // barTop is the bar's vertical centre. At ratio 0 the bar's bottom meets the header's
        // bottom, and at ratio 1 its top meets the header's top. With a header spanning 0..100 and
        // a bar 20 high: ratio 0 gives barTop 90 (bar 80..100), 0.5 gives 50, and 1 gives 10 (bar
        // 0..20).
        barTop = headerBar.bounds.bottom - footerBar.dimensions.height / 2f
                - scroll * (headerBar.dimensions.height - footerBar.dimensions.height);

        // The right edge is inset from the background bitmap's right edge by 3.75% of the surface
        // width, which is 37.5 px on a 1000 px surface.
        footerBar.bounds.right = (bitmaps.dimensions.width - 1) - gameView.surfaceInfo.width * 0.075f/2;
        footerBar.bounds.left = footerBar.bounds.right - footerBar.dimensions.width;
        footerBar.bounds.top = barTop - footerBar.dimensions.height / 2f;
        footerBar.bounds.bottom = footerBar.bounds.top + footerBar.dimensions.height;
        canvas.drawRect(footerBar.bounds, paint);

        paint.setColor(Color.argb(0xFF, 131, 58, 25));
        paint.setStyle(Paint.Style.STROKE);
        // The outline is a tenth of the bar's height and is drawn over the fill with the same
        // bounds.
        paint.setStrokeWidth(footerBar.dimensions.height /10f);
        canvas.drawRect(footerBar.bounds, paint);

        //Now we put the value in the footer bar
        paint.setTextSize(gameView.surfaceInfo.height/60f);
        paint.setColor(Color.argb(0xFF, 255, 255, 255));
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Metrics are read after setTextSize because they scale with the text size.
        Paint.FontMetrics metrics = paint.getFontMetrics();

        // Example: scrollY 0, minScrollY -2000, height 800 and levelCount 9 give 400 / 2600 * 10 ≈
        // 1.54, which is shown as 2.
        float barValue = (-scrollY + height / 2f) /
                (-minScrollY + height * 0.75f)*(gameView.levelCount+1);

        // The default locale's number format applies, so grouping separators follow the device
        // locale.
        String text = String.valueOf(NumberFormat.getNumberInstance().format(Math.round(barValue)));
        RectF metricsRetval = measureAlignedText(paint, text, Math.round(footerBar.bounds.right - footerBar.bounds.left), Math.round(footerBar.bounds.bottom - footerBar.bounds.top), 1);
        // The baseline is based on c, which at this point holds the apex of the upper triangle.
        // Reordering or reusing the triangle steps moves this text.
        canvas.drawText(text, footerBar.bounds.left + metricsRetval.left, c.y + metricsRetval.bottom - (metrics.bottom - metrics.top), paint);

        //Draw the panel of every level but the last, skipping those outside the back buffer
        int i;
        // levels must hold at least one entry, because the last one is read with levels.size()-1
        // after this loop and an empty list throws there. i is declared outside the loop because
        // that last entry's title reuses it.
        for (i = 0; i < levels.size()-1; i++)
        {
            // scratchRect is y-up, with top numerically above bottom, and maps to the screen as
            // height - y - scrollY. A panel is skipped only when its screen bottom is above the
            // buffer or its screen top is below it. Panels that are partly visible are still
            // drawn.
            if (height - levels.get(i).scratchRect.bottom - scrollY < 0)
                continue;
            if (height - levels.get(i).scratchRect.top - scrollY > backBuffer.getHeight())
                continue;

            rect.left = levels.get(i).scratchRect.left;
            rect.top = height - levels.get(i).scratchRect.top - scrollY;
            rect.right = levels.get(i).scratchRect.right;
            rect.bottom = height - levels.get(i).scratchRect.bottom - scrollY;

            // The colour is reset on every pass because the text steps leave the paint white.
            paint.setColor(Color.argb(0xFF, 63, 0, 0));
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            // The corner radius is a twentieth of titleMetrics.width.
            canvas.drawRoundRect(rect, levels.get(i).titleMetrics.width/20, levels.get(i).titleMetrics.width/20, paint);

            // showScore takes precedence over showHint, and grayBoard is used when neither is set.
            if (levels.get(i).showScore)
            {
                // rowRect, labelRect and infoRectA to C are offsets from the panel's top-left
                // measured downward, so their screen y is the panel's screen top plus the offset.
                canvas.drawBitmap(levels.get(i).icon, levels.get(i).scratchRect.left + levels.get(i).rowRect.left,
                        height - (levels.get(i).scratchRect.top - levels.get(i).rowRect.top) - scrollY, null);
            }
            else
            {
                if (levels.get(i).showHint)
                {
                    canvas.drawBitmap(gameView.screenLayout.navyBoard, levels.get(i).scratchRect.left + levels.get(i).rowRect.left,
                            height - (levels.get(i).scratchRect.top - levels.get(i).rowRect.top) - scrollY, null);
                }
                else
                {
                    canvas.drawBitmap(gameView.screenLayout.grayBoard, levels.get(i).scratchRect.left + levels.get(i).rowRect.left,
                            height- (levels.get(i).scratchRect.top - levels.get(i).rowRect.top) - scrollY, null);
                }
            }

            //Draw level text
            paint.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
            paint.setTextSize(levels.get(i).sizeMetrics.width /12f);
            // setFlags replaces every paint flag, not only anti-aliasing.
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            String levelTitle = context.getResources().getString(R.string.level) + " " + String.valueOf(i + 1);
            metricsRetval = measureAlignedText(paint, levelTitle, levels.get(i).sizeMetrics.width, levels.get(i).sizeMetrics.height, 1);
            canvas.drawText(levelTitle, levels.get(i).scratchRect.left + levels.get(i).headerRect.left + metricsRetval.left,
                    height - (levels.get(i).scratchRect.top - metricsRetval.bottom) - scrollY, paint);
            String highScore = context.getResources().getString(R.string.HighScore);
            // The label is inset to the right by titleMetrics.width/40, and the value below is
            // inset to the left by the same amount. Both baselines sit metricsRetval.bottom above
            // the panel's lower edge.
            metricsRetval = measureAlignedText(paint, highScore, Math.round(levels.get(i).scratchRect.right - levels.get(i).scratchRect.left), 0, 2);
            canvas.drawText(highScore, levels.get(i).scratchRect.left + metricsRetval.left + levels.get(i).titleMetrics.width /40,
                    height - (levels.get(i).scratchRect.bottom + metricsRetval.bottom) - scrollY, paint);
            // This reads gameView.playScreen.levels at the same index, so that list needs at least
            // levels.size()-1 entries.
            highScore = NumberFormat.getNumberInstance().format(gameView.playScreen.levels.get(i).rows);
            metricsRetval = measureAlignedText(paint, highScore, Math.round(levels.get(i).scratchRect.right - levels.get(i).scratchRect.left), 0, 3);
            canvas.drawText(highScore, levels.get(i).scratchRect.left + metricsRetval.left - levels.get(i).titleMetrics.width /40,
                    height - (levels.get(i).scratchRect.bottom + metricsRetval.bottom) - scrollY, paint);

            paint.setStyle(Paint.Style.STROKE);

            rect.left = levels.get(i).scratchRect.left + levels.get(i).labelRect.left;
            rect.top = height - (levels.get(i).scratchRect.top - levels.get(i).labelRect.top) - scrollY;
            rect.right = levels.get(i).scratchRect.left + levels.get(i).labelRect.right;
            rect.bottom = height - (levels.get(i).scratchRect.top - levels.get(i).labelRect.bottom) - scrollY;
            paint.setAntiAlias(true);
            // The outline is a thirtieth of the box's height, and its corner radius is a sixtieth
            // of titleMetrics.height.
            paint.setStrokeWidth((rect.bottom - rect.top)/30);
            canvas.drawRoundRect(rect, levels.get(i).titleMetrics.height/60f, levels.get(i).titleMetrics.height/60f, paint);

            //Draw the lent markers
            if (levels.get(i).wallGrid[0][0])
            {
                // Each box has six slots in three groups, chosen by wallGrid columns 0, 1 and 2
                // (one, two and three slots). With spacing s and marker width w, the slot lefts
                // are s, 2s+w, 2.333s+2w, 3.333s+3w, 3.666s+4w and 4s+5w. That gives a gap of s
                // between groups and s/3 inside a group. For s = 12 and w = 20 the lefts are 12,
                // 44, 68, 100, 124 and 148. True draws marker and false draws redDot. Every
                // wallGrid row read here needs at least three columns, and rows 0 to 3 are read.
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + gameView.screenLayout.markerSpacing, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            else
            {
                // redDot takes the same x and is offset by marker's height, so it sits in the same
                // slot as a marker-sized image. Its bottom is s/4 above the box's lower edge.
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + gameView.screenLayout.markerSpacing, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            if (levels.get(i).wallGrid[0][1])
            {
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 2*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth(), rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 2.333f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*2, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            else
            {
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 2*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth(), rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 2.333f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*2, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            if (levels.get(i).wallGrid[0][2])
            {
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 3.333f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*3, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 3.666f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*4, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 4*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*5, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            else
            {
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 3.333f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*3, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 3.666f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*4, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 4*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*5, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }

            // All four captions share barMetrics.height for their available height, while their
            // widths come from barMetrics, barMetricsB, barMetricsC and barMetricsD respectively.
            paint.setTextSize(levels.get(i).barMetrics.height/3f);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(1);
            String infoTitle = context.getResources().getString(R.string.Lent);
            metricsRetval = gameView.screenLayout.measureText(paint, infoTitle, levels.get(i).barMetrics.width,
                    Math.round((levels.get(i).barMetrics.height-gameView.screenLayout.marker.getWidth()-gameView.screenLayout.markerSpacing/2f)), 1);
            // rect still holds the box outlined just above, so each caption lands in that box. The
            // caption must be drawn before rect is reassigned for the next box.
            canvas.drawText(infoTitle, rect.left + metricsRetval.left, rect.top + metricsRetval.bottom, paint);

            paint.setStyle(Paint.Style.STROKE);
            // This stroke width comes from the previous box's height, because rect is reassigned
            // only on the following lines.
            paint.setStrokeWidth((rect.bottom - rect.top)/30);
            rect.left = levels.get(i).scratchRect.left + levels.get(i).infoRectA.left;
            rect.top = height - (levels.get(i).scratchRect.top - levels.get(i).infoRectA.top)  - scrollY;
            rect.right = levels.get(i).scratchRect.left + levels.get(i).infoRectA.right;
            rect.bottom = height - (levels.get(i).scratchRect.top - levels.get(i).infoRectA.bottom) - scrollY;
            canvas.drawRoundRect(rect, levels.get(i).titleMetrics.height/60f, levels.get(i).titleMetrics.height/60f, paint);
            if (levels.get(i).wallGrid[1][0])
            {
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + gameView.screenLayout.markerSpacing, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            else
            {
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + gameView.screenLayout.markerSpacing, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            if (levels.get(i).wallGrid[1][1])
            {
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 2*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth(), rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 2.333f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*2, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            else
            {
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 2*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth(), rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 2.333f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*2, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            if (levels.get(i).wallGrid[1][2])
            {
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 3.333f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*3, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 3.666f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*4, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 4*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*5, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            else
            {
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 3.333f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*3, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 3.666f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*4, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 4*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*5, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }

            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(1);
            infoTitle = context.getResources().getString(R.string.Moyen);
            metricsRetval = gameView.screenLayout.measureText(paint, infoTitle, levels.get(i).barMetricsB.width,
                    Math.round((levels.get(i).barMetrics.height-gameView.screenLayout.marker.getWidth()-gameView.screenLayout.markerSpacing/2f)), 1);
            canvas.drawText(infoTitle, rect.left + metricsRetval.left, rect.top + metricsRetval.bottom, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth((rect.bottom - rect.top)/30);
            rect.left = levels.get(i).scratchRect.left + levels.get(i).infoRectB.left;
            rect.top = height - (levels.get(i).scratchRect.top - levels.get(i).infoRectB.top)  - scrollY;
            rect.right = levels.get(i).scratchRect.left + levels.get(i).infoRectB.right;
            rect.bottom = height - (levels.get(i).scratchRect.top - levels.get(i).infoRectB.bottom) - scrollY;
            canvas.drawRoundRect(rect, levels.get(i).titleMetrics.height/60f, levels.get(i).titleMetrics.height/60f, paint);
            if (levels.get(i).wallGrid[2][0])
            {
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + gameView.screenLayout.markerSpacing, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            else
            {
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + gameView.screenLayout.markerSpacing, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            if (levels.get(i).wallGrid[2][1])
            {
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 2*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth(), rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 2.333f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*2, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            else
            {
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 2*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth(), rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 2.333f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*2, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            if (levels.get(i).wallGrid[2][2])
            {
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 3.333f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*3, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 3.666f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*4, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 4*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*5, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            else
            {
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 3.333f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*3, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 3.666f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*4, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 4*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*5, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }

            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(1);
            infoTitle = context.getResources().getString(R.string.Rapide);
            metricsRetval = gameView.screenLayout.measureText(paint, infoTitle, levels.get(i).barMetricsC.width,
                    Math.round((levels.get(i).barMetrics.height-gameView.screenLayout.marker.getWidth()-gameView.screenLayout.markerSpacing/2f)), 1);
            canvas.drawText(infoTitle, rect.left + metricsRetval.left, rect.top + metricsRetval.bottom, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth((rect.bottom - rect.top)/30);
            rect.left = levels.get(i).scratchRect.left + levels.get(i).infoRectC.left;
            rect.top = height - (levels.get(i).scratchRect.top - levels.get(i).infoRectC.top)  - scrollY;
            rect.right = levels.get(i).scratchRect.left + levels.get(i).infoRectC.right;
            rect.bottom = height - (levels.get(i).scratchRect.top - levels.get(i).infoRectC.bottom) - scrollY;
            canvas.drawRoundRect(rect, levels.get(i).titleMetrics.height/60f, levels.get(i).titleMetrics.height/60f, paint);
            if (levels.get(i).wallGrid[3][0])
            {
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + gameView.screenLayout.markerSpacing, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            else
            {
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + gameView.screenLayout.markerSpacing, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            if (levels.get(i).wallGrid[3][1])
            {
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 2*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth(), rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 2.333f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*2, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            else
            {
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 2*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth(), rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 2.333f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*2, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            if (levels.get(i).wallGrid[3][2])
            {
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 3.333f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*3, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 3.666f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*4, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.marker, rect.left + 4*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*5, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }
            else
            {
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 3.333f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*3, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 3.666f*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*4, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
                canvas.drawBitmap(gameView.screenLayout.redDot, rect.left + 4*gameView.screenLayout.markerSpacing + gameView.screenLayout.marker.getWidth()*5, rect.bottom - gameView.screenLayout.markerSpacing/4f - gameView.screenLayout.marker.getHeight(), null);
            }

            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(1);
            infoTitle = context.getResources().getString(R.string.Delirant);
            metricsRetval = gameView.screenLayout.measureText(paint, infoTitle, levels.get(i).barMetricsD.width,
                    Math.round((levels.get(i).barMetrics.height-gameView.screenLayout.marker.getWidth()-gameView.screenLayout.markerSpacing/2f)), 1);
            canvas.drawText(infoTitle, rect.left + metricsRetval.left, rect.top + metricsRetval.bottom, paint);
        }

        //The last entry only shows its title and a notice, and only when it lies inside the back buffer
        if (height - levels.get(levels.size()-1).scratchRect.bottom - scrollY < 0)
            return;
        if (height - levels.get(levels.size()-1).scratchRect.top - scrollY > backBuffer.getHeight())
            return;

        rect.left = levels.get(levels.size()-1).scratchRect.left;
        rect.top = height - levels.get(levels.size()-1).scratchRect.top - scrollY;
        rect.right = levels.get(levels.size()-1).scratchRect.right;
        rect.bottom = height - levels.get(levels.size()-1).scratchRect.bottom - scrollY;

        // The colour is reset because the earlier text steps left the paint white.
        paint.setColor(Color.argb(0xFF, 63, 0, 0));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRoundRect(rect, levels.get(levels.size()-1).titleMetrics.width/20, levels.get(levels.size()-1).titleMetrics.width/20, paint);

        //Draw level text
        paint.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
        paint.setTextSize(levels.get(levels.size()-1).sizeMetrics.width /12f);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // After the loop i equals levels.size()-1, so this title shows levels.size(), continuing
        // the numbering the loop used.
        String levelTitle = context.getResources().getString(R.string.level) + " " + String.valueOf(i + 1);
        metricsRetval = measureAlignedText(paint, levelTitle, levels.get(levels.size()-1).sizeMetrics.width, levels.get(levels.size()-1).sizeMetrics.height, 1);
        canvas.drawText(levelTitle, levels.get(levels.size()-1).scratchRect.left + levels.get(levels.size()-1).headerRect.left + metricsRetval.left,
                height - (levels.get(levels.size()-1).scratchRect.top - metricsRetval.bottom) - scrollY, paint);

        String comingSoon = context.getResources().getString(R.string.bientot);
        // The notice is fitted to the height left below the title area and is placed
        // sizeMetrics.height below the panel's top.
        metricsRetval = measureAlignedText(paint, comingSoon, levels.get(levels.size()-1).sizeMetrics.width, levels.get(levels.size()-1).titleMetrics.height - levels.get(levels.size()-1).sizeMetrics.height, 1);
        canvas.drawText(comingSoon, levels.get(levels.size()-1).scratchRect.left + levels.get(levels.size()-1).headerRect.left + metricsRetval.left,
                height - (levels.get(levels.size()-1).scratchRect.top - levels.get(levels.size()-1).sizeMetrics.height - metricsRetval.bottom) - scrollY, paint);
    }
}
