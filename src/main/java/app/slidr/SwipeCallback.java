/*
 * Forwards panel events to the SlidrConfig listener when one is set, and handles back presses
 * itself unless that listener consumes them.
 */
package app.slidr;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.slidr.config.SlidrConfig;
import app.slidr.panel.SlidrPanel;

class SwipeCallback implements SlidrPanel.PanelSlideListener {
    /**
     * Used only for its context when handling back presses.
     */
    private final View view;
    private final SlidrConfig config;

    SwipeCallback(@NonNull View view, @NonNull SlidrConfig config) {
        this.view = view;
        this.config = config;
    }

    @Override
    public void onSlide(float percent) {

        if (config.getListener() != null) {
            config.getListener().onSlide(percent);
        }
    }

    @Override
    public void onStateChanged(int state) {
        if (config.getListener() != null) {
            config.getListener().onStateChanged(state);
        }
    }

    /**
     * A listener returning true ends handling; otherwise a FragmentActivity context pops one
     * fragment, or finishes the activity when no back stack entry is left. Any other context does
     * nothing.
     */
    @Override
    public void onBackPressed() {
        if (config.getListener() != null && config.getListener().onBackPressed()) {
            return;
        }

        if (view.getContext() instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) view.getContext();
            if (activity.getSupportFragmentManager().getBackStackEntryCount() == 0) {
                activity.finish();
                // Zero for both resources turns off the exit animation.
                activity.overridePendingTransition(0, 0);
            } else {
                activity.getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onPanelOpened() {
        if (config.getListener() != null) {
            config.getListener().onPanelOpened();
        }
    }


}
