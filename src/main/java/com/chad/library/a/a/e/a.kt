/*
 * Inflates a layout with this group's context and layout params, without adding the view to the
 * group.
 */
package com.chad.library.a.a.e

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

fun ViewGroup.getItemView(@LayoutRes layoutResId: Int): View = LayoutInflater.from(this.context).inflate(layoutResId, this, false)
