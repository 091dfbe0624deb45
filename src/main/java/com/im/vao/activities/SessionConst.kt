package com.im.vao.activities

import com.im.vao.home_banner_corosal.CustomBannerAdsData

object SessionConst {
    var DISCLAIMER_TEXT = "Please read carefully"
    var QB_APP_ID = "YOUR_QB_APP_ID"
    var QB_AUTH_KEY = "YOUR_QB_AUTH_KEY"
    var QB_AUTH_SECRET = "YOUR_QB_AUTH_SECRET"
    var QB_ACCOUNT_KEY = "YOUR_QB_ACCOUNT_KEY"
    var QB_PUBLIC_CHAT_ID = "6069b146a28f9a64f19bd72b"
    var INAPP_NEW_LIB_ENABLED = true
    var IS_FRIENDS_SERVICE_OUTER_BLOCK = true
    /**
     * Typed as read-only List, so changes replace the whole list.
     */
    var corosalAdsList: List<CustomBannerAdsData> = ArrayList()
    var watchList: List<String> = ArrayList()
    var isWatchToEarnEnabled: Boolean = true
    var firstCtaUrl = ""
    var isReadContactEnabled = true
    /**
     * Fixed reference to a mutable list; entries are added in place.
     */
    val reportedUsersList = ArrayList<String>()
}
