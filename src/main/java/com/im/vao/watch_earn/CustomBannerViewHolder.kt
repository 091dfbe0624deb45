/*
 * Binds one banner-ad row of the player list: it fills the title, subtitle and image from
 * CustomBannerAdsData and hands a tap anywhere on the row to the shared iConsumerInteractor.
 */
package com.im.vao.watch_earn

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.im.vao.R
import com.im.vao.home_banner_corosal.CustomBannerAdsData
import com.im.vao.utils.loadImage

class CustomBannerViewHolder(private val view: View,private val consumerInteractor: iConsumerInteractor) : RecyclerView.ViewHolder(view) {

    fun bind(
        bannerData : CustomBannerAdsData,
        activity: FragmentActivity,
    ) {
        view.findViewById<TextView>(R.id.titleTv).text = bannerData.title
        // The listener is replaced on each bind, so a recycled holder reports the banner it
        // currently shows.
        view.setOnClickListener {
            consumerInteractor.onBannerSelected(bannerData)
        }
        view.findViewById<TextView>(R.id.subtitleTv).text = bannerData.subtitle
        view.findViewById<ImageView>(R.id.adsImage).loadImage(bannerData.imageUrl)
    }
}
