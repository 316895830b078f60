/*
 * A WebView that can pin its vertical scroll position: while lockedScrollY is anything but -1,
 * scrollTo and onScrollChanged force the vertical offset back to that value, and -1 leaves
 * scrolling free.
 */
package com.pelleren.www.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import listener.PersistentTouchListener

class PersistentWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs, 0) {

    // saved YScroll value.
    @JvmField
    var lockedScrollY: Int = -1

    init {
        isFocusable = true
        isFocusableInTouchMode = true
        requestFocus()
        setOnTouchListener(PersistentTouchListener())
    }

    final override fun scrollTo(x: Int, y: Int) {
        if (lockedScrollY != -1) super.scrollTo(x, lockedScrollY)
        else super.scrollTo(x, y)
    }

    final override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        // With lockedScrollY = 120, a scroll to t = 300 is snapped back to 120 rather than passed
        // to the superclass.
        if (lockedScrollY == -1 || t == lockedScrollY) super.onScrollChanged(l, t, oldl, oldt)
        else super.scrollTo(l, lockedScrollY)
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
