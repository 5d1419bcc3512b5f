/*
 * Runs the app once under Robolectric, with native graphics, Host's screen shadow and the phone
 * qualifiers. It saves two frames as PNG files: the first frame drawn, and a later one drawn after
 * the game flag checked at the wait holds.
 */
package com.zaltatia.a_maze_ing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host: `mvn -q test -Dtest=Start`. Robolectric builds the activity `main`;
 * the game thread draws on the screen Host supplies, which is saved as target/screen-title.png and,
 * after the title's 3 s, target/screen-menu.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.Screen.class, qualifiers = Host.PHONE)
public class Start {
    @Test
    public void start() throws Exception {
        Host host = Host.start();
        Host.save(host.firstFrame(), "target/screen-title.png");
        host.waitFor("start menu", () -> host.game.titleShowing, 30000);
        // Two more frames pass first, so the saved screen is drawn after the wait ends.
        host.frames(2);
        Host.save(host.screen(), "target/screen-menu.png");
        System.out.println("Saved target/screen-title.png and target/screen-menu.png");
        host.close();
    }
}
