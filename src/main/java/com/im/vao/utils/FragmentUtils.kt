package com.im.vao.utils

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Puts the fragment into the container, replacing whatever was there, under the given tag.
 */
fun addFragment(fragmentManager: FragmentManager, @IdRes containerId: Int, fragment: Fragment, tag: String) {
    fragmentManager.beginTransaction()
        .replace(containerId, fragment, tag)
        .commitAllowingStateLoss()
}
