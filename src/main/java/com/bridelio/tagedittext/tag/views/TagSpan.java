/*
 * Image span that shows the given drawable inside text and keeps a source string, passing both
 * unchanged to ImageSpan.
 */
package com.bridelio.tagedittext.tag.views;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class TagSpan extends ImageSpan
{
    public TagSpan(Drawable drawable, String source)
    {
        super(drawable, source);
    }
}
