/*
 * Kinds of rows the watch list can show.
 */
package com.im.vao.watch_earn

enum class PlayerListViewType {
    YOUTUBE_VIDEO,
    CUSTOM_BANNER_ADS
}
