package com.im.vao.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.im.vao.R
import com.im.vao.utils.SharedPrefsHelper
import org.json.JSONArray
import org.json.JSONObject

class InAppActivity : BaseActivity(), View.OnClickListener {
    private lateinit var mFirstVaoTv: TextView
    private lateinit var mSecondVaoTv: TextView
    private lateinit var mThirdVaoTv: TextView
    private lateinit var mFourthVaoTv: TextView
    private lateinit var mSixthVaoTv: TextView
    private lateinit var mFirstVaoLL: LinearLayout
    private lateinit var mSecondVaoLL: LinearLayout
    private lateinit var mThirdVaoLL: LinearLayout
    private lateinit var mFourthVaoLL: LinearLayout
    private lateinit var mFifthVaoLL: LinearLayout
    private lateinit var mSixthVaoLL: LinearLayout

    override fun onClick(view: View?) {
        // view!! throws on a null view. Ids other than the five registered pack layouts fall
        // through with no action.
        when (view!!.id) {
            R.id.firstVaoLL -> {
                val `object` = amountArrray[0] as JSONObject
                inAppPaymentInit(`object`.get("coinId").toString())
            }
            R.id.secondVaoLL -> {
                val `object` = amountArrray[1] as JSONObject
                inAppPaymentInit(`object`.get("coinId").toString())
            }
            R.id.thirdVaoLL -> {
                val `object` = amountArrray[2] as JSONObject
                inAppPaymentInit(`object`.get("coinId").toString())
            }
            R.id.fourthVaoLL -> {
                val `object` = amountArrray[3] as JSONObject
                inAppPaymentInit(`object`.get("coinId").toString())
            }
            // sixthVaoLL maps to pack index 4, the same entry whose price getAmountJson shows in
            // mSixthVaoTv.
            R.id.sixthVaoLL -> {
                val `object` = amountArrray[4] as JSONObject
                inAppPaymentInit(`object`.get("coinId").toString())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inapp)

        // initUI must run first, because getAmountJson writes to the lateinit text views and would
        // throw if they were unassigned.
        initUI()
        getAmountJson()

        // This runs after getAmountJson, so skuList already holds every coinId when
        // inAppPaymentInit is called.
        if (SessionConst.INAPP_NEW_LIB_ENABLED){
            inAppPaymentInit()
        }

    }

    // Loads the coin packs, registers their ids as SKUs and shows their prices
    private fun getAmountJson() {
        // A stored AMOUNT_JSON value wins, and the bundled amount_json string is used when nothing
        // is stored.
        val jsonmJsonObject = JSONObject(SharedPrefsHelper.get("AMOUNT_JSON", getString(R.string.amount_json)))
        amountArrray = jsonmJsonObject.get("data") as JSONArray
        for (i in 0 until amountArrray.length()) {
            val `object` = amountArrray.getJSONObject(i)
            // toString() accepts a coinId stored as a number or a string. A pack without coinId
            // throws JSONException.
            skuList.add(`object`.get("coinId").toString())
        }
        // This needs at least five entries in "data", because a missing index makes get() throw
        // JSONException. A CoinPrice of 10 shows as the rupee_symbol string followed by "10".
        mFirstVaoTv.text = getString(R.string.rupee_symbol) + (amountArrray.get(0) as JSONObject).get("CoinPrice")
        mSecondVaoTv.text = getString(R.string.rupee_symbol) + (amountArrray.get(1) as JSONObject).get("CoinPrice")
        mThirdVaoTv.text = getString(R.string.rupee_symbol) + (amountArrray.get(2) as JSONObject).get("CoinPrice")
        mFourthVaoTv.text = getString(R.string.rupee_symbol) + (amountArrray.get(3) as JSONObject).get("CoinPrice")
        mSixthVaoTv.text = getString(R.string.rupee_symbol) + (amountArrray.get(4) as JSONObject).get("CoinPrice")
    }


    override fun onResume() {
        super.onResume()
        setUpBannerFbAds()
    }

    private fun initUI() {
        mFirstVaoTv = findViewById(R.id.firstVaoTv)
        mSecondVaoTv = findViewById(R.id.secondVaoTv)
        mThirdVaoTv = findViewById(R.id.thirdVaoTv)
        mFourthVaoTv = findViewById(R.id.fourthVaoTv)
        mSixthVaoTv = findViewById(R.id.sixthVaoTv)
        mFirstVaoLL = findViewById(R.id.firstVaoLL)
        mSecondVaoLL = findViewById(R.id.secondVaoLL)
        mThirdVaoLL = findViewById(R.id.thirdVaoLL)
        mFourthVaoLL = findViewById(R.id.fourthVaoLL)
        mSixthVaoLL = findViewById(R.id.sixthVaoLL)

        mFirstVaoLL.setOnClickListener(this)
        mSecondVaoLL.setOnClickListener(this)
        mThirdVaoLL.setOnClickListener(this)
        mFourthVaoLL.setOnClickListener(this)
        mSixthVaoLL.setOnClickListener(this)

        val tvName = findViewById<TextView>(R.id.tvName)
        tvName.text = resources.getString(R.string.purchase_vao)

        val ivBack = findViewById<ImageView>(R.id.ivBack)
        ivBack.setOnClickListener { finish() }
    }


    companion object {
        fun start(context: Context) {
            val intent = Intent(context, InAppActivity::class.java)
            context.startActivity(intent)
        }
    }
}
