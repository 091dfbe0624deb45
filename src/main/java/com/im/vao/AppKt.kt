@file:JvmName("AppKt")

package com.im.vao

/**
 * The JvmName annotation lets Java read this as AppKt.DEFAULT_USER_PASSWORD.
 */
const val DEFAULT_USER_PASSWORD = "quickblox"
