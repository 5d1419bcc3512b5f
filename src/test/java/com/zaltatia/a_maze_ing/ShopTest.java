/*
 * Robolectric tests that drive the game at its map screen through Host and check lives
 * regeneration, the lives and coin shops, the rating prompt and the ad after a lost game. Each
 * test seeds state first, through Host.savedProgress or IabHelper.setStoreEntryForTest, and only
 * then builds the map with Host.atMap, so the seeded values are what the game loads. The tests
 * then tap viewports, wait on MazeGame fields, and check the saved XML text and the intents the
 * activity started. The @After method undoes the shared static state so each test starts from an
 * empty store.
 */
package com.zaltatia.a_maze_ing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.inapp.billing.util.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** Jobs 11-14 and 18: lives over time, the two shops, the rating prompt, the ad after a game. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.Screen.class, qualifiers = Host.PHONE)
public class ShopTest {
    /**
     * One minute in milliseconds, the unit that the saved times and the expiry fields use.
     */
    static final long MINUTE = 60000;
    /**
     * Same order as the price labels read in the unpaid-billing test, so SKUS[i] names the pack
     * behind labels[i].
     */
    static final String[] SKUS = {"dix_pieces", "twenty_five_coins", "soixante_pieces", "cent_cinquante_pieces", "deux_cents_pieces", "cinq_cent_pieces"};
    /**
     * Plain 0xRRGGBB values that countInShop matches pixel by pixel.
     */
    static final int AVAILABLE = 0x004FC4, GREY = 0x7F7F7F;
    Host host;

    /**
     * Host.current and the IabHelper store entries are static, so they must be cleared here or
     * prices and paid flags would leak into the next test.
     */
    @After
    public void end() {
        if (Host.current != null) Host.current.close();
        for (String sku : SKUS) IabHelper.setStoreEntryForTest(sku, false, null);
    }

    /**
     * Viewport bounds are relative to the bottom box, so its offsets are added to get screen
     * coordinates before Host counts the pixels of colour rgb inside the button.
     */
    int countInShop(Viewport b, int rgb) {
        MazeGame m = host.game.mapScreen;
        return host.count(m.bottomBox.offsets.offsetX + b.bounds.left, m.bottomBox.offsets.offsetY + b.bounds.top, b.dimensions.width, b.dimensions.height, rgb);
    }

    /**
     * Rating buttons sit inside ratingDialog, which itself sits in the bottom box, so both offsets
     * are added before tapping the whole button area.
     */
    void tapRating(Viewport b) {
        MazeGame m = host.game.mapScreen;
        host.tap(m.bottomBox.offsets.offsetX + m.ratingDialog.bounds.left + b.bounds.left,
                m.bottomBox.offsets.offsetY + m.ratingDialog.bounds.top + b.bounds.top, b.dimensions.width, b.dimensions.height);
    }

    @Test
    public void livesComeBackOneEvery5MinutesUpTo10AndABoostCountsDown() throws Exception {
        long now = System.currentTimeMillis();
        // The first argument is the starting lives count (7, asserted below); the second puts the
        // last regeneration 12 minutes back; the vieinfinie time sets a boost ending 10 minutes
        // from now.
        Host.savedProgress(7, now - 12 * MINUTE, 10, "<vieinfinie temps=\"" + (now + 10 * MINUTE) + "\"/>");
        host = Host.atMap();
        MazeGame m = host.game.mapScreen;
        assertTrue(m.boostActive);
        host.frames(2);
        // Right after start a 10-minute boost reads between 9m00s and 10m00s.
        assertTrue("boost countdown: " + m.livesTimerText, m.livesTimerText.matches("9m\\d\\ds|10m00s"));
        assertEquals("no regeneration during a boost", 7, m.lives.count);
        // Changed inside whilePaused so the game loop does not read adExpiryTime halfway through
        // the change.
        host.whilePaused(() -> m.adExpiryTime = System.currentTimeMillis() - 1); // the boost's time is up
        host.waitFor("boost ends", () -> !m.boostActive, 10000);
        // Once the boost ends, 12 elapsed minutes at one life per 5 minutes give 2 lives (7 to 9)
        // with 2 minutes left over, so the next life is about 3 minutes away.
        host.waitFor("2 lives back after 12 minutes", () -> m.lives.count == 9, 10000);
        host.frames(2);
        assertTrue("next life in: " + m.livesTimerText, m.livesTimerText.matches("2m\\d\\ds|3m00s"));
        // Pushing the last regeneration 20 more minutes back would be worth 4 lives, but the count
        // must stop at 10.
        host.whilePaused(() -> m.lastRegenTime -= 20 * MINUTE);
        host.waitFor("full", () -> m.lives.count == 10, 10000);
        host.frames(2);
        assertEquals(host.activity.getString(R.string.Full), m.livesTimerText);
        assertEquals("never more than 10 by waiting", 10, m.lives.count);
    }

