package com.im.vao.activities

/**
 * Private to this file; the unit is not given here.
 */
private const val MAX_VIDEO_START_BITRATE = 2000
