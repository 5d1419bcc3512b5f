/*
 * Drives the app under Robolectric the way a phone would. Screen replaces the SurfaceView's
 * holder, so every frame the game thread draws lands in frame, and post copies it into shown and
 * counts it in posted. A test reaches a screen with start, atMenu or atMap, acts with tap, drag,
 * tilt and rollTo, and observes with waitFor, frames, pixel and count. The static current links
 * the shadow to the live Host, so start sets it before the activity builds its view. close sets
 * closed, and the game thread's next lockCanvas then throws and ends that thread.
 */
package com.zaltatia.a_maze_ing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The device's part, shared by Start and the tests: a 720x1280 screen for the SurfaceView, an
 * accelerometer, and the user's hands (touches through main.onTouch, tilts through the registered
 * sensor listener). Everything else is the app, built by Robolectric as Android builds it.
 */
public class Host {
    /**
     * The Robolectric qualifier string; at xhdpi (2 px per dp), 360x640 dp gives the 720x1280 px
     * held in W and H.
     */
    public static final String PHONE = "w360dp-h640dp-xhdpi";
    public static final int W = 720, H = 1280;
    /**
     * Screen.getHolder reads this, since Robolectric creates the shadow with no reference to any
     * Host.
     */
    static Host current;

    /**
     * frame is drawn into by the game thread without a lock; shown is the copy that tests read,
     * and every read or write of it synchronizes on shown, so a test never sees a half-copied
     * frame.
     */
    private final Bitmap frame = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
    private final Bitmap shown = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
    private Bitmap first;
    /**
     * Written by the game thread inside post and read without a lock by waitFor conditions on the
     * test thread, hence volatile.
     */
    private volatile long posted;
    private volatile boolean closed;
    Sensor accelerometer;
    public ActivityController<main> controller;
    public main activity;
    public GameView game;

    /** The SurfaceView's screen: a valid surface whose canvas draws on a real bitmap. */
    @Implements(SurfaceView.class)
    public static class Screen extends ShadowSurfaceView {
        private SurfaceHolder holder;

        @Implementation
        protected synchronized SurfaceHolder getHolder() {
            // The holder is built once per shadow and captures current at that moment, so a Host
            // created later does not take over an existing view's frames.
            if (holder == null) {
                final Host host = current;
                holder = new FakeSurfaceHolder() {
                    @Override public Surface getSurface() {
                        // isValid always answers true, so the surface always reports itself
                        // usable.
                        return new Surface() { @Override public boolean isValid() { return true; } };
                    }
                    @Override public Canvas lockCanvas() {
                        // ThreadDeath is an Error rather than an Exception, so catch blocks for
                        // Exception let it pass.
                        if (host.closed) throw new ThreadDeath(); // the test is over: the loop ends here
                        // Each lock returns a fresh Canvas over the same frame bitmap, so each
                        // frame is drawn over the previous one in place.
                        return new Canvas(host.frame);
                    }
                    @Override public void unlockCanvasAndPost(Canvas canvas) { host.post(); }
                };
            }
            return holder;
        }
    }

    /** Builds and resumes the activity `main`, as Android starts the app (the title screen stays 3 s). */
    public static Host start() {
        Host host = new Host();
        current = host;
        // Uses the default accelerometer if the shadow SensorManager already has one; otherwise
        // registers a new shadow sensor, so the app finds one to listen to and tilt has a sensor
        // to send events from.
        host.accelerometer = sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (host.accelerometer == null) {
            host.accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
            shadowOf(sensors()).addSensor(host.accelerometer);
        }
        // setup runs create, start, postCreate, resume and visible in order, as a launch does.
        host.controller = Robolectric.buildActivity(main.class).setup();
        host.activity = host.controller.get();
        host.game = host.activity.game;
        return host;
    }

