package com.im.vao.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.ImageView
import com.bumptech.glide.Glide

private const val YOUTUBE_ID = "([A-Za-z0-9_-]{11})"
private const val YOUTUBE_HOST = "(?:https?://)?(?:www\\.|m\\.)?"

/**
 * Accepted forms: youtube.com/watch?v=ID (other query parameters allowed), youtu.be/ID,
 * youtube.com/embed/ID, youtube.com/shorts/ID, each with or without www./m., or a bare id.
 */
private val YOUTUBE_PATTERNS = listOf(
    Regex("^${YOUTUBE_HOST}youtube\\.com/watch\\?(?:[^#]*&)?v=$YOUTUBE_ID(?:[&#].*)?$"),
    Regex("^${YOUTUBE_HOST}youtu\\.be/$YOUTUBE_ID(?:[?&#].*)?$"),
    Regex("^${YOUTUBE_HOST}youtube\\.com/(?:embed|shorts)/$YOUTUBE_ID(?:[/?&#].*)?$"),
    Regex("^$YOUTUBE_ID$")
)

fun openUrl(context: Context, url: String) {
    context.openUrl(url)
}

// JvmName keeps this apart from openUrl(Context, String) above, which has the same JVM signature.
@JvmName("openUrlFromContext")
fun Context.openUrl(url: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    if (this !is Activity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Log.e("openUrl", "No app can open $url", e)
    }
}

/**
 * The 11-character YouTube video id in this link, or "" when it is not a YouTube video link.
 */
fun String.extractVideoId(): String {
    val input = trim()
    for (pattern in YOUTUBE_PATTERNS) {
        val match = pattern.find(input)
        if (match != null) {
            return match.groupValues[1]
        }
    }
    return ""
}

fun ImageView.loadImage(url: String?) {
    Glide.with(this).load(url).into(this)
}
