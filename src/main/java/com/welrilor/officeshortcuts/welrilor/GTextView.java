/*
 * A TextView set up entirely in its constructor: first a text appearance style, then an optional
 * colour, the layout parameters, an optional background and the text.
 */
package com.welrilor.officeshortcuts.welrilor;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GTextView extends TextView {
    private final Context context;
    private final int colorCode;
    private final LinearLayout.LayoutParams layoutParams;
    private final int backgroundResourceID;
    private final int textSizeResourceID;
    private final String text;

    public GTextView(Context context, int textSizeResourceID, int colorCode, LinearLayout.LayoutParams layoutParams, int backgroundResourceID, String text) {
        super(context);

        this.context = context;
        this.textSizeResourceID = textSizeResourceID;
        this.colorCode = colorCode;
        this.layoutParams = layoutParams;
        this.backgroundResourceID = backgroundResourceID;
        this.text = text;

        setConfiguration();
    }

    private void setConfiguration() {
        // The style is applied first so that a colour set below overrides the style's colour; this
        // two-argument form is deprecated on newer API levels.
        setTextAppearance(context, textSizeResourceID);

        // Zero means the style's colour is kept, so fully transparent black cannot be chosen this
        // way.
        if(colorCode != 0)
            setTextColor(colorCode);

        setLayoutParams(layoutParams);
        setGravity(Gravity.NO_GRAVITY);

        // Zero means no background resource is set.
        if(backgroundResourceID != 0)
            setBackgroundResource(backgroundResourceID);

        setText(text);
    }
}