    @Test
    public void aClockSetBackIsCaughtAtStart() throws Exception {
        long now = System.currentTimeMillis();
        // The saved temps dernier time lies a day after now, which the game reads at start as a
        // clock set back; it drops both the boost and the saved 8 lives.
        Host.savedProgress(8, now, 10, "<vieinfinie temps=\"" + (now + 3600000) + "\"/><temps dernier=\"" + (now + 24 * 60 * MINUTE) + "\"/>");
        host = Host.atMap();
        MazeGame m = host.game.mapScreen;
        assertFalse("the boost is dropped", m.boostActive);
        assertEquals("the lives are dropped", 0, m.lives.count);
    }

    @Test
    public void livesShopSellsAnAdAutoAdsTenLivesAndBoosts() throws Exception {
        host = Host.atMap();
        MazeGame m = host.game.mapScreen;
        // Without savedProgress the map starts with 10 lives and 10 coins, which the counts below
        // build on.
        assertTrue(m.adLoaded && m.autoAdEnabled);
        host.openLivesShop();
        host.tapShop(m.adsBox);
        // 10 lives plus 2 from the ad gives 12, and the shop closes after the ad.
        assertEquals("the ad asked for by the shop gives 2 lives", 12, m.lives.count);
        assertFalse(host.game.livesShopShown);
        assertTrue(Host.saved().contains("<vie nombre=\"12\""));
        host.waitFor("next ad loaded", () -> m.adLoaded, 10000);

        host.openLivesShop();
        host.tapShop(m.autoAdsBox);
        assertFalse(m.autoAdEnabled);
        assertTrue(Host.saved().contains("<automaticad state=\"false\""));
        // Ten lives cost one coin: lives 12 to 22, coins 10 to 9.
        host.tapShop(m.tenLivesButton);
        assertEquals(22, m.lives.count);
        assertEquals(9, m.coins.count);
        assertFalse(host.game.livesShopShown);

        host.openLivesShop();
        long before = System.currentTimeMillis();
        // The 20-minute boost costs two coins (9 to 7); its expiry is checked against the time
        // just before the tap, with 2 seconds of slack.
        host.tapShop(m.boostTwentyMinButton);
        assertTrue(m.boostActive);
        assertEquals(7, m.coins.count);
        assertEquals(before + 20 * MINUTE, m.adExpiryTime, 2000);
        assertTrue(Host.saved().contains("<vieinfinie temps=\"" + m.adExpiryTime + "\""));

        host.openLivesShop();
        // During a boost the ten-lives button gives nothing and leaves the shop open, so the X has
        // to close it.
        host.tapShop(m.tenLivesButton);
        assertEquals("no lives for sale during a boost", 22, m.lives.count);
        host.tapShop(m.livesShopCloseButton);
        assertFalse("X closes", host.game.livesShopShown);
    }

    @Test
    public void coinShopPurchasePaidIsConsumedAndCredited() throws Exception {
        // false keeps the purchase unpaid while the price still loads into the label; it is
        // switched to true just before the tap so the purchase goes through.
        IabHelper.setStoreEntryForTest("dix_pieces", false, "0,99 €");
        host = Host.atMap();
        MazeGame m = host.game.mapScreen;
        assertEquals("0,99 €", m.tenCoinsPrice);
        host.openCoinShop();
        Viewport tenCoins = m.tenCoinsButton;
        // The pack counts as available when more than half of its area's pixels have the AVAILABLE
        // colour.
        assertTrue("a priced pack shows available", countInShop(tenCoins, AVAILABLE) > tenCoins.dimensions.width * tenCoins.dimensions.height / 2);
        IabHelper.setStoreEntryForTest("dix_pieces", true, "0,99 €");
        host.tapShop(tenCoins);
        host.waitFor("10 coins credited", () -> m.coins.count == 20, 10000);
        assertFalse(host.game.coinShopShown);
        host.frames(2);
        assertEquals("credited once", 20, m.coins.count);

        host.openCoinShop();
        // The entry is still set as paid, yet the second tap must add no coins.
        host.tapShop(tenCoins);
        host.frames(3);
        assertEquals("the purchase was consumed: no second credit", 20, m.coins.count);
        host.openCoinShop();
        host.tapShop(m.coinShopCloseButton);
        assertFalse("X closes", host.game.coinShopShown);
    }

    @Test
    public void billingUnpaidShowsPacksUnavailableAndAPurchaseFails() throws Exception {
        IabHelper.setStoreEntryForTest("twenty_five_coins", false, "2,49 €");
        host = Host.atMap();
        MazeGame m = host.game.mapScreen;
        String unavailable = host.activity.getString(R.string.Unavailable);
        String[] labels = {m.tenCoinsPrice, m.twentyFiveCoinsPrice, m.sixtyCoinsPrice, m.hundredFiftyCoinsPrice, m.twoHundredCoinsPrice, m.fiveHundredCoinsPrice};
        // Only the pack at index 1 has a price; every other label falls back to the Unavailable
        // string.
        for (int i = 0; i < labels.length; i++) assertEquals(SKUS[i], i == 1 ? "2,49 €" : unavailable, labels[i]);
        host.openCoinShop();
        Viewport ten = m.tenCoinsButton, twentyFive = m.twentyFiveCoinsButton;
        assertTrue("an unpriced pack is grey", countInShop(ten, GREY) > ten.dimensions.width * ten.dimensions.height / 2);
        host.tapShop(ten);
        // Tapping a grey pack does not even close the shop.
        assertTrue("an unavailable pack does nothing", host.game.coinShopShown);
        host.tapShop(twentyFive);
        host.frames(3);
        assertFalse(host.game.coinShopShown);
        assertEquals("an unpaid purchase gives no coins", 10, m.coins.count);
    }

