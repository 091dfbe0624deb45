/*
 * Timing and layout constants for video conversation. Only CAMERA_ENABLED is visible outside this
 * file.
 */
package com.im.vao.fragments

private const val UPDATING_USERS_DELAY = 2000L
private const val LOCAL_TRACK_INITIALIZE_DELAY = 800L
private const val FULL_SCREEN_CLICK_DELAY = 1000L
private const val RECYCLE_VIEW_PADDING = 2
const val CAMERA_ENABLED = "is_camera_enabled"
