/*
 * Row holder that shows one video in an embedded YouTube player and passes taps on an overlay
 * frame to the interactor. The player is handed over asynchronously in onReady, so the id from the
 * latest bind is stored in currentVideoId. Either bind cues that id if the player is already
 * ready, or onReady cues it if bind ran first. Cueing loads the video at 0 seconds without
 * starting playback.
 */
package com.im.vao.watch_earn

import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.im.vao.R
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

class YoutubePlayerViewHolder(private val view: View, private val consumerInteractor: iConsumerInteractor,
    private val activity: FragmentActivity
) : RecyclerView.ViewHolder(view) {

    private var initialisedPlayer: YouTubePlayer? = null
    private var currentVideoId: String = ""

    init {
        val youTubePlayerView = view.findViewById<YouTubePlayerView>(R.id.youtube_player_view)
        youTubePlayerView.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                initialisedPlayer = youTubePlayer
                initialisedPlayer?.cueVideo(currentVideoId, 0F)
            }

            override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {
                super.onError(youTubePlayer, error)
                Log.e("<><>", "youtube list error "+error.name)
            }
        })
    }

    fun bind(videoData: YoutubeVideoData) {
        currentVideoId = videoData.videoId
        initialisedPlayer?.cueVideo(currentVideoId, 0F)
        val clickCapture = view.findViewById<FrameLayout>(R.id.clickCaptureFl)
        // The listener is replaced on every bind, so a recycled row reports the video it currently
        // shows.
        clickCapture.setOnClickListener {
            consumerInteractor.onVideoSelected(videoData)
        }
    }
}
