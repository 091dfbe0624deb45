package com.im.vao.fragments

/**
 * Internal and top-level, so every file in this module sees this TAG.
 */
internal val TAG = BaseConversationFragment::class.java.simpleName

private const val MIC_ENABLED = "is_microphone_enabled"

/**
 * Base of the call screen's conversation fragments; each gives its layout.
 */
abstract class BaseConversationFragment : BaseToolBarFragment()
