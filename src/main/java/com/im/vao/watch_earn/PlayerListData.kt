/*
 * Watch list row carrying an optional banner ad and an optional video.
 */
package com.im.vao.watch_earn

import com.im.vao.home_banner_corosal.CustomBannerAdsData

import java.io.Serializable

data class PlayerListData(
    val bannerData : CustomBannerAdsData? = null,
    val videoData: YoutubeVideoData? = null
):Serializable
