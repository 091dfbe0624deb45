/*
 * Builds the watch and earn screen from SessionConst lists: a text box for playing a typed video
 * link, a horizontal flash-ads carousel that scrolls by itself, and a vertical list of videos with
 * banner ads mixed in. Taps on list rows come back through iConsumerInteractor and taps on
 * carousel items through iCorousalInteractor. Each handler logs an analytics event, then opens the
 * player or the banner's link.
 */
package com.im.vao.watch_earn

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.im.vao.R
import com.im.vao.activities.BaseActivity
import com.im.vao.activities.SessionConst
import com.im.vao.home_banner_corosal.CustomBannerAdsData
import com.im.vao.home_banner_corosal.FlashAdsAdapter
import com.im.vao.home_banner_corosal.WebviewActivity
import com.im.vao.home_banner_corosal.iCorousalInteractor
import com.im.vao.utils.Utility
import com.im.vao.utils.extractVideoId
import com.im.vao.utils.longToast
import com.im.vao.utils.openUrl

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WatchListActivity : BaseActivity(), iConsumerInteractor, iCorousalInteractor {

    /**
     * Next carousel index to scroll to; the auto-scroll loop advances it and wraps it to zero once
     * it reaches the ads list size.
     */
    var pos =0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watch_list_home)
        initUi()
        Utility.logAnalyticEvent("WatchListActivity")
    }

    override fun onResume() {
        super.onResume()
        setUpBanner90FbAds()
    }

    private fun initUi() {
        findViewById<LinearLayout>(R.id.customPlayLL).visibility = View.VISIBLE
        findViewById<TextView>(R.id.customPlayTv).setOnClickListener { _ ->
            val videoId = findViewById<EditText>(R.id.customVideoEt).text.toString().trim().extractVideoId()
            if (videoId.isBlank()) {
                longToast("Please enter correct video url to play your video")
                return@setOnClickListener
            }
            // A typed video skips onVideoSelected, so no VIDEO_SELECTED event is logged for it.
            YoutubePlayerActivity.start(this, YoutubeVideoData(videoId))
        }
        initCorousal()
        setupWatchList()
        findViewById<ImageView>(R.id.toolbar_back)?.setOnClickListener { finish() }
    }

    private fun initCorousal() {
        val adsList = SessionConst.corosalAdsList
        findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.toolbar_title)?.text = "Watch & Earn"
        // With no ads, the carousel is hidden and neither the adapter nor the auto-scroll loop is
        // set up.
        if (adsList.isEmpty()) {
            findViewById<RecyclerView>(R.id.flashAdsRv).visibility = View.GONE
            return
        }
        findViewById<RecyclerView>(R.id.flashAdsRv).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.flashAdsRv).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        val adapter = FlashAdsAdapter(
            adsList = adsList,
            callback = this
        )
        findViewById<RecyclerView>(R.id.flashAdsRv).adapter = adapter

        if(SessionConst.corosalAdsList.isEmpty()){
            return
        }

        // Auto-scroll the flash ads carousel every 4 seconds, wrapping around at the end
        lifecycleScope.launch {
            // The loop runs in lifecycleScope, so it stops when the activity is destroyed. The
            // list size is read again on each pass, so with three ads pos goes 0, 1, 2, 0.
            while (true){
                if(pos>= SessionConst.corosalAdsList.size){
                    pos=0
                }
                findViewById<RecyclerView>(R.id.flashAdsRv)?.smoothScrollToPosition(pos)
                pos++
                delay(4000)
            }
        }
    }

    override fun onVideoSelected(videoData: YoutubeVideoData) {
        val eventInfo = Bundle()
        eventInfo.putString("VIDEO_ID", videoData.videoId)
        Utility.logAnalyticEvent("VIDEO_SELECTED", eventInfo)
        YoutubePlayerActivity.start(this, videoData)
    }

    /**
     * The event name includes the banner title, so each banner logs under its own name. A null or
     * blank link stops here after logging; otherwise isInAppOpen picks WebviewActivity over
     * opening the link outside the app.
     */
    override fun onBannerSelected(bannerAdsData: CustomBannerAdsData) {
        val eventInfo = Bundle()
        eventInfo.putString("redirectUrl", bannerAdsData.redirectUrl)
        eventInfo.putString("isInAppOpen", bannerAdsData.isInAppOpen.toString())
        Utility.logAnalyticEvent("CUSTOMER_BANNER_ADS_SELECTED_" + bannerAdsData.title, eventInfo)
        val link = bannerAdsData.redirectUrl
        if (link.isNullOrBlank()) return

        if (bannerAdsData.isInAppOpen) WebviewActivity.start(this, link)
        else openUrl(link)
    }

    /**
     * Same handling as onBannerSelected, but for carousel taps, logged under a different event
     * prefix.
     */
    override fun onFlashBannerSelected(bannerAdsData: CustomBannerAdsData) {
        val eventInfo = Bundle()
        eventInfo.putString("redirectUrl", bannerAdsData.redirectUrl)
        eventInfo.putString("isInAppOpen", bannerAdsData.isInAppOpen.toString())
        Utility.logAnalyticEvent("CUSTOMER_FLASH_ITEM_SELECTED_" + bannerAdsData.title, eventInfo)
        val link = bannerAdsData.redirectUrl
        if (link.isNullOrBlank()) return

        if (bannerAdsData.isInAppOpen) WebviewActivity.start(this, link)
        else openUrl(link)
    }

    /**
     * A banner is added whenever the row count reaches a multiple of three, cycling through the
     * ads. Ads count toward that size, so only the first ad follows three videos and later ones
     * follow two. For example, seven ids and two ads give v v v A0 v v A1 v v A0. With no ads the
     * list holds only videos.
     */
    private fun setupWatchList() {
        val playerList = ArrayList<PlayerListData>()
        var adsPos = 0
        val adsList = SessionConst.corosalAdsList
        SessionConst.watchList.forEach {
            playerList.add(PlayerListData(videoData = YoutubeVideoData(it)))
            if (playerList.size % 3 == 0) {
                if (adsList.isNotEmpty()) {
                    if (adsPos >= adsList.size) {
                        adsPos = 0
                    }
                    playerList.add(PlayerListData(bannerData = adsList[adsPos]))
                    adsPos++
                }
            }
        }
        findViewById<RecyclerView>(R.id.youtubeRv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.youtubeRv).adapter = YoutubePlayerAdapter(playerList, this, this)
    }

    companion object {
        /**
         * No extras are passed; the screen builds everything from SessionConst.
         */
        fun start(context: Context) {
            val starter = Intent(context, WatchListActivity::class.java)
            context.startActivity(starter)
        }
    }
}
