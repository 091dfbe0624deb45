package com.im.vao.fragments

/**
 * Internal and top-level, so every file in this module sees this TAG.
 */
internal val TAG = BaseConversationFragment::class.java.simpleName

private const val MIC_ENABLED = "is_microphone_enabled"
