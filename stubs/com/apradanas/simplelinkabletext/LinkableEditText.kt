// Replacement for SimpleLinkableText's LinkableEditText (com.apradanas.simplelinkabletext), written from the app's calls: styles the links' matches as they are typed.
package com.apradanas.simplelinkabletext

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class LinkableEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        android.widget.EditText(context, attrs) {
    private val links = ArrayList<Link>()

    private class LinkSpan(val link: Link, val matched: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            link.listener?.onClick(matched)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = link.underline
            link.color?.let { ds.color = it }
            if (link.style == Link.TextStyle.BOLD) ds.typeface = Typeface.create(ds.typeface, Typeface.BOLD)
        }
    }

    /** Styles every match of the links now and after each change of the text. */
    fun addLinks(links: List<Link>) {
        if (this.links.isEmpty()) addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) = applyLinks(s)
        })
        this.links.addAll(links)
        text?.let { applyLinks(it) }
    }

    private fun applyLinks(text: Editable) {
        text.getSpans(0, text.length, LinkSpan::class.java).forEach { text.removeSpan(it) }
        for (link in links) {
            val m = link.pattern.matcher(text)
            while (m.find()) text.setSpan(LinkSpan(link, m.group()), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) text?.let { t ->
            val offset = getOffsetForPosition(event.x, event.y)
            t.getSpans(offset, offset, LinkSpan::class.java).firstOrNull()?.onClick(this)
        }
        return super.onTouchEvent(event)
    }
}
