/*
 * Wraps a view in a SlidrPanel in its place: the view leaves its parent and goes inside the panel,
 * and the panel takes index 0 in that parent with the view's old layout params; slide events go to
 * a SwipeCallback.
 */
package app.slidr;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.slidr.config.SlidrConfig;
import app.slidr.config.SlidrInterface;
import app.slidr.panel.SlidrPanel;

public final class Slidr {

    @NonNull
    public static SlidrInterface attach(@NonNull View child, @NonNull SlidrConfig config) {
        ViewGroup parent = (ViewGroup) child.getParent();
        ViewGroup.LayoutParams params = child.getLayoutParams();
        parent.removeView(child);

        SlidrPanel slidrPanel = new SlidrPanel(child.getContext(), child, config);

        slidrPanel.setId(SlidrIds.panelId);
        child.setId(SlidrIds.viewId);

        slidrPanel.addView(child);
        parent.addView(slidrPanel,0,params);

        slidrPanel.setOnPanelSlideListener(new SwipeCallback(child, config));
        return slidrPanel.getDefaultInterface();
    }
}
