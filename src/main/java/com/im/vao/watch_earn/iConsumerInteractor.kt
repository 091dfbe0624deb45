/*
 * Callback that the list rows use to report which video or banner the user tapped.
 */
package com.im.vao.watch_earn

import com.im.vao.home_banner_corosal.CustomBannerAdsData

interface iConsumerInteractor {
    fun onVideoSelected(videoData: YoutubeVideoData)
    fun onBannerSelected(bannerAdsData: CustomBannerAdsData)
}
