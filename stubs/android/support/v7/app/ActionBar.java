// Stand-in for the support library's ActionBar: hide() hides the window's own action bar, if it has one.
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar windowActionBar;

    ActionBar(android.app.ActionBar windowActionBar) {
        this.windowActionBar = windowActionBar;
    }

    public void hide() {
        if (windowActionBar != null) {
            windowActionBar.hide();
        }
    }
}
