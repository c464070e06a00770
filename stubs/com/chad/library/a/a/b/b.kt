package com.chad.library.a.a.b

import android.animation.Animator
import android.view.View

/**
 * Stand-in for the item-animation interface of the adapter library (not served under this
 * package): the animators to run on an item view.
 */
interface b {
    fun a(view: View): Array<Animator>
}
