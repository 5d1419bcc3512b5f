/*
 * Checks the screens around play: the title image, the start menu, the level map with its
 * counters, tabs and level boards, list scrolling, and how Back moves between them. Most checks
 * compare a pixel of a known bitmap with the same spot on the rendered screen, or count pixels of
 * a colour in an area. Each test gets a fresh host from Host.start, atMenu or atMap, and the
 * @After method closes it.
 */
package com.zaltatia.a_maze_ing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 1-4 and 15: title, start menu, level map, tabs, scrolling, Back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.Screen.class, qualifiers = Host.PHONE)
public class ScreensTest {
    /**
     * RGB colours: the menu background sampled at (5, 5), and the grey counted in the bottom box
     * on the tabs that are not yet ready.
     */
    static final int NAVY_BLUE_BACKGROUND = 0x00003F, COMING_SOON = 0x7F7F7F;
    Host host;

    @After
    public void end() {
        if (Host.current != null) Host.current.close();
    }

    /**
     * Drops the alpha channel so bitmap pixels compare with host.pixel's RGB ints.
     */
    static int pixel(Bitmap b, int x, int y) {
        return b.getPixel(x, y) & 0xFFFFFF;
    }

    /** The map shows this board for level n. */
    void assertBoard(String what, Bitmap board, int n) {
        // Samples a point one sixth into the board, away from its edges, at the position where the
        // map draws level n.
        float[] at = host.levelBoard(n);
        int x = board.getWidth() / 6, y = board.getHeight() / 6;
        Host.assertNear(what, pixel(board, x, y), host.pixel(at[0] + x, at[1] + y));
    }

    @Test
    public void titleShowsThenTheStartMenu() {
        host = Host.start();
        Bitmap title = host.firstFrame();
        Bitmap image = BitmapFactory.decodeResource(host.activity.getResources(), R.drawable.ecrantitre);
        // The title image's centre colour must show at the screen's centre on the first frame.
        Host.assertNear("the title image fills the screen", pixel(image, image.getWidth() / 2, image.getHeight() / 2), pixel(title, Host.W / 2, Host.H / 2));
        host.waitFor("start menu", () -> host.game.titleShowing, 10000);
        host.frames(2);
        Panel frame = host.game.menu.frameButton, play = host.game.menu.playButton;
        assertEquals(NAVY_BLUE_BACKGROUND, host.pixel(5, 5));
        Host.assertNear("frame drawn", pixel(frame.image.scaled, 8, 8), host.pixel(frame.position.x + 8, frame.position.y + 8));
        Bitmap p = play.image.scaled;
        Host.assertNear("play button drawn", pixel(p, 5, p.getHeight() / 2), host.pixel(play.position.x + 5, play.position.y + p.getHeight() / 2f));
        // The menu frame must be centred horizontally within 1 px.
        assertEquals(Host.W / 2f, frame.position.x + frame.scaledSize.width / 2f, 1);
    }

    @Test
    public void releaseOnTheMenuFrameOpensTheLevelMap() {
        host = Host.atMenu();
        // A tap at (10, 10) misses the frame, so the menu stays up.
        host.tap(10, 10);
        host.frames(2);
        assertTrue("a touch off the frame stays on the menu", host.game.titleShowing);
        host.tap(Host.W / 2f, Host.H / 2f);
        host.waitFor("level map", () -> host.game.mapShowing, 5000);
        assertFalse(host.game.titleShowing || host.game.playing);
        host.frames(2);
        MazeGame m = host.game.mapScreen;
        assertEquals(10, m.lives.count);
        assertEquals(10, m.coins.count);
        assertEquals(0, m.diamonds.count);
        // With the default 10 lives, the lives timer shows the Full string.
        assertEquals(host.activity.getString(R.string.Full), m.livesTimerText);
        Bitmap plus = host.game.hud.livesPlusIcon;
        Host.assertNear("lives + drawn", pixel(plus, plus.getWidth() / 2, plus.getHeight() / 2),
                host.pixel(m.livesPlusButton.x + plus.getWidth() / 2f, m.livesPlusButton.y + plus.getHeight() / 2f));
        Bitmap tabs = m.tabBar.bitmap;
        Host.assertNear("tab bar drawn", pixel(tabs, 3, 3), host.pixel(3, m.tabBar.offsets.offsetY + 3));
        // Level 1 is drawn on the navy board and locked level 2 on the grey one.
        assertBoard("level 1 open", host.game.screenLayout.navyBoard, 1);
        assertBoard("level 2 locked", host.game.screenLayout.grayBoard, 2);
    }

