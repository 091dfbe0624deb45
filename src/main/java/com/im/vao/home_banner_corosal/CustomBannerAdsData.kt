/*
 * A serializable banner record. Only title is required, and every other field has a default.
 */
package com.im.vao.home_banner_corosal

import java.io.Serializable

data class CustomBannerAdsData(
        val title: String,
        val subtitle: String? = "",
        val imageUrl: String? = "",
        val redirectUrl: String? = "",
        val isInAppOpen: Boolean = true)
    :Serializable
