/*
 * Feeds a RecyclerView with a mixed list in which each entry shows either an embedded YouTube
 * player or a custom banner ad. getItemViewType picks the row kind by whether the entry carries
 * videoData. onCreateViewHolder inflates the matching layout, and for video rows it ties the
 * player view to the activity lifecycle. onBindViewHolder then passes the entry's video or banner
 * data to its holder. Both kinds of holder share one interactor for reporting taps.
 */
package com.im.vao.watch_earn

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.im.vao.R
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

class YoutubePlayerAdapter(private val videoList: List<PlayerListData>, private val activity: FragmentActivity,
    private val consumerInteractor: iConsumerInteractor
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == PlayerListViewType.YOUTUBE_VIDEO.ordinal) {
            val itemView = LayoutInflater.from(viewGroup.context).inflate(R.layout.row_youtube_player, viewGroup, false)
            val youTubePlayerView = itemView.findViewById<YouTubePlayerView>(R.id.youtube_player_view)
            // Registering the player view as a lifecycle observer lets it respond to the
            // activity's lifecycle events.
            activity.lifecycle.addObserver(youTubePlayerView)
            YoutubePlayerViewHolder(itemView, consumerInteractor, activity)
        }else{
            val itemView = LayoutInflater.from(viewGroup.context).inflate(R.layout.row_custom_banner_ads, viewGroup, false)
            CustomBannerViewHolder(itemView, consumerInteractor)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // An entry without videoData goes to the banner branch, so an entry with neither field set
        // fails at bannerData!! during binding.
        return if (videoList[position].videoData!=null) PlayerListViewType.YOUTUBE_VIDEO.ordinal else PlayerListViewType.CUSTOM_BANNER_ADS.ordinal
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is CustomBannerViewHolder){
            val customBanner = videoList[position].bannerData!!
            viewHolder.bind(customBanner, activity)
        }else{
            val youtubeVideoData = videoList[position].videoData!!
            (viewHolder as YoutubePlayerViewHolder).bind(youtubeVideoData)
        }
    }

    override fun getItemCount(): Int {
        return videoList.size
    }

}