    @Test
    public void rateYesOpensTheStorePage() throws Exception {
        // A counter already at 30 with asking allowed makes the rating dialog appear on its own at
        // the map.
        Host.savedProgress(10, 0, 10, "<note compteur=\"30\" autorisation=\"true\"/>");
        host = Host.atMap();
        MazeGame m = host.game.mapScreen;
        host.waitFor("rating dialog", () -> host.game.ratingDialogShown, 10000);
        tapRating(m.yesButton);
        // peek waits without taking the intent, so getNextStartedActivity can still read it next.
        host.waitFor("store page", () -> shadowOf(host.activity).peekNextStartedActivity() != null, 10000);
        Intent store = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.zaltatia.a_maze_ing", store.getDataString());
        assertFalse("no more asking", m.ratingAllowed);
        host.waitFor("saved", () -> Host.saved().contains("autorisation=\"false\""), 10000);
    }

    @Test
    public void rateYesOpensTheWebPageWhenNoStoreAppHandlesIt() throws Exception {
        Host.savedProgress(10, 0, 10, "<note compteur=\"30\" autorisation=\"true\"/>");
        // With checkActivities on, Robolectric starts only intents some activity resolves; only
        // the http page is given a handler, so the market link fails and the game must fall back
        // to the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.zaltatia.a_maze_ing")), browser);
        host = Host.atMap();
        host.waitFor("rating dialog", () -> host.game.ratingDialogShown, 10000);
        tapRating(host.game.mapScreen.yesButton);
        host.waitFor("web page", () -> shadowOf(host.activity).peekNextStartedActivity() != null, 10000);
        assertEquals("http://play.google.com/store/apps/details?id=com.zaltatia.a_maze_ing", shadowOf(host.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateLaterAndXAskAgainAfter30AndNoStopsAsking() throws Exception {
        Host.savedProgress(10, 0, 10, "<note compteur=\"30\" autorisation=\"true\"/>");
        host = Host.atMap();
        MazeGame m = host.game.mapScreen;
        Viewport[] answers = {m.laterButton, m.confirmCloseButton}; // Later, X
        for (Viewport answer : answers) {
            host.waitFor("rating dialog", () -> host.game.ratingDialogShown, 10000);
            // Later and X both reset the counter to 0 and keep asking allowed.
            tapRating(answer);
            assertFalse(host.game.ratingDialogShown);
            assertEquals("the counter starts again", 0, m.ratingCounter);
            assertTrue(m.ratingAllowed);
            host.waitFor("saved", () -> Host.saved().contains("compteur=\"0\""), 10000);
            // Setting the counter back to 30 brings the dialog back on the next loop pass.
            m.ratingCounter = 30; // 15 more wins
        }
        host.waitFor("rating dialog", () -> host.game.ratingDialogShown, 10000);
        tapRating(m.noButton);
        assertFalse(host.game.ratingDialogShown);
        assertFalse(m.ratingAllowed);
        host.waitFor("saved", () -> Host.saved().contains("autorisation=\"false\""), 10000);
        m.ratingCounter = 30;
        // A few frames with the counter at 30 give the dialog a chance to appear; after No it must
        // not, and no store page may open.
        host.frames(5);
        assertFalse("No stops asking", host.game.ratingDialogShown);
        assertEquals(null, shadowOf(host.activity).peekNextStartedActivity());
    }

    @Test
    public void adAfterAGameIsShownWithAutoAdsAndGivesTwoLives() throws Exception {
        Host.savedProgress(10, 0, 10, LevelTest.LEVEL_2_OPEN);
        host = Host.atMap();
        MazeGame m = host.game.mapScreen;
        assertTrue(m.autoAdEnabled && m.adLoaded);
        host.play(2, m.difficultyEasy);
        host.loseInHole();
        assertEquals(9, m.lives.count);
        // Taken before game over so the check below looks only at the ad shown by this game's end.
        int shown = shown();
        LevelEngine e = host.game.mazeScreen;
        host.tap(e.gameOverButton.bounds.centerX(), e.gameOverButton.bounds.centerY());
        host.waitFor("the map", () -> host.game.mapShowing, 5000);
        assertEquals("the ad was shown", shown + 1, shown());
        host.waitFor("next ad loaded", () -> m.adLoaded, 10000);
        // 9 lives after the loss plus 2 from the ad gives 11, which is also saved.
        assertEquals("the ad after a game gives 2 lives", 11, m.lives.count);
        assertTrue(Host.saved().contains("<vie nombre=\"11\""));
    }

    /**
     * Counts InterstitialAd log lines containing "shown", one per display of the ad.
     */
    static int shown() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InterstitialAd")) {
            if (item.msg.contains("shown")) n++;
        }
        return n;
    }
}
