/*
 * The callback that banner rows use to report which banner was tapped.
 */
package com.im.vao.home_banner_corosal

interface iCorousalInteractor {
    fun onFlashBannerSelected(bannerAdsData: CustomBannerAdsData)
}
