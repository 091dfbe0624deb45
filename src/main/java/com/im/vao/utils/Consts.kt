package com.im.vao.utils

import android.Manifest

// Runtime permissions a call needs.
val PERMISSIONS: Array<String> = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
