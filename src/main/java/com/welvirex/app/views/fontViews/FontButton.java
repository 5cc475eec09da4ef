/*
 * A button that applies a custom font through FontUtils in every constructor and sets its text
 * colour from its enabled state.
 */
package com.welvirex.app.views.fontViews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.welvirex.app.R;
import com.welvirex.app.utils.FontUtils;

public class FontButton extends AppCompatButton {
    public FontButton(Context context) {
        super(context);
        // This constructor has no layout attributes, so it passes null to FontUtils.
        FontUtils.applyCustomFont(context, null, this);
    }

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontUtils.applyCustomFont(context, attrs, this);
    }

    public FontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontUtils.applyCustomFont(context, attrs, this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabled text is white and disabled text uses the gray2 colour resource, so each call
        // replaces any text colour set earlier.
        if (enabled) {
            setTextColor(Color.WHITE);
        } else {
            setTextColor(ContextCompat.getColor(getContext(), R.color.gray2));
        }
    }
}
