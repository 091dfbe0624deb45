/*
 * Shows a fixed list of banners in a RecyclerView. Each row is inflated from the carousel row
 * layout, wrapped in a CorousalBannerViewHolder that shares one callback, and bound to the banner
 * at its position.
 */
package com.im.vao.home_banner_corosal

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.im.vao.R

class FlashAdsAdapter(private val adsList: List<CustomBannerAdsData>, private var callback: iCorousalInteractor) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_corousal_banner_layout, parent, false)
        return CorousalBannerViewHolder(view, callback)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val banner = adsList[position]
        (holder as CorousalBannerViewHolder).bind(banner)
    }

    override fun getItemCount(): Int {
        return adsList.size
    }
}
