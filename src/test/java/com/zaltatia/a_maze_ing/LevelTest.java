/*
 * Drives the game end to end under Robolectric with native graphics, using the Host helper to tap,
 * tilt, roll the ball and run frames, then checking game fields, saved progress and drawn pixels.
 * The level dialog tests cover how the chosen speed and ball stake are shown and what they cost in
 * lives. The play tests cover walls, holes, bonuses and the goal, and the scores and saves that
 * follow. Each level resource's XML is parsed with two small regex helpers and checked against
 * what loadLevel builds. Every test starts a fresh host and the @After method closes it.
 */
package com.zaltatia.a_maze_ing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 5-10: the level dialog and a maze played by tilting; level files and scoring. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.Screen.class, qualifiers = Host.PHONE)
public class LevelTest {
    /**
     * RGB colours compared against masked pixels: SELECTED is counted on chosen dialog buttons,
     * GREY on stakes the player's lives cannot cover.
     */
    static final int SELECTED = 0x004EC1, GREY = 0x7F7F7F;
    /**
     * Extra progress markup passed to Host.savedProgress so the second entry of the level list
     * starts unlocked; tests that play level 2 rely on it.
     */
    static final String LEVEL_2_OPEN = "<niveau numero=\"1\" debloque=\"1\"/>";
    /**
     * Set by each test; the shared static Host.current is what end() closes.
     */
    Host host;

    @After
    public void end() {
        // Host.current is static, so closing it here keeps one test's activity and loop from
        // leaking into the next.
        if (Host.current != null) Host.current.close();
    }