    @Test
    public void tabsSelectAndRankingAndFriendsAreComingSoon() {
        host = Host.atMap();
        MazeGame m = host.game.mapScreen;
        Viewport[] tabs = {m.mapTab, m.rankingTab, m.friendsTab};
        assertTrue(m.mapTabSelected);
        // Tabs are tapped in the order 1, 2, 0, so each is selected and deselected once and the
        // map tab ends selected.
        for (int t : new int[] {1, 2, 0}) {
            host.tap(tabs[t].offsets.offsetX, tabs[t].offsets.offsetY, tabs[t].dimensions.width, tabs[t].dimensions.height);
            assertEquals("map tab", t == 0, m.mapTabSelected);
            assertEquals("ranking tab", t == 1, m.rankingTabSelected);
            assertEquals("friends tab", t == 2, m.friendsTabSelected);
            host.frames(2);
            int soon = host.count(0, m.bottomBox.offsets.offsetY, Host.W, m.bottomBox.dimensions.height, COMING_SOON);
            // Only the ranking and friends tabs must show over 300 grey pixels in the bottom box.
            assertEquals("coming soon on tab " + t + ": " + soon, t != 0, soon > 300);
        }
    }

    @Test
    public void levelListScrollsByDragFlingAndThumbWithinItsLimits() throws Exception {
        host = Host.atMap();
        MazeGame m = host.game.mapScreen;
        assertEquals(0, m.scrollY, 0);
        host.drag(200, 500, 900, 8, 10, 6);
        host.frames(2);
        // The drag's two y values are 400 px apart, and the list must move by exactly that much.
        assertEquals("the list follows the finger", -400, m.scrollY, 0.5f);
        assertBoard("level 2 moved down with it", host.game.screenLayout.grayBoard, 2);

        host.drag(200, 400, 700, 5, 10, 0);
        // This drag must leave scrolling speed, and the fling must take the list past 700 while
        // staying within minScrollY.
        assertTrue("a fling keeps moving", m.scrollSpeed > 0);
        host.waitFor("fling stops", () -> m.scrollSpeed == 0, 10000);
        host.frames(2);
        assertTrue("it went further than the finger: " + m.scrollY, m.scrollY < -700 && m.scrollY >= m.minScrollY);

        // Up to 8 drags the other way, stopping once nextScrollY is no longer negative; the list
        // must then be clamped at 0.
        for (int i = 0; i < 8 && m.nextScrollY < 0; i++) host.drag(200, 1200, 250, 8, 10, 6);
        host.frames(2);
        assertEquals("stops at the start of the list", 0, m.scrollY, 0);

        // The thumb is grabbed at 95% of the width, at its centre in screen coordinates.
        float thumbX = Host.W * 0.95f, thumbY = m.bottomBox.offsets.offsetY + m.scrollThumb.bounds.centerY();
        long t = SystemClock.uptimeMillis();
        host.touch(MotionEvent.ACTION_DOWN, thumbX, thumbY, t);
        host.touch(MotionEvent.ACTION_MOVE, thumbX, m.bottomBox.offsets.offsetY, t);
        host.frames(2);
        // The thumb runs opposite to the list: at the top it shows the end (minScrollY), at the
        // bottom the start. minScrollY is negative, so the tolerance is 1% of the scroll range.
        assertEquals("thumb at the top: the end of the list", m.minScrollY, m.scrollY, -m.minScrollY / 100);
        host.touch(MotionEvent.ACTION_MOVE, thumbX, Host.H - 1, t);
        host.frames(2);
        host.touch(MotionEvent.ACTION_UP, thumbX, Host.H - 1, t);
        host.frames(2);
        assertEquals("thumb at the bottom: the start", 0, m.scrollY, -m.minScrollY / 100);
    }

    @Test
    public void backClosesDialogsThenShowsTheTitleThenFinishes() {
        host = Host.atMap();
        host.openLivesShop();
        // Each Back press removes one layer: the lives shop, then the level dialog, then the map
        // for the title menu, and only then does the activity finish.
        host.back();
        assertFalse(host.game.livesShopShown);
        host.openLevelDialog(1);
        host.back();
        assertFalse(host.game.levelDialogShown);
        assertTrue(host.game.mapShowing);
        host.back();
        assertTrue("back to the title menu", host.game.titleShowing);
        assertFalse(host.game.mapShowing);
        assertFalse(host.activity.isFinishing());
        host.back();
        assertTrue("Back on the title ends the activity", host.activity.isFinishing());
    }

    @Test
    public void backInARunningLevelLeavesItForTheMap() {
        host = Host.atMap();
        host.play(1);
        // Back during play must leave the level and bring back the map.
        host.back();
        host.waitFor("the map", () -> host.game.mapShowing && !host.game.playing, 10000);
    }
}
