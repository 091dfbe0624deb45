/*
 * Runs the intro tour: a ViewPager shows three tutorial images with matching titles, and a
 * RadioGroup of generated buttons marks the current page. The login text appears only on the last
 * page. Tapping it opens ChooseLoginActivity and closes the tour, but only when the network flag
 * is true. That flag is fed by a NetworkConnectionChecker that this activity registers with in
 * onCreate.
 */
package com.im.vao.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.im.vao.R
import com.im.vao.adapters.TourImagesPagerAdapter
import com.im.vao.util.NetworkConnectionChecker
import com.im.vao.utils.longToast
import com.im.vao.utils.Utility

import java.util.ArrayList

class TourActivity : BaseActivity(), View.OnClickListener, NetworkConnectionChecker.OnConnectivityChangedListener {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, TourActivity::class.java))
        }
    }

    var RC_SIGN_IN = 123

    /**
     * Starts false and changes only through connectivityChanged, so until the checker reports a
     * connection, tapping the login text shows a toast instead of navigating.
     */
    private var isNetAvailable: Boolean = false

    private lateinit var viewPager: ViewPager
    private lateinit var activityLoginTv: TextView
    private lateinit var activityLoginIndicatorRg: RadioGroup

    /**
     * Paired by index with mTitles and passed to the pager adapter. Its size also sets how many
     * indicator buttons are made and which position counts as the last page.
     */
    private val mImages = intArrayOf(R.drawable.video_tutorial,
            R.drawable.audio_tutorial,
            R.drawable.screenshare_tutorial)

    private val mTitles = intArrayOf(R.string.tour_title_1, R.string.tour_title_2, R.string.tour_title_3)

    /**
     * Collects each indicator button made in setUpIntroImages.
     */
    private val mListOfView = ArrayList<RadioButton>()

    override fun connectivityChanged(availableNow: Boolean) {
        isNetAvailable = availableNow
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.activity_login_tv -> {
                // Returning here keeps the user on the tour; nothing is started or finished.
                if (!isNetAvailable) {
                    longToast(R.string.no_internet_connection)
                    return
                }

                ChooseLoginActivity.start(this)
                // Finishing removes the tour from the back stack, so pressing back from the login
                // choice does not return to it.
                finish()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tour)

        viewPager = findViewById(R.id.activity_login_image_viewpager)
        activityLoginTv = findViewById(R.id.activity_login_tv)
        activityLoginIndicatorRg = findViewById(R.id.activity_login_indicator_rg)
        activityLoginTv.setOnClickListener(this)

        // Must run after the findViewById calls above, because it uses viewPager and
        // activityLoginIndicatorRg right away.
        setUpIntroImages()

        NetworkConnectionChecker(application)
                .registerListener(this)

        Utility.logAnalyticEvent("TOUR_ACT_LAUNCHED", null)
    }

    private fun setUpIntroImages() {
        val adapter = TourImagesPagerAdapter(this, mImages, mTitles)
        viewPager.visibility = View.VISIBLE
        viewPager.adapter = adapter
        viewPager.currentItem = 0

        for (i in mImages.indices) {
            val radio = RadioButton(this)
            // Each button's id equals its page index, which lets check(position) select the
            // matching button; for example, moving to page 2 checks the button with id 2.
            radio.id = i
            radio.setButtonDrawable(R.drawable.selector_intro_scrren_pager_indicator)
            radio.setPadding(4, 4, 4, 4)
            mListOfView.add(radio)
            activityLoginIndicatorRg.addView(radio)
            // Only the button for page 0 starts checked, matching currentItem = 0.
            radio.isChecked = i == 0
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                when (position) {
                    // With three images, only position 2 shows the login text. INVISIBLE on the
                    // other pages keeps its layout space, so the pager does not shift.
                    mImages.size - 1 -> {
                        activityLoginTv.visibility = View.VISIBLE
                    }
                    else -> activityLoginTv.visibility = View.INVISIBLE
                }
                updatePagerIndicator(position)
            }

            private fun updatePagerIndicator(position: Int) {
                activityLoginIndicatorRg.check(position)
            }
        })
    }

}
