@file:JvmName("CallActivityKt")

package com.im.vao.activities

/**
 * Both constants are private to this file and cannot be used outside it.
 */
private const val REQUEST_PERMISSION_SETTING = 545

private const val INCOME_CALL_FRAGMENT = "income_call_fragment"
