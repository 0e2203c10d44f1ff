/*
 * Resource ids that Slidr assigns to the wrapped view and its panel.
 */
package app.slidr;

import com.pelvomex.officemessenger.R;

public final class SlidrIds {
    public static final int viewId;
    public static final int panelId;
    static {
        viewId = R.id.view_id;
        panelId = R.id.panel_id;
    }
}
