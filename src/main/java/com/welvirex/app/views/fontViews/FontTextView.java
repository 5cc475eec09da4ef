/*
 * A text view that applies a custom font through FontUtils when it is built and can switch to a
 * named font later.
 */
package com.welvirex.app.views.fontViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.welvirex.app.utils.FontUtils;

public class FontTextView extends AppCompatTextView {
    public FontTextView(Context context) {
        super(context);
        FontUtils.applyCustomFont(context, null, this);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontUtils.applyCustomFont(context, attrs, this);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontUtils.applyCustomFont(context, attrs, this);
    }

    /**
     * Changes the font after construction by passing the name to FontUtils.applyCustomFontName
     * with the view's own context.
     */
    public void setFontName(String fontName) {
        FontUtils.applyCustomFontName(getContext(), fontName, this);
    }

}