    /** start(), then waits for the start menu; the title's remaining wait is cut short. */
    public static Host atMenu() {
        Host host = start();
        // The long timeout allows for both screens being built before the menu can appear.
        host.waitFor("screens built", () -> host.game.mapBuilt && host.game.menuBuilt, 20000);
        host.game.gameThread.interrupt(); // ends the title's sleep, which catches it and goes on
        host.waitFor("start menu", () -> host.game.titleShowing, 10000);
        return host;
    }

    /** atMenu(), then a tap on the menu frame opens the level map. */
    public static Host atMap() {
        Host host = atMenu();
        // The centre of the 720x1280 screen, (360, 640), which lies inside the menu frame.
        host.tap(W / 2f, H / 2f);
        host.waitFor("level map", () -> host.game.mapShowing, 5000);
        // Waiting two frames ensures the map has been drawn at least once after mapShowing turns
        // true, so pixel checks see it.
        host.frames(2);
        return host;
    }

    /** Ends this run's game thread at its next frame; nothing is destroyed. */
    public void close() {
        // Set first, so the next lockCanvas throws whichever way the loop reaches it.
        closed = true;
        game.running = true;
        // The interrupt cuts short any sleep the thread is in, so its next frame, and with it the
        // ThreadDeath, comes without delay.
        game.gameThread.interrupt();
        try {
            // Waits at most 5 s; close returns even if the thread has not ended by then.
            game.gameThread.join(5000);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the catch cleared, so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /** Time passes while the app is in the background: pauses it, makes the change, resumes it. */
    public void whilePaused(Runnable change) throws InterruptedException {
        controller.pause();
        long seen;
        // Polls every 100 ms and stops only once a full interval passes with no new frame posted.
        do {
            seen = posted;
            Thread.sleep(100);
        } while (posted != seen); // the loop has drawn its last frame and idles
        // The change runs on the test thread while the app is paused.
        change.run();
        controller.resume();
        game.gameThread.interrupt(); // ends the loop's idle second at once
    }

    /** The process is killed and started again: the files dir stays, a new activity is built. */
    public Host restart() {
        // The pause comes first, then the thread is ended; atMenu makes a fresh Host that becomes
        // current and builds a new activity. The files dir survives because the Robolectric
        // application is unchanged.
        controller.pause();
        close();
        return atMenu();
    }

    static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    public static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    private void post() {
        synchronized (shown) {
            new Canvas(shown).drawBitmap(frame, 0, 0, null);
            // posted++ == 0 holds only on the first post; first is a separate copy, so later
            // frames do not change it, and the nested lock in screen() re-enters without blocking.
            if (posted++ == 0) first = screen();
        }
    }

    /** A copy of what the screen shows now. */
    public Bitmap screen() {
        synchronized (shown) {
            // An immutable copy, so the caller can read it while the game thread keeps posting.
            return shown.copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    /** How many frames the app has posted so far. */
    public long screenCount() {
        return posted;
    }

    /** The first frame the app posted: the title. */
    public Bitmap firstFrame() {
        // first stays null until the first post, hence the wait.
        waitFor("a first frame", () -> posted > 0, 20000);
        synchronized (shown) {
            return first;
        }
    }

    /** A bitmap drawn at a fractional position shows its colours give or take a little. */
    public static void assertNear(String what, int expected, int actual) {
        // Shifts 0, 8 and 16 compare the blue, green and red bytes separately, each within 12, and
        // ignore alpha; for example, expected 0x00A028 against actual 0x05A830 differs by 5, 8 and
        // 8 and passes.
        for (int shift = 0; shift < 24; shift += 8) {
            org.junit.Assert.assertEquals(what, expected >> shift & 0xFF, actual >> shift & 0xFF, 12);
        }
    }

    /** The colour shown at (x, y), without its alpha. */
    public int pixel(float x, float y) {
        synchronized (shown) {
            // Coordinates round to the nearest pixel, and getPixel throws when that falls outside
            // 0..W-1 or 0..H-1.
            return shown.getPixel(Math.round(x), Math.round(y)) & 0xFFFFFF;
        }
    }

    public static void save(Bitmap bitmap, String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Waits until n more frames have been posted, so the screen shows the latest state. */
    public void frames(int n) {
        // The target is fixed when the call is made; with posted at 40 and n = 2, this waits until
        // posted reaches 42.
        long target = posted + n;
        waitFor(n + " frames", () -> posted >= target, 10000);
    }

    public void waitFor(String what, BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before the deadline, so a condition that already holds returns
        // at once, even with a timeout of 0; otherwise it polls every 5 ms.
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt of the test thread fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    public void touch(int action, float x, float y, long downTime) {
        // The event time is always now, and downTime ties the events of one gesture together;
        // metaState is 0.
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        // The event goes straight to the activity's onTouch with the game view as its source, on
        // the test thread, without passing through view dispatch.
        activity.onTouch(game, e);
        e.recycle();
    }

    /** A finger goes down and up at one point. */
    public void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y, t);
        // Down and up share a time and a point and come with no pause, so the press has zero
        // length.
        touch(MotionEvent.ACTION_UP, x, y, t);
    }

    /** Taps the centre of a box given by its top-left corner and size. */
    public void tap(float left, float top, float width, float height) {
        tap(left + width / 2f, top + height / 2f);
    }

    /** A finger goes down at (x, y0), moves in steps to y1, rests there `still` steps and comes up. */
    public void drag(float x, float y0, float y1, int steps, long stepMs, int still) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y0, t);
        // Runs steps + still times, and Math.min(i, steps) / steps reaches 1 at i = steps and
        // stays there; with y0 100, y1 300 and steps 4, the moves go to 150, 200, 250, 300, then
        // 300 for each still step. steps must be at least 1.
        for (int i = 1; i <= steps + still; i++) {
            Thread.sleep(stepMs);
            touch(MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * Math.min(i, steps) / steps, t);
        }
        touch(MotionEvent.ACTION_UP, x, y1, t);
    }

    /**
     * The accelerometer reads (x, y, 9.81) in m/s^2, sent to the listeners the app registered.
     * Held upright in portrait, a reading of -x rolls the ball right and +y rolls it down.
     */
    public void tilt(float x, float y) {
        // The event carries the sensor registered in start and a timestamp from
        // elapsedRealtimeNanos, the clock sensor events are stamped with.
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {x, y, 9.81f})
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    public void back() {
        // Calls onBackPressed directly on the test thread.
        activity.onBackPressed();
    }

    /** Taps level n's panel on the map (the list must show it). */
    public void tapLevel(int n) {
        MazeGame m = game.mapScreen;
        // levels is 0-based, so level n is at index n - 1.
        HudLayout l = m.levels.get(n - 1);
        // Panel rects measure y upward from the bottom of bottomBox, so screen y is box top + box
        // height - panel centre - scrollY; for box top 200, height 800, a panel spanning 700 down
        // to 500 and no scroll, y = 200 + 800 - 600 = 400.
        tap(m.bottomBox.offsets.offsetX + (l.panelRect.left + l.panelRect.right) / 2f,
                m.bottomBox.offsets.offsetY + m.bottomBox.dimensions.height - (l.panelRect.top + l.panelRect.bottom) / 2f - m.scrollY);
    }

    /** How many pixels of the given colour (0xRRGGBB) the screen shows in a box. */
    public int count(float left, float top, float width, float height, int rgb) {
        Bitmap s = screen();
        int n = 0;
        // Both ranges are rounded and clamped to the screen, so a box partly off screen counts
        // only its visible part; colours must match exactly.
        for (int y = Math.max(0, Math.round(top)); y < Math.min(H, Math.round(top + height)); y++)
            for (int x = Math.max(0, Math.round(left)); x < Math.min(W, Math.round(left + width)); x++)
                if ((s.getPixel(x, y) & 0xFFFFFF) == rgb) n++;
        return n;
    }

    /** count() over a button of the level dialog. */
    public int countDialog(Viewport b, int rgb) {
        MazeGame m = game.mapScreen;
        // A dialog button's offsets are relative to the dialog, and the dialog's are relative to
        // bottomBox, so all three are summed.
        return count(m.bottomBox.offsets.offsetX + m.levelDialog.offsets.offsetX + b.offsets.offsetX,
                m.bottomBox.offsets.offsetY + m.levelDialog.offsets.offsetY + b.offsets.offsetY,
                b.dimensions.width, b.dimensions.height, rgb);
    }

    /** The top-left corner of level n's board (thumbnail or "?") on the map. */
    public float[] levelBoard(int n) {
        MazeGame m = game.mapScreen;
        HudLayout l = m.levels.get(n - 1);
        // The thumbnail's top sits thumbnailRect.top above panelRect.top in the same upward y, so
        // it is converted to screen y the same way as in tapLevel.
        return new float[] {m.bottomBox.offsets.offsetX + l.panelRect.left + l.thumbnailRect.left,
                m.bottomBox.offsets.offsetY + m.bottomBox.dimensions.height - (l.panelRect.top - l.thumbnailRect.top) - m.scrollY};
    }

    /** Taps a button of the level dialog. */
    public void tapDialog(Viewport b) {
        MazeGame m = game.mapScreen;
        tap(m.bottomBox.offsets.offsetX + m.levelDialog.offsets.offsetX + b.offsets.offsetX,
                m.bottomBox.offsets.offsetY + m.levelDialog.offsets.offsetY + b.offsets.offsetY,
                b.dimensions.width, b.dimensions.height);
    }

    /** Taps a button of a shop, laid out in the list area. */
    public void tapShop(Viewport b) {
        MazeGame m = game.mapScreen;
        // Shop buttons are placed by bounds within bottomBox, not by offsets as the dialog's
        // buttons are.
        tap(m.bottomBox.offsets.offsetX + b.bounds.left, m.bottomBox.offsets.offsetY + b.bounds.top, b.dimensions.width, b.dimensions.height);
    }

    /** On the map: the "+" on lives opens the lives shop. */
    public void openLivesShop() {
        MazeGame.Layout plus = game.mapScreen.livesPlusButton;
        // The plus button is square, so size serves as both width and height.
        tap(plus.x, plus.y, plus.size, plus.size);
        waitFor("lives shop", () -> game.livesShopShown, 5000);
    }

    /** On the map: the "+" on coins opens the coin shop. */
    public void openCoinShop() {
        MazeGame.Layout plus = game.mapScreen.coinsPlusButton;
        tap(plus.x, plus.y, plus.size, plus.size);
        waitFor("coin shop", () -> game.coinShopShown, 5000);
        // Two frames, so the shop has been drawn before pixels are read.
        frames(2);
    }

    /** On the map: taps level n and waits for its dialog. */
    public void openLevelDialog(int n) {
        tapLevel(n);
        waitFor("level dialog", () -> game.levelDialogShown, 5000);
    }

    /** On the map: opens level n's dialog, taps the given choices, then Play. */
    public void play(int n, Viewport... choices) {
        openLevelDialog(n);
        // Lets one frame pass, so the dialog is on screen before its buttons are tapped.
        frames(1);
        // Choices are tapped in the given order, so a later choice in the same group replaces an
        // earlier one.
        for (Viewport choice : choices) tapDialog(choice);
        tapDialog(game.mapScreen.playButton);
        waitFor("level " + n + " loaded", () -> game.playing && game.mazeBuilt, 10000);
        frames(2);
    }

    /** Where the board point (x, y), in board widths as in the level files, is on the screen. */
    public float[] board(float x, float y) {
        BoardRenderer.Layout l = game.screenLayout.layout;
        // Both axes are scaled by the board width, so y is in widths too and can go past 1; with
        // width 600 and offset (60, 200), the point (0.5, 1.0) lands at (360, 800).
        return new float[] {x * l.width + l.offsetX, y * l.width + l.offsetY};
    }

    /** The centre of the ball on the screen. */
    public float[] ball() {
        Velocity b = game.mazeScreen.ball;
        // position is the top-left of the ball bitmap, so half the ball size is added to reach its
        // centre.
        return new float[] {b.position.x + b.ballSize / 2f, b.position.y + b.ballSize / 2f};
    }

    /**
     * Tilts the phone as a player watching the ball does, to roll it to the board point (x, y),
     * until `done` holds; then holds the phone flat. False if it did not happen in time.
     */
    public boolean rollTo(float x, float y, BooleanSupplier done, long timeoutMs) throws InterruptedException {
        LevelEngine e = game.mazeScreen;
        float[] to = board(x, y);
        float k = e.speedFactor * game.screenLayout.layout.width; // px/s^2 of ball per m/s^2 of tilt
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (!done.getAsBoolean()) {
                if (System.currentTimeMillis() > end) return false;
                float[] at = ball();
                // A spring-and-damper steer: 9 px/s^2 per px of distance minus 6 per px/s of
                // speed; a ball at rest 100 px left of the target asks for 900 px/s^2 to the
                // right.
                float ax = 9f * (to[0] - at[0]) - 6f * e.ball.vector.x;
                float ay = 9f * (to[1] - at[1]) - 6f * e.ball.vector.y;
                // Each request is divided by k to get m/s^2 and clamped to 9.8; x is negated
                // because a negative reading rolls the ball right.
                tilt(-Math.max(-9.8f, Math.min(9.8f, ax / k)), Math.max(-9.8f, Math.min(9.8f, ay / k)));
                // A new reading every 5 ms, so the steer follows the ball closely.
                Thread.sleep(5);
            }
            return true;
        } finally {
            tilt(0, 0);
        }
    }

    /** rollTo until the ball is within 2% of the board width of (x, y). */
    public void rollTo(float x, float y) throws InterruptedException {
        float[] to = board(x, y);
        // The tolerance scales with the board; a width of 600 px gives 12 px.
        float tol = 0.02f * game.screenLayout.layout.width;
        if (!rollTo(x, y, () -> Math.hypot(ball()[0] - to[0], ball()[1] - to[1]) < tol, 20000)) {
            throw new AssertionError("ball did not reach " + x + "," + y + " (at " + ball()[0] + "," + ball()[1] + ")");
        }
    }

    /** In level 2: rolls the ball into the hole until the level is lost, and waits for the fail panel. */
    public void loseInHole() throws InterruptedException {
        // Two waypoints on level 2's board: first to (0.71, 0.62), then across toward (0.29,
        // 0.62); the second roll ends only once failed is set.
        rollTo(0.71f, 0.62f);
        if (!rollTo(0.29f, 0.62f, () -> game.failed, 20000)) throw new AssertionError("the level was not lost");
        waitFor("fail panel", () -> game.gameOverLaidOut, 5000);
    }

    /** The saved progress file's text, or "" while there is none. */
    public static String saved() {
        try {
            // A missing file throws NoSuchFileException, an IOException, so this returns "".
            return new String(java.nio.file.Files.readAllBytes(file("Progression.xml").toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /** Leaves a saved progress as an earlier run would: lives and their regeneration time, coins, more tags. */
    public static void savedProgress(int lives, long regenTime, int coins, String more) throws Exception {
        // Writes the save file's tags as they appear on disk: lives and their time in vie, coins
        // in piece, diamonds at 0, and more inserted just before the closing tag.
        String text = "<?xml version='1.0' encoding='UTF-8' ?><Progression><identifiant joueur=\"p1\"/>"
                + "<vie nombre=\"" + lives + "\" Temps=\"" + regenTime + "\"/><diamant nombre=\"0\"/><piece nombre=\""
                + coins + "\"/><automaticad state=\"true\"/>" + more + "</Progression>";
        // Files.write replaces any existing file, so each call starts the progress afresh.
        java.nio.file.Files.write(file("Progression.xml").toPath(), text.getBytes("UTF-8"));
    }
}
