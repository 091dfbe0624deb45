/*
 * Wraps one YouTube video id and is Serializable, so it fits into a Bundle.
 */
package com.im.vao.watch_earn

import java.io.Serializable

data class YoutubeVideoData(val videoId:String): Serializable
