/*
 * Shared string constants: the referral flag key and the app's share, store and contact links,
 * where SHARE_URL equals APP_URL.
 */
package com.im.vao.utils

object AppContants {
    const val IS_REFFERAL = "IS_REFFERAL"
    const val APP_URL = "https://play.google.com/store/apps/details?id=com.im.vao"
    const val SHARE_URL = APP_URL
    const val MORE_APP_URL = "https://play.google.com/store/apps"
    const val MESSAGE_ME_APP_URL = "mailto:YOUR_SUPPORT_EMAIL"
    const val DYNAMIC_LINK_DOMAIN = "https://YOUR_DYNAMIC_LINK_DOMAIN"
}
