/*
 * Checks that player progress survives activity restarts through the Progression.xml save file and
 * its ProgressionB.xml backup, and that pausing and resuming the game loop also stops and restarts
 * frames and tilt input. Each test builds a fresh host with Host.atMap or host.restart, changes
 * state through the shop or direct field writes, then reads it back. The @After method closes the
 * current host.
 */
package com.zaltatia.a_maze_ing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 16 and 17: progress kept across restarts, and pause/resume. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.Screen.class, qualifiers = Host.PHONE)
public class ProgressTest {
    Host host;

    @After
    public void end() {
        if (Host.current != null) Host.current.close();
    }

    /** In the lives shop: 10 lives for 1 coin, then auto ads off; each is saved. */
    void buyLivesAndTurnAutoAdsOff() {
        // Starts from the defaults of 10 lives and 10 coins: ten more lives cost 1 coin, giving 20
        // lives and 9 coins. Each of the two shop taps is made from a newly opened shop.
        MazeGame m = host.game.mapScreen;
        host.openLivesShop();
        host.tapShop(m.tenLivesButton);
        host.openLivesShop();
        host.tapShop(m.autoAdsBox);
        assertEquals(20, m.lives.count);
        assertEquals(9, m.coins.count);
        assertFalse(m.autoAdEnabled);
    }

    @Test
    public void firstRunStartsWithDefaultsAndProgressComesBackAfterARestart() throws Exception {
        // No save file exists before the first run, so the defaults below come from code, not from
        // a file.
        assertFalse(Host.file("Progression.xml").exists());
        host = Host.atMap();
        MazeGame m = host.game.mapScreen;
        assertEquals(10, m.lives.count);
        assertEquals(10, m.coins.count);
        assertEquals(0, m.diamonds.count);
        assertTrue(m.autoAdEnabled);
        // A new player id of 20 letters and digits is made and must come back unchanged after the
        // restart.
        assertTrue(m.playerId.matches("[0-9A-Za-z]{20}"));
        assertTrue("the defaults are saved", Host.file("Progression.xml").exists());
        String player = m.playerId;

        m.levels.get(0).highScore = 4568; // as a won level leaves them (see LevelTest)
        m.levels.get(0).stars[0][2] = true;
        m.levels.get(1).unlocked = true;
        m.diamonds.count = 4;
        m.ratingCounter = 2;
        buyLivesAndTurnAutoAdsOff();

        host = host.restart();
        m = host.game.mapScreen;
        assertEquals(20, m.lives.count);
        assertEquals(9, m.coins.count);
        assertEquals(4, m.diamonds.count);
        assertFalse(m.autoAdEnabled);
        assertEquals(player, m.playerId);
        assertEquals(2, m.ratingCounter);
        assertEquals(4568, m.levels.get(0).highScore);
        assertTrue(m.levels.get(0).stars[0][2]);
        // Only the star that was set is restored; its neighbour stays unset.
        assertFalse(m.levels.get(0).stars[0][1]);
        assertTrue(m.levels.get(1).unlocked);
        assertFalse(m.levels.get(2).unlocked);
    }

    @Test
    public void aDamagedProgressFileFallsBackToTheBackup() throws Exception {
        host = Host.atMap();
        buyLivesAndTurnAutoAdsOff(); // two saves after the first run's
        // With three saves, the backup holds the second one, made after the lives purchase and
        // before auto ads were turned off.
        assertTrue("the save before the last is kept as ProgressionB.xml", Host.file("ProgressionB.xml").exists());
        byte[] last = Files.readAllBytes(Host.file("Progression.xml").toPath());
        // Halving the file leaves an incomplete document, so loading it should fail and fall back
        // to the backup.
        Files.write(Host.file("Progression.xml").toPath(), Arrays.copyOf(last, last.length / 2)); // cut short

        host = host.restart();
        MazeGame m = host.game.mapScreen;
        assertEquals("lives from the backup", 20, m.lives.count);
        assertEquals("coins from the backup", 9, m.coins.count);
        // Auto ads are still on because the backup predates turning them off.
        assertTrue("auto ads as in the backup", m.autoAdEnabled);
    }

    @Test
    public void pauseStopsTheLoopAndTheAccelerometerAndResumeStartsThem() throws Exception {
        host = Host.atMap();
        LevelEngine e = host.game.mazeScreen;
        host.frames(2);
        host.controller.pause();
        assertFalse(host.game.running);
        assertFalse(shadowOf(Host.sensors()).hasListener(host.activity.sensorListener));
        // The 100 ms sleep lets any frame under way finish before the count is read; none may
        // follow in the next 1.2 s.
        Thread.sleep(100);
        long frame = host.screenCount();
        Thread.sleep(1200);
        assertEquals("no frames while paused", frame, host.screenCount());
        host.tilt(-3, 4);
        // Tilting while paused must leave the speed at 0, as the sensor listener is off.
        assertEquals("no tilt while paused", 0, e.speedX, 0);

        host.controller.resume();
        assertTrue(host.game.running);
        assertTrue(shadowOf(Host.sensors()).hasListener(host.activity.sensorListener));
        host.frames(2);
        host.tilt(-3, 4);
        // After resume the x reading is negated and y kept: a tilt of (-3, 4) gives speeds (3, 4).
        assertEquals(3, e.speedX, 0);
        assertEquals(4, e.speedY, 0);
    }
}
