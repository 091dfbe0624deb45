/*
 * Supplies a ViewPager with tour pages: each page inflates one layout and fills its image and
 * title from the two arrays at the same position. The inflated view is itself the key object the
 * pager tracks, so instantiateItem, isViewFromObject and destroyItem all rely on that same view.
 */
package com.im.vao.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.im.vao.R

/**
 * One page per image; images[i] is shown with the string titles[i].
 */
class TourImagesPagerAdapter(
    private val context: Context,
    private val images: IntArray,
    private val titles: IntArray
) : PagerAdapter() {

    /**
     * The count follows images alone, so titles needs at least as many entries as images, or
     * instantiateItem throws at the first missing position.
     */
    override fun getCount(): Int {
        return images.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(R.layout.item_tour_page, container, false)
        view.findViewById<ImageView>(R.id.tourImageIv).setImageResource(images[position])
        view.findViewById<TextView>(R.id.tourTitleTv).text = context.getString(titles[position])
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
