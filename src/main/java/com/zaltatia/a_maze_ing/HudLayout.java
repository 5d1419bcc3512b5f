package com.zaltatia.a_maze_ing;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The HudLayout class stores one level's progress and the sizes and rectangles of its panel
 * on the map.
 */

public class HudLayout
{
    /// <summary>
	/// Header rectangle, one text line high.
	/// </summary>
	public RectF headerRect = new RectF();

	/// <summary>
	/// Title rectangle.
	/// </summary>
	public RectF titleRect = new RectF();

	/// <summary>
	/// Rectangle below the header.
	/// </summary>
	public RectF rowRect = new RectF();

	/// <summary>
	/// First bar.
	/// </summary>
	public RectF labelRect = new RectF();

	/// <summary>
	/// Second bar.
	/// </summary>
	public RectF infoRectA = new RectF();

    /// <summary>
    /// Third bar.
    /// </summary>
    public RectF infoRectB = new RectF();

    /// <summary>
    /// Last bar, aligned to the bottom of the row rectangle.
    /// </summary>
    public RectF infoRectC = new RectF();

    /// <summary>
    /// The level's thumbnail.
    /// </summary>
    public Bitmap thumbnail;

    /// <summary>
	/// Whether a thumbnail was saved, and whether the level is unlocked.
	/// </summary>
	public boolean hasThumbnail;
	public boolean unlocked;

	/// <summary>
	/// The bounds of the panel.
	/// </summary>
	RectF panelRect = new RectF();

	/// <summary>
	/// A width and height pair.
	/// </summary>
	public class Metrics
    {
        public int width;
        public int height;
    }

	/// <summary>
	/// The size of the header.
	/// </summary>
	public Metrics headerMetrics = new Metrics();

	/// <summary>
	/// The size of the panel.
	/// </summary>
    public Metrics panelMetrics = new Metrics();

	/// <summary>
	/// The cell size.
	/// </summary>
	public Metrics cellMetrics = new Metrics();

	/// <summary>
	/// The size of the row rectangle.
	/// </summary>
	public Metrics rowMetrics = new Metrics();

	/// <summary>
	/// The level's high score and its number.
	/// </summary>
	public int highScore;
	public int number;

	/// <summary>
	/// The stars won: one flag per speed (row) and per number of balls staked (column).
	/// </summary>
	public boolean[][] stars = new boolean[4][3];

    /// <summary>
    /// The size of the bars.
    /// </summary>
    public Metrics barMetrics = new Metrics();
    public Metrics barMetricsB = new Metrics();
    public Metrics barMetricsC = new Metrics();
    public Metrics barMetricsD = new Metrics();

