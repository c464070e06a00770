/*
 * Builds one 300 ms linear fade that animates a view's alpha from the start value given to the
 * constructor, 0 by default, up to fully opaque.
 */
package com.chad.library.a.a.b

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator

class a @JvmOverloads constructor(private val a: Float = 0f) : b {

    override fun a(view: View): Array<Animator> {
        val alphaAnim = ObjectAnimator.ofFloat(view, "alpha", a, 1f)
        alphaAnim.duration = 300
        alphaAnim.interpolator = LinearInterpolator()
        return arrayOf(alphaAnim)
    }


}
