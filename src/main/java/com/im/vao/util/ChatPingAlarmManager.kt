/*
 * Declares a file-private constant holding a ping action string.
 */
package com.im.vao.util

private const val PING_ALARM_ACTION = "com.quickblox.chat.ping.ACTION"
