/*
 * A LinearLayout that takes its id, layout parameters and orientation in the constructor and
 * applies them at once.
 */
package com.welrilor.officeshortcuts.welrilor;

import android.content.Context;
import android.widget.LinearLayout;

public class GLinearLayout extends LinearLayout {
    private final LinearLayout.LayoutParams layoutParams;
    private final int orientation;
    private final int id;

    public GLinearLayout(Context context, LayoutParams layoutParams, int orientation, int id) {
        super(context);

        this.layoutParams = layoutParams;
        this.orientation = orientation;
        this.id = id;

        // This runs after the fields are assigned, because setConfiguration reads them.
        setConfiguration();
    }

    private void setConfiguration() {
        setId(id);
        setLayoutParams(layoutParams);
        setOrientation(orientation);
    }
}