    /**
     * Alpha is masked off so the value can be compared with the RGB ints returned by host.pixel.
     */
    static int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF;
    }

    @Test
    public void levelDialogChoosesSpeedAndStakeThenPlaysTakingTheLives() {
        // The default progress has only level 1 open, so tapping level 2 must not show the dialog.
        host = Host.atMap();
        MazeGame m = host.game.mapScreen;
        host.tapLevel(2);
        host.frames(2);
        assertFalse("a locked level opens nothing", host.game.levelDialogShown);
        host.openLevelDialog(1);
        assertEquals(1, m.selectedLevel);
        // With the default 10 lives, the dialog preselects Slow and the three-ball stake.
        assertTrue("Slow and 3 balls are chosen for 10 lives", m.lentButton.selected && m.difficultyHard.selected);
        // Choosing one speed and one stake must clear the others in their groups, which the next
        // two asserts check for every other button.
        host.tapDialog(m.rapideButton);
        host.tapDialog(m.difficultyMedium);
        assertTrue(m.rapideButton.selected && m.difficultyMedium.selected);
        assertFalse(m.lentButton.selected || m.moyenButton.selected || m.delirantButton.selected);
        assertFalse(m.difficultyEasy.selected || m.difficultyHard.selected);
        host.frames(2);
        // Both thresholds use the speed button's area: more than half of Fast and more than a
        // quarter of the two-ball button must be the selected colour, and the deselected buttons
        // must have none.
        int area = m.rapideButton.dimensions.width * m.rapideButton.dimensions.height;
        assertTrue("Fast shows selected", host.countDialog(m.rapideButton, SELECTED) > area / 2);
        assertEquals(0, host.countDialog(m.lentButton, SELECTED));
        assertTrue("2 balls show selected", host.countDialog(m.difficultyMedium, SELECTED) > area / 4);
        assertEquals(0, host.countDialog(m.difficultyHard, SELECTED));

        host.tapDialog(m.closeButton);
        assertFalse("X closes the dialog", host.game.levelDialogShown);
        // Fast with two balls: 10 lives minus the 2 staked leaves 8, and one ball is in play, so
        // one spare is left.
        host.play(1, m.rapideButton, m.difficultyMedium);
        assertEquals("2 balls staked cost 2 lives", 8, m.lives.count);
        assertEquals(2, host.game.mazeScreen.speedIndex);
        // Fast is speed index 2 and must give a factor of 0.5.
        assertEquals(0.5f, host.game.mazeScreen.speedFactor, 0);
        assertEquals("one spare ball", 1, host.game.mazeScreen.extraBalls.count);
        // Level 1 is expected to build six borders, and later tests use borders 1 and 5 as the
        // right wall and the shelf.
        assertEquals(6, host.game.mazeScreen.borders.size());
    }

    @Test
    public void stakesBeyondTheLivesAreGreyedAndABoostPlaysFree() throws Exception {
        // One life and an infinite-life element whose time is one hour (3600000 ms) after now, so
        // the boost is still running when the map loads.
        Host.savedProgress(1, 0, 10, "<vieinfinie temps=\"" + (System.currentTimeMillis() + 3600000) + "\"/>");
        host = Host.atMap();
        MazeGame m = host.game.mapScreen;
        assertTrue(m.boostActive);
        host.openLevelDialog(1);
        host.frames(2);
        assertTrue("1 life: 1 ball is chosen", m.difficultyEasy.selected);
        // At 1 life the two- and three-ball stakes must each show over 100 grey pixels, and the
        // affordable one-ball stake none.
        assertTrue(host.countDialog(m.difficultyMedium, GREY) > 100);
        assertTrue(host.countDialog(m.difficultyHard, GREY) > 100);
        assertEquals(0, host.countDialog(m.difficultyEasy, GREY));
        // Tapping a stake the lives cannot pay for keeps the old choice and opens the lives shop.
        host.tapDialog(m.difficultyHard);
        assertTrue("an unaffordable stake is not taken", m.difficultyEasy.selected && !m.difficultyHard.selected);
        assertTrue("it opens the lives shop", host.game.livesShopShown);
        host.back();
        assertFalse(host.game.livesShopShown);
        host.tapDialog(m.playButton);
        host.waitFor("level loaded", () -> host.game.playing && host.game.mazeBuilt, 10000);
        // Playing during the boost leaves the single life untouched.
        assertEquals("a running boost takes no lives", 1, m.lives.count);
    }

    @Test
    public void playNeedsAsManyLivesAsTheBallsItStakes() throws Exception {
        // No lives, with the regeneration clock set to now, so lives return only as the test moves
        // lastRegenTime back.
        Host.savedProgress(0, System.currentTimeMillis(), 10, "");
        host = Host.atMap();
        MazeGame m = host.game.mapScreen;
        host.openLivesShop();
        // Auto ads are turned off in the shop, so the lives that come back below come from the
        // regeneration clock alone.
        host.tapShop(m.autoAdsBox);
        host.back();
        host.openLevelDialog(1);
        assertFalse("no lives: no stake is chosen", m.difficultyEasy.selected || m.difficultyMedium.selected || m.difficultyHard.selected);
        // Moving lastRegenTime back 10 minutes while the loop is paused should give 2 lives; 5
        // more minutes gives the third.
        host.whilePaused(() -> m.lastRegenTime -= 10 * ShopTest.MINUTE);
        host.waitFor("2 lives back", () -> m.lives.count == 2, 10000);
        host.tapDialog(m.playButton);
        // With no stake selected, Play is expected to stake three balls, and 2 lives do not cover
        // them, so the shop opens and the level does not start.
        assertTrue("3 balls are played, which 2 lives do not cover: the lives shop opens", host.game.livesShopShown && !host.game.playing);
        assertEquals(2, m.lives.count);
        host.back();
        host.whilePaused(() -> m.lastRegenTime -= 5 * ShopTest.MINUTE);
        host.waitFor("3 lives", () -> m.lives.count == 3, 10000);
        host.tapDialog(m.playButton);
        host.waitFor("level loaded", () -> host.game.playing && host.game.mazeBuilt, 10000);
        // Three lives paid for three balls leaves 0 lives, one ball in play and 2 spares.
        assertEquals("3 balls cost 3 lives", 0, m.lives.count);
        assertEquals(2, host.game.mazeScreen.extraBalls.count);
    }

    @Test
    public void tiltRollsTheBallAndWallsStopIt() {
        host = Host.atMap();
        host.play(1);
        LevelEngine e = host.game.mazeScreen;
        host.frames(2);
        for (Tile t : e.borders) {
            // Each border is sampled at its centre and must be drawn in the wall colour.
            assertEquals("wall drawn", 0xCDD0D7, host.pixel(t.position.x + t.extent.width / 2f, t.position.y + t.extent.height / 2f));
        }
        Host.assertNear("goal drawn", centre(e.goal.icon), host.pixel(e.goal.centre.x, e.goal.centre.y));
        Host.assertNear("bonus drawn", centre(e.bonuses.get(0).image), host.pixel(e.bonuses.get(0).centre.x, e.bonuses.get(0).centre.y));
        float[] start = host.ball();
        Host.assertNear("ball drawn", centre(e.ball.ballImage), host.pixel(start[0], start[1]));
        // The ball must start at board point (0.29, 0.32), within one pixel.
        float[] b = host.board(0.29f, 0.32f);
        assertEquals(b[0], start[0], 1);
        assertEquals(b[1], start[1], 1);
        Player spare = e.extraBalls;
        assertEquals(2, spare.count);
        for (int i = 0; i < 2; i++) {
            // Spare balls are drawn in a row, each 1.5 small-ball sizes to the right of the last,
            // and each is sampled at its image centre.
            Host.assertNear("spare ball " + i, centre(spare.image), host.pixel(spare.position.x + i * 1.5f * host.game.screenLayout.ballSizes.sizeSmall
                    + spare.image.getWidth() / 2f, spare.position.y + spare.image.getHeight() / 2f));
        }
        // The timer band sits just above the layout's offsetY, 5% of the layout width high, and
        // must hold more than 20 white pixels.
        float timerTop = host.game.screenLayout.layout.offsetY - 0.05f * host.game.screenLayout.layout.width;
        assertTrue("timer text", host.count(Host.W / 2f, timerTop, Host.W / 2f, 0.05f * host.game.screenLayout.layout.width, 0xFFFFFF) > 20);

        Tile right = e.borders.get(1), shelf = e.borders.get(5);
        // A negative x tilt rolls the ball right; it must reach within 2 px of border 1 and, after
        // 20 more frames, be no more than 1 px past its left edge.
        host.tilt(-9.8f, 0);
        host.waitFor("ball at the right wall", () -> host.ball()[0] + e.ball.ballSize / 2f >= right.position.x - 2, 5000);
        host.frames(20);
        assertTrue("the wall stops the ball", host.ball()[0] + e.ball.ballSize / 2f <= right.position.x + 1);
        assertEquals("tilting right does not move it down", start[1], host.ball()[1], 2);
        // A positive y tilt rolls it down onto border 5, with the same 2 px and 1 px margins.
        host.tilt(0, 9.8f);
        host.waitFor("ball on the shelf", () -> host.ball()[1] + e.ball.ballSize / 2f >= shelf.position.y - 2, 5000);
        host.frames(20);
        assertTrue("the shelf stops the ball", host.ball()[1] + e.ball.ballSize / 2f <= shelf.position.y + 1);
        host.tilt(0, 0);
        // At least a second of play has passed on the level clock by now.
        assertTrue("the clock runs", e.seconds >= 1);
    }

    @Test
    public void reachingTheGoalWinsScoresAndSaves() throws Exception {
        host = Host.atMap();
        host.play(1);
        LevelEngine e = host.game.mazeScreen;
        MazeGame m = host.game.mapScreen;
        // Events already logged are counted first, so only those from this win are checked.
        int events = FirebaseAnalytics.getInstance(host.activity).loggedEvents.size();
        // Rolls down, across, then down to the goal at (0.71, 1.28); the last roll waits up to 20
        // s for levelComplete.
        host.rollTo(0.29f, 0.8f);
        host.rollTo(0.71f, 0.8f);
        assertTrue(host.rollTo(0.71f, 1.28f, () -> host.game.levelComplete, 20000));
        host.waitFor("score sheet", () -> host.game.scoreSheetLaidOut, 5000);
        host.frames(2);
        // The score sheet is sampled 4% in from its left edge, at its vertical centre.
        assertEquals("score sheet drawn", 0x006C00, host.pixel(e.scoreSheet.bounds.left + 0.04f * e.scoreSheet.dimensions.width, e.scoreSheet.bounds.centerY()));
        // Points fall with time: 30 s gives round(5000 / 1.5) = 3333, 60 s gives 2500.
        assertEquals(Math.round(5000 / (1 + e.elapsedTime / 60000f)), e.points);
        // Slow and three balls both multiply by 1, so the score equals the points.
        assertEquals("slow x1, 3 balls x1", e.points, e.score);
        assertEquals(e.score, m.levels.get(0).highScore);
        // Stars are indexed by speed then stake: slow is 0 and three balls is 2.
        assertTrue("star for slow with 3 balls", m.levels.get(0).stars[0][2]);
        // One diamond is earned per whole 1000 points, so 3333 points give 3.
        assertEquals(e.score / 1000, m.diamonds.count);
        assertTrue("level 2 unlocked", m.levels.get(1).unlocked);
        String saved = Host.saved();
        // Saved levels are numbered from 0, so level 1 is numero 0 with its score and level 2 is
        // numero 1, now unlocked with no points.
        assertTrue(saved, saved.contains("numero=\"0\" points=\"" + e.score + "\" debloque=\"1\""));
        assertTrue(saved, saved.contains("numero=\"1\" points=\"0\" debloque=\"1\""));
        assertTrue(saved, saved.contains("<diamant nombre=\"" + m.diamonds.count + "\""));
        List<FirebaseAnalytics.LoggedEvent> log = FirebaseAnalytics.getInstance(host.activity).loggedEvents;
        // The win logs exactly one post_score event, holding the score and level 1.
        assertEquals(events + 1, log.size());
        assertEquals("post_score", log.get(events).name);
        assertEquals("GL3", log.get(events).params.getString("character"));
        assertEquals(e.score, log.get(events).params.getLong("score"));
        assertEquals(1, log.get(events).params.getLong("level"));

        // Closing the score sheet must return to the map and stop play.
        host.tap(e.scoreSheetCloseButton.bounds.centerX(), e.scoreSheetCloseButton.bounds.centerY());
        host.waitFor("back on the map", () -> host.game.mapShowing && !host.game.playing, 5000);
    }

    @Test
    public void holeTakesASpareBallThenTheLevel() throws Exception {
        // Starts with 10 lives and level 2 open, then plays it with two balls, leaving one spare.
        Host.savedProgress(10, 0, 10, LEVEL_2_OPEN);
        host = Host.atMap();
        host.play(2, host.game.mapScreen.difficultyMedium);
        LevelEngine e = host.game.mazeScreen;
        assertEquals(1, e.extraBalls.count);
        float[] start = host.ball();
        host.rollTo(0.71f, 0.62f);
        // Rolling into the hole costs the spare instead of the level, and the new ball restarts
        // within 3 px of the start point.
        assertTrue(host.rollTo(0.29f, 0.62f, () -> e.extraBalls.count == 0, 20000));
        host.frames(2);
        assertFalse(host.game.failed);
        assertEquals("the spare ball starts at the start", start[0], host.ball()[0], 3);
        assertEquals(start[1], host.ball()[1], 3);
        // With no spare left, the next hole fails the level and shows the fail panel with the fail
        // string.
        host.loseInHole();
        host.frames(2);
        Viewport p = e.gameOverPanel;
        assertEquals("fail panel drawn", 0x6C0000, host.pixel(p.bounds.left + 0.04f * p.dimensions.width, p.bounds.centerY()));
        assertEquals(host.activity.getString(R.string.fail), e.overlayText);
        // The loss adds 1 to the rating counter, which is saved at once as the compteur attribute.
        assertEquals("a loss counts 1 toward the rating prompt", 1, host.game.mapScreen.ratingCounter);
        assertTrue(Host.saved().contains("compteur=\"1\""));
        host.tap(e.gameOverButton.bounds.centerX(), e.gameOverButton.bounds.centerY());
        host.waitFor("back on the map", () -> host.game.mapShowing && !host.game.playing, 5000);

        e.loadLevel(host.activity, host.game, 2); // one 1 ms step of a ball at rest on a hole's rim
        DotMarker hole = e.holes.get(0);
        Velocity b = e.ball;
        // The ball's centre is set 0.45 hole diameters right of the hole's centre and level with
        // it, with cellX and cellY set to the same rounded values.
        b.position.x = b.position.cellX = Math.round(hole.centre.x + 0.45f * hole.diameter - b.ballSize / 2f);
        b.position.y = b.position.cellY = Math.round(hole.centre.y - b.ballSize / 2f);
        e.moveBall(1, host.game);
        float pull = 10 * host.game.screenLayout.layout.width * e.speedFactor / 1000; // px/s, as the goal's
        // The velocity must point left toward the centre at the goal's pull strength, within 10%,
        // and since the ball is level with the centre its y part must stay near 0.
        assertEquals("the hole pulls the ball to its centre", -pull, b.vector.x, pull / 10);
        assertEquals(0, b.vector.y, pull / 10);
    }

    @Test
    public void bonusIsCollectedOnceAndCountsInTheScoreSheet() throws Exception {
        host = Host.atMap();
        host.play(1);
        LevelEngine e = host.game.mazeScreen;
        Bonus bonus = e.bonuses.get(0);
        // The first roll waits up to 20 s for the bonus to be collected; the next two pass over it
        // again, so a second collection would show in the totals.
        assertTrue(host.rollTo(0.29f, 1.28f, () -> bonus.collected, 20000));
        host.rollTo(0.29f, 1.28f);
        host.rollTo(0.29f, 0.8f);
        host.frames(2);
        // Once collected, the pixel at the bonus centre must no longer match its image's centre
        // colour.
        assertTrue("drawn as collected", centre(bonus.image) != host.pixel(bonus.centre.x, bonus.centre.y));
        host.rollTo(0.71f, 0.8f);
        assertTrue(host.rollTo(0.71f, 1.28f, () -> host.game.levelComplete, 20000));
        host.waitFor("score sheet", () -> host.game.scoreSheetLaidOut, 5000);
        // Only the one bonus worth 200 is counted, once, with no malus, so total and score are the
        // points plus 200 (slow with three balls multiplies by 1).
        assertEquals(200, e.bonusPoints);
        assertEquals(0, e.malusPoints);
        assertEquals(e.points + 200, e.total);
        assertEquals(e.total, e.score);
    }

    @Test
    public void firstFrameSavesTheThumbnailThatTheMapShows() throws Exception {
        Host.savedProgress(10, 0, 10, LEVEL_2_OPEN);
        host = Host.atMap();
        host.play(2, host.game.mapScreen.difficultyEasy);
        MazeGame m = host.game.mapScreen;
        // Level 2's thumbnail is written as bitmap1.png, indexed from 0 like the level list.
        host.waitFor("thumbnail", () -> m.levels.get(1).hasThumbnail, 5000);
        ByteBuffer png = ByteBuffer.wrap(Files.readAllBytes(Host.file("bitmap1.png").toPath()));
        // A PNG file starts with the four signature bytes checked here, and its header chunk holds
        // the width at byte 16 and the height at byte 20, both big-endian, which is ByteBuffer's
        // default order.
        assertEquals("a PNG", 0x89504E47, png.getInt(0));
        assertEquals("a quarter of the screen", Host.W / 4, png.getInt(16));
        assertEquals(Host.H / 4, png.getInt(20));
        host.loseInHole();
        LevelEngine e = host.game.mazeScreen;
        host.tap(e.gameOverButton.bounds.centerX(), e.gameOverButton.bounds.centerY());
        host.waitFor("back on the map", () -> host.game.mapShowing, 5000);
        host.frames(3);
        Bitmap thumbnail = m.levels.get(1).thumbnail;
        float[] at = host.levelBoard(2);
        int same = 0;
        // Nine points on the thumbnail's diagonal, at tenths of its size, are compared with the
        // map; at least 8 must match.
        for (int i = 1; i < 10; i++) {
            int x = thumbnail.getWidth() * i / 10, y = thumbnail.getHeight() * i / 10;
            if ((thumbnail.getPixel(x, y) & 0xFFFFFF) == host.pixel(at[0] + x, at[1] + y)) same++;
        }
        assertTrue("the map shows the thumbnail (" + same + "/9)", same >= 8);
        // The level's saved entry gains imagedebloque="1" once its thumbnail exists.
        assertTrue(Host.saved().contains("numero=\"1\" points=\"0\" debloque=\"1\" imagedebloque=\"1\""));
        host = host.restart();
        Bitmap icon = host.game.mapScreen.levels.get(1).thumbnail;
        // After a restart the thumbnail is loaded from the file, so it must be a different object
        // from the default navy board and keep a quarter of the screen size.
        assertTrue("after a restart the map shows it from the file", icon != host.game.screenLayout.navyBoard);
        assertEquals(Host.W / 4, icon.getWidth());
        assertEquals(Host.H / 4, icon.getHeight());
    }

    @Test
    public void levelFilesLoadTheirWallsHolesBonusesBallAndGoal() throws Exception {
        host = Host.atMap();
        LevelEngine e = host.game.mazeScreen;
        float w = host.game.screenLayout.layout.width;
        for (int n = 1; n <= 20; n++) {
            String xml;
            // Resource names are zero-padded to six digits, so level 7 is niveau000007.
            int id = host.activity.getResources().getIdentifier(String.format("niveau%06d", n), "raw", host.activity.getPackageName());
            try (InputStream in = host.activity.getResources().openRawResource(id); Scanner s = new Scanner(in, "UTF-8")) {
                // The \A delimiter matches only at the input start, so the single token is the
                // whole file.
                xml = s.useDelimiter("\\A").next();
            }
            e.loadLevel(host.activity, host.game, n);
            String at = "level " + n + " ";
            // tags returns elements in file order, and loadLevel's lists are compared with them
            // index by index.
            List<String> walls = tags(xml, "bordure"), holes = tags(xml, "trou"), bonuses = tags(xml, "bonus");
            assertEquals(at + "walls", walls.size(), e.borders.size());
            assertEquals(at + "holes", holes.size(), e.holes.size());
            assertEquals(at + "bonuses", bonuses.size(), e.bonuses.size());
            for (int i = 0; i < walls.size(); i++) {
                Tile t = e.borders.get(i);
                float[] tl = host.board(num(walls.get(i), "left"), num(walls.get(i), "top"));
                float[] br = host.board(num(walls.get(i), "right"), num(walls.get(i), "bottom"));
                // Each corner is rounded before the size is taken, so corners at 10.4 and 30.6
                // give a width of 31 - 10 = 21, not round(20.2) = 20.
                assertEquals(at + "wall " + i, Math.round(tl[0]), t.position.x);
                assertEquals(at + "wall " + i, Math.round(tl[1]), t.position.y);
                assertEquals(at + "wall " + i, Math.round(br[0]) - Math.round(tl[0]), t.extent.width);
                assertEquals(at + "wall " + i, Math.round(br[1]) - Math.round(tl[1]), t.extent.height);
                assertEquals(at + "wall " + i, (int) num(walls.get(i), "type"), t.type);
                // A border counts as solid only when its tag holds collision="true" exactly.
                assertEquals(at + "wall " + i, walls.get(i).contains("collision=\"true\""), t.solid);
            }
            for (int i = 0; i < holes.size(); i++) {
                DotMarker h = e.holes.get(i);
                float[] c = host.board(num(holes.get(i), "posX"), num(holes.get(i), "posY"));
                // Hole diameters are stored as a fraction of the layout width and rounded to whole
                // pixels.
                assertEquals(at + "hole " + i, Math.round(num(holes.get(i), "diametre") * w), h.diameter);
                assertEquals(at + "hole " + i, c[0], h.centre.x, 1);
                assertEquals(at + "hole " + i, c[1], h.centre.y, 1);
            }
            for (int i = 0; i < bonuses.size(); i++) {
                Bonus b = e.bonuses.get(i);
                assertEquals(at + "bonus " + i, (int) num(bonuses.get(i), "type"), b.type);
                assertEquals(at + "bonus " + i, (int) num(bonuses.get(i), "valeur"), b.value);
                float[] c = host.board(num(bonuses.get(i), "posX"), num(bonuses.get(i), "posY"));
                float centred = num(bonuses.get(i), "ref") == 9 ? 0.5f : 0; // else ref 1: top-left
                // A centred bonus's top-left plus half its size must land on the file's point,
                // within 1 px.
                assertEquals(at + "bonus " + i, c[0], b.position.x + centred * b.size.width, 1);
                assertEquals(at + "bonus " + i, c[1], b.position.y + centred * b.size.height, 1);
            }
            String ball = tags(xml, "bille").get(0), goal = tags(xml, "cible").get(0);
            float[] c = host.board(num(ball, "posX"), num(ball, "posY"));
            assertEquals(at + "ball", c[0], host.ball()[0], 1);
            assertEquals(at + "ball", c[1], host.ball()[1], 1);
            c = host.board(num(goal, "posX"), num(goal, "posY"));
            assertEquals(at + "goal", c[0], e.goal.centre.x, 1);
            assertEquals(at + "goal", c[1], e.goal.centre.y, 1);
        }
    }

    /**
     * The pattern needs whitespace right after the name, so only tags with attributes are found
     * and a name that merely starts with this one is skipped. Each match runs to the first '>',
     * and matches are returned in document order.
     */
    static List<String> tags(String xml, String name) {
        List<String> found = new ArrayList<>();
        Matcher m = Pattern.compile("<" + name + "\\s[^>]*>").matcher(xml);
        while (m.find()) found.add(m.group());
        return found;
    }

    static float num(String tag, String attribute) {
        // The leading \s keeps an attribute whose name ends with this one from matching. A missing
        // attribute fails the test with the tag in the message; a value that is not a number
        // throws NumberFormatException.
        Matcher m = Pattern.compile("\\s" + attribute + "=\"([^\"]*)\"").matcher(tag);
        assertTrue(tag + " has " + attribute, m.find());
        return Float.parseFloat(m.group(1));
    }

    @Test
    public void finishLevelScoresAWinOnceKeepsTheBestAndCountsALoss() throws Exception {
        host = Host.atMap();
        GameView g = host.game;
        LevelEngine e = g.mazeScreen;
        MazeGame m = g.mapScreen;
        // Picks level 8 (list index 7), Fast and two balls by setting the dialog fields directly,
        // without opening the dialog.
        m.selectedLevel = 7;
        m.lentButton.selected = m.moyenButton.selected = m.delirantButton.selected = false;
        m.rapideButton.selected = true;
        m.difficultyEasy.selected = m.difficultyHard.selected = false;
        m.difficultyMedium.selected = true;
        e.loadLevel(host.activity, g, 7);
        // Reloading the level clears collection again, as the later lower-score check expects no
        // bonus or malus.
        for (Bonus b : e.bonuses) b.collected = true; // bonus 300 and malus 200
        e.elapsedTime = 30000;
        g.levelComplete = true;
        // Called twice to show that a win is scored, rewarded and counted only once.
        e.finishLevel(g);
        e.finishLevel(g);
        assertEquals(Math.round(5000 / 1.5f), e.points);
        assertEquals(300, e.bonusPoints);
        assertEquals(-200, e.malusPoints);
        assertEquals(3333 + 300 - 200, e.total);
        // Time 30 s gives 3333 points, plus 300 minus 200 gives 3433; Fast multiplies by 3 and two
        // balls by 2, so 3433 x 6 = 20598.
        assertEquals("fast x3, 2 balls x2", 3433 * 2 * 3, e.score);
        assertEquals(20598, m.levels.get(6).highScore);
        // 20598 / 1000 gives 20 diamonds, with integer division.
        assertEquals(20, e.diamondsGained);
        assertEquals(20, m.diamonds.count);
        // Fast is speed index 2 and two balls is stake index 1.
        assertTrue(m.levels.get(6).stars[2][1]);
        assertTrue(m.levels.get(7).unlocked);
        assertEquals("a win counts 2, once", 2, m.ratingCounter);
        assertTrue(Host.saved().contains("numero=\"6\" points=\"20598\""));

        e.loadLevel(host.activity, g, 7);
        e.elapsedTime = 120000;
        g.levelComplete = true;
        e.finishLevel(g);
        // At 120 s the points are round(5000 / 3) = 1667, times 6 is 10002, below the best, so the
        // high score stays and no diamonds are gained.
        assertEquals(Math.round(5000 / 3f) * 6, e.score);
        assertEquals("a lower score keeps the best", 20598, m.levels.get(6).highScore);
        assertEquals(0, e.diamondsGained);
        assertEquals(20, m.diamonds.count);

        int events = FirebaseAnalytics.getInstance(host.activity).loggedEvents.size();
        e.loadLevel(host.activity, g, 7);
        g.failed = true;
        e.finishLevel(g);
        // The counter goes from 2 to 4 after the second win and to 5 after this loss.
        assertEquals(5, m.ratingCounter);
        assertEquals(20598, m.levels.get(6).highScore);
        FirebaseAnalytics.LoggedEvent loss = FirebaseAnalytics.getInstance(host.activity).loggedEvents.get(events);
        assertEquals("PR2", loss.params.getString("character"));
        // The loss is logged with a score of 0.
        assertEquals(0, loss.params.getLong("score"));
    }
}
