/*
 * Gradient drawable that is set to a rectangle when it is built; colors, corners and stroke stay
 * at the GradientDrawable defaults until a caller sets them.
 */
package com.bridelio.tagedittext.tag.views;

import android.graphics.drawable.GradientDrawable;

public class TagBackground extends GradientDrawable
{
    public TagBackground()
    {
        super();
        init();
    }

    private void init()
    {
        setShape(GradientDrawable.RECTANGLE);
    }
}
