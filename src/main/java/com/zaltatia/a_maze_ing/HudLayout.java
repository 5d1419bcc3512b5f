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
	/// The thumbnail's rectangle, below the header.
	/// </summary>
	public RectF thumbnailRect = new RectF();

	/// <summary>
	/// The Lent stars' bar, the first.
	/// </summary>
	public RectF lentBar = new RectF();

	/// <summary>
	/// The Moyen stars' bar, the second.
	/// </summary>
	public RectF moyenBar = new RectF();

    /// <summary>
    /// The Rapide stars' bar, the third.
    /// </summary>
    public RectF rapideBar = new RectF();

    /// <summary>
    /// The Delirant stars' bar, the last, aligned to the bottom of the thumbnail rectangle.
    /// </summary>
    public RectF delirantBar = new RectF();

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
	/// The size of the thumbnail rectangle.
	/// </summary>
	public Metrics thumbnailMetrics = new Metrics();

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
    public Metrics lentBarMetrics = new Metrics();
    public Metrics moyenBarMetrics = new Metrics();
    public Metrics rapideBarMetrics = new Metrics();
    public Metrics delirantBarMetrics = new Metrics();

    /// <summary>
	/// Layout the panel at the given index.
	/// </summary>
	/// <param name="background">Not used.</param>
	/// <param name="gameScreen">Current GameView object.</param>
	/// <param name="index">Index of the panel; even indexes go in the left column.</param>
	public void layout(Bitmap background, GameView gameScreen, int index)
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

        // index - (index / 2) * 2 is index % 2 for non-negative indexes. Even indexes sit a quarter of the
        // spare width from the left edge. Odd indexes sit half of it plus one panel width further
        // right. On a 1080 wide screen the spare width is 1026 - 864 = 162, giving left = 40.5 or
        // 513.
        if (0 == (index - ((index / 2) * 2)))
        {
            panelRect.left = (0.95f * gameScreen.surfaceInfo.width - (2 * panelMetrics.width)) / 4.0f;
        }
        else
        {
            panelRect.left = (2 * (0.95f * gameScreen.surfaceInfo.width - (2 * panelMetrics.width)) / 4.0f) + panelMetrics.width;
        }

        panelRect.right = panelRect.left + panelMetrics.width;

        // Every increase of index moves the panel deltaY further down, whichever column it is in.
        float deltaY = (gameScreen.surfaceInfo.height / 6.0f) + (gameScreen.surfaceInfo.width / 18.0f);

        panelRect.bottom = ((1.0f * gameScreen.surfaceInfo.width) / 10.0f) + (deltaY * index);
        panelRect.top = panelRect.bottom + panelMetrics.height;

        // This is rewritten on every call, whatever the index. On 1080x1920 with levelCount 20:
        // deltaY = 380, so 324 + 22 * 380 - 1920 = 6764, and minScrollY = -6764.
        float minimumScrollY = (3.0f * gameScreen.surfaceInfo.width / 10.0f) + ((gameScreen.levelCount + 2) * deltaY) - gameScreen.surfaceInfo.height;
        gameScreen.mapScreen.minScrollY = -minimumScrollY;

        headerMetrics.width = panelMetrics.width;
        headerMetrics.height = Math.round(fontHeight);

        // The header, thumbnail and bar rectangles are relative to the panel's own origin, not to screen
        // positions.
        headerRect.left = 0.0f;
        headerRect.top = 0.0f;
        headerRect.right = headerRect.left + headerMetrics.width;
        headerRect.bottom = headerRect.top + headerMetrics.height;

        /// <summary>
        /// Calculate the thumbnail rectangle below the header.
        /// </summary>
        thumbnailMetrics.width = cellWidth;
        thumbnailMetrics.height = cellHeight;
        thumbnailRect.left = 0.0f;
        thumbnailRect.top = headerRect.bottom;
        thumbnailRect.right = thumbnailRect.left + thumbnailMetrics.width;
        thumbnailRect.bottom = thumbnailRect.top + thumbnailMetrics.height;

        // The bars take 85% of the width to the right of the cell and are centred in it. (432 -
        // 270) * 0.85 rounds to 138, and left = 270 + 12 = 282.
        lentBarMetrics.width = Math.round((panelMetrics.width - cellWidth) * 0.85f);
        moyenBarMetrics.width = lentBarMetrics.width;
        rapideBarMetrics.width = lentBarMetrics.width;
        delirantBarMetrics.width = lentBarMetrics.width;

        lentBarMetrics.height = gameScreen.screenLayout.layout.height / 20;
        moyenBarMetrics.height = lentBarMetrics.height;
        rapideBarMetrics.height = lentBarMetrics.height;
        delirantBarMetrics.height = lentBarMetrics.height;

        lentBar.left = (cellWidth + ((panelMetrics.width - cellWidth) - lentBarMetrics.width) / 2);
        lentBar.right = lentBar.left + lentBarMetrics.width;

        moyenBar.left = lentBar.left;
        moyenBar.right = lentBar.right;
        rapideBar.left = lentBar.left;
        rapideBar.right = lentBar.right;
        delirantBar.left = lentBar.left;
        delirantBar.right = lentBar.right;

        // The first bar is inset from the thumbnail top by an eighth of the surface height less the
        // layout height. The last bar gets the same inset from the thumbnail bottom.
        lentBar.top = thumbnailRect.top + ((gameScreen.surfaceInfo.height - gameScreen.screenLayout.layout.height) / 8);
        lentBar.bottom = lentBar.top + lentBarMetrics.height;

        moyenBar.top = lentBar.bottom + (gameScreen.screenLayout.layout.height / 60);
        moyenBar.bottom = moyenBar.top + moyenBarMetrics.height;
        rapideBar.top = moyenBar.bottom + (gameScreen.screenLayout.layout.height / 60);
        rapideBar.bottom = rapideBar.top + rapideBarMetrics.height;
        // The last bar hangs from the thumbnail bottom and not from the second bar, so the gap between
        // them is whatever space is left.
        delirantBar.bottom = thumbnailRect.bottom - ((gameScreen.surfaceInfo.height - gameScreen.screenLayout.layout.height) / 8);
        delirantBar.top = delirantBar.bottom - delirantBarMetrics.height;
	}
}
