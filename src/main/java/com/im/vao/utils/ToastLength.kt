/*
 * Marker annotation, kept at runtime so reflection can read it.
 */
package com.im.vao.utils

@Retention(AnnotationRetention.RUNTIME)
annotation class ToastLength
