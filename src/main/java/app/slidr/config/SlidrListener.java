/*
 * Panel callbacks; onBackPressed returns true to stop SwipeCallback's default back handling.
 */
package app.slidr.config;

public interface SlidrListener {
    void onSlide(float percent);
    void onStateChanged(int state);
    void onPanelOpened();
    boolean onBackPressed();
}
