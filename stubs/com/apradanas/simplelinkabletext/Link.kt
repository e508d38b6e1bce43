// Replacement for SimpleLinkableText's Link (com.apradanas.simplelinkabletext), written from the app's calls: a pattern and how its matches look.
package com.apradanas.simplelinkabletext

import java.util.regex.Pattern

class Link(val pattern: Pattern) {
    enum class TextStyle { BOLD }

    interface OnClickListener {
        fun onClick(clickedText: String)
    }

    var underline = true; private set
    var color: Int? = null; private set
    var style: TextStyle? = null; private set
    var listener: OnClickListener? = null; private set

    fun setUnderlined(underlined: Boolean) = apply { underline = underlined }
    fun setTextColor(textColor: Int) = apply { color = textColor }
    fun setTextStyle(textStyle: TextStyle) = apply { style = textStyle }
    fun setClickListener(clickListener: OnClickListener) = apply { listener = clickListener }
}
