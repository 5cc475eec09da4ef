/*
 * An editable text field that calls FontUtils.applyCustomFont after each superclass constructor,
 * passing along the layout attributes when there are any.
 */
package com.welvirex.app.views.fontViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.welvirex.app.utils.FontUtils;

public class FontEditText extends AppCompatEditText {
    public FontEditText(Context context) {
        super(context);
        // This constructor has no attributes, so it passes null to FontUtils.
        FontUtils.applyCustomFont(context, null, this);
    }

    public FontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontUtils.applyCustomFont(context, attrs, this);
    }

    public FontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontUtils.applyCustomFont(context, attrs, this);
    }
}
