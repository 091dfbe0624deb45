/*
 * Holds one carousel banner row. bind writes the banner's title and subtitle into the row and
 * hands taps on the whole row to the interactor.
 */
package com.im.vao.home_banner_corosal

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.im.vao.R

class CorousalBannerViewHolder(private val view: View, private val consumerInteractor: iCorousalInteractor) : RecyclerView.ViewHolder(view) {
    fun bind(bannerData: CustomBannerAdsData) {
        // If a text view is missing, setting its text is skipped instead of throwing.
        view.findViewById<TextView>(R.id.titleTv)?.text = bannerData.title
        view.setOnClickListener {
            consumerInteractor.onFlashBannerSelected(bannerData)
        }
        view.findViewById<TextView>(R.id.subTitleTv)?.text = bannerData.subtitle
    }
}
