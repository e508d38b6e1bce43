/*
 * Bitmap drawable that sets its bounds to the bitmap's own size when it is built, so it can be
 * drawn or used in an ImageSpan without sizing it again.
 */
package com.bridelio.tagedittext.tag.views;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class TagBitmap extends BitmapDrawable
{
    public TagBitmap(Resources res, Bitmap bitmap)
    {
        super(res, bitmap);
        setBounds(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
    }
}