    /// <summary>
	/// Layout the panel at the given index.
	/// </summary>
	/// <param name="background">Not used.</param>
	/// <param name="gameScreen">Current GameView object.</param>
	/// <param name="row">Index of the panel; even indexes go in the left column.</param>
	public void layout(Bitmap background, GameView gameScreen, int row)
    {
        Paint paint = new Paint();

        // The surface is split into quarters by integer division. On 1080x1920 a cell is 270x480.
        int cellWidth = gameScreen.surfaceInfo.width / 4;
        int cellHeight = gameScreen.surfaceInfo.height / 4;

        // The panel is 1.6 cells wide and its text size is a tenth of that: 432 wide with 43.2
        // text on a 1080 wide screen.
        panelMetrics.width = Math.round(1.6f * cellWidth);

        paint.setColor(Color.argb(255, 255, 255, 255));
        paint.setTextSize(panelMetrics.width / 10.0f);

        float fontHeight = paint.getFontMetrics().bottom - paint.getFontMetrics().top;

        // The panel is one cell high plus two text lines.
        panelMetrics.height = cellHeight + (Math.round(fontHeight) * 2);

        // row - (row / 2) * 2 is row % 2 for non-negative rows. Even rows sit a quarter of the
        // spare width from the left edge. Odd rows sit half of it plus one panel width further
        // right. On a 1080 wide screen the spare width is 1026 - 864 = 162, giving left = 40.5 or
        // 513.
        if (0 == (row - ((row / 2) * 2)))
        {
            panelRect.left = (0.95f * gameScreen.surfaceInfo.width - (2 * panelMetrics.width)) / 4.0f;
        }
        else
        {
            panelRect.left = (2 * (0.95f * gameScreen.surfaceInfo.width - (2 * panelMetrics.width)) / 4.0f) + panelMetrics.width;
        }

        panelRect.right = panelRect.left + panelMetrics.width;

        // Every increase of row moves the panel deltaY further down, whichever column it is in.
        float deltaY = (gameScreen.surfaceInfo.height / 6.0f) + (gameScreen.surfaceInfo.width / 18.0f);

        panelRect.bottom = ((1.0f * gameScreen.surfaceInfo.width) / 10.0f) + (deltaY * row);
        panelRect.top = panelRect.bottom + panelMetrics.height;

        // This is rewritten on every call, whatever the row. On 1080x1920 with levelCount 20:
        // deltaY = 380, so 324 + 22 * 380 - 1920 = 6764, and minScrollY = -6764.
        float minimumScrollY = (3.0f * gameScreen.surfaceInfo.width / 10.0f) + ((gameScreen.levelCount + 2) * deltaY) - gameScreen.surfaceInfo.height;
        gameScreen.mapScreen.minScrollY = -minimumScrollY;

        headerMetrics.width = panelMetrics.width;
        headerMetrics.height = Math.round(fontHeight);

        // The header, row and bar rectangles are relative to the panel's own origin, not to screen
        // positions.
        headerRect.left = 0.0f;
        headerRect.top = 0.0f;
        headerRect.right = headerRect.left + headerMetrics.width;
        headerRect.bottom = headerRect.top + headerMetrics.height;

        /// <summary>
        /// Calculate the row rectangle below the header.
        /// </summary>
        rowMetrics.width = cellWidth;
        rowMetrics.height = cellHeight;
        rowRect.left = 0.0f;
        rowRect.top = headerRect.bottom;
        rowRect.right = rowRect.left + rowMetrics.width;
        rowRect.bottom = rowRect.top + rowMetrics.height;

        // The bars take 85% of the width to the right of the cell and are centred in it. (432 -
        // 270) * 0.85 rounds to 138, and left = 270 + 12 = 282.
        barMetrics.width = Math.round((panelMetrics.width - cellWidth) * 0.85f);
        barMetricsB.width = barMetrics.width;
        barMetricsC.width = barMetrics.width;
        barMetricsD.width = barMetrics.width;

        barMetrics.height = gameScreen.screenLayout.layout.height / 20;
        barMetricsB.height = barMetrics.height;
        barMetricsC.height = barMetrics.height;
        barMetricsD.height = barMetrics.height;

        labelRect.left = (cellWidth + ((panelMetrics.width - cellWidth) - barMetrics.width) / 2);
        labelRect.right = labelRect.left + barMetrics.width;

        infoRectA.left = labelRect.left;
        infoRectA.right = labelRect.right;
        infoRectB.left = labelRect.left;
        infoRectB.right = labelRect.right;
        infoRectC.left = labelRect.left;
        infoRectC.right = labelRect.right;

        // The first bar is inset from the row top by an eighth of the surface height less the
        // layout height. The last bar gets the same inset from the row bottom.
        labelRect.top = rowRect.top + ((gameScreen.surfaceInfo.height - gameScreen.screenLayout.layout.height) / 8);
        labelRect.bottom = labelRect.top + barMetrics.height;

        infoRectA.top = labelRect.bottom + (gameScreen.screenLayout.layout.height / 60);
        infoRectA.bottom = infoRectA.top + barMetricsB.height;
        infoRectB.top = infoRectA.bottom + (gameScreen.screenLayout.layout.height / 60);
        infoRectB.bottom = infoRectB.top + barMetricsC.height;
        // The last bar hangs from the row bottom and not from the second bar, so the gap between
        // them is whatever space is left.
        infoRectC.bottom = rowRect.bottom - ((gameScreen.surfaceInfo.height - gameScreen.screenLayout.layout.height) / 8);
        infoRectC.top = infoRectC.bottom - barMetricsD.height;
	}
}
