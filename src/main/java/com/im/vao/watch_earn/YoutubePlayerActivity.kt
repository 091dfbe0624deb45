/*
 * A screen plays one video, using a YoutubeVideoData passed as a serializable extra by start.
 * onCreate reads the extra back and closes the screen if it is missing. Otherwise onCreate ties
 * the player view to the activity lifecycle, then loads the video id once the player reports
 * ready. The back image only finishes the activity.
 */
package com.im.vao.watch_earn

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.im.vao.R
import com.im.vao.activities.BaseActivity
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

/**
 * Plays one video full width. The player view follows this activity's lifecycle, so it pauses and
 * is released with the screen.
 */
class YoutubePlayerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youtube_player)

        // The safe cast yields null both when the extra is absent and when it holds some other
        // type, so either case ends in finish.
        val videoData = intent.getSerializableExtra(EXTRA_VIDEO_DATA) as? YoutubeVideoData
        if (videoData == null) {
            finish()
            return
        }

        val youTubePlayerView = findViewById<YouTubePlayerView>(R.id.youtube_player_view)
        lifecycle.addObserver(youTubePlayerView)
        youTubePlayerView.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
            // The video id is loaded only here, because the player object exists only once the
            // view reports it ready.
            override fun onReady(youTubePlayer: YouTubePlayer) {
                // Starts playing from the beginning as soon as the player is ready.
                youTubePlayer.loadVideo(videoData.videoId, 0f)
            }
        })

        findViewById<ImageView>(R.id.img_back).setOnClickListener { finish() }
    }

    companion object {
        private const val EXTRA_VIDEO_DATA = "EXTRA_VIDEO_DATA"

        /**
         * Going through start keeps the extra under the same private key that onCreate reads. Data
         * put under any other key makes the screen close at once.
         */
        fun start(context: Context, videoData: YoutubeVideoData) {
            val starter = Intent(context, YoutubePlayerActivity::class.java)
            starter.putExtra(EXTRA_VIDEO_DATA, videoData)
            context.startActivity(starter)
        }
    }
}
