/*
 * Sells coin packs through Google Play Billing. Pack data comes from a JSON string in shared
 * preferences, or the bundled amount_json resource when none is stored. The pack ids become the
 * SKU list and the pack prices fill the row labels. When the library flag is on, onCreate connects
 * the billing client, which then queries details for those SKUs into a map. A tapped row looks up
 * its pack's details there and launches the purchase flow, and onPurchasesUpdated credits each
 * completed purchase by the pack's VAO count and then consumes it.
 */
package com.im.vao.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.im.vao.R
import com.im.vao.utils.SharedPrefsHelper
import com.im.vao.utils.longToast
import org.json.JSONArray
import org.json.JSONObject

/**
 * The activity is itself the click listener for the pack rows and the listener for purchase
 * results from Play.
 */
class InAppActivity : BaseActivity(), View.OnClickListener, PurchasesUpdatedListener {
    // Filled by getAmountJson: the coin packs and their ids, which are the Play Store SKUs.
    private val skuList = ArrayList<String>()
    /**
     * Pack objects in display order, read from the "data" array. Row taps index into it and
     * creditPurchase searches it, so it is loaded in onCreate before either can run.
     */
    private var amountArray = JSONArray()
    /**
     * Null until the no-argument inAppPaymentInit runs, which happens only when the library flag
     * is on. While it is null, every purchase attempt shows purchase_unavailable.
     */
    private var billingClient: BillingClient? = null
    /**
     * Keyed by sku and filled asynchronously after the connection is set up, so a tap that comes
     * before the query returns finds nothing and shows purchase_unavailable.
     */
    private val skuDetailsById = HashMap<String, SkuDetails>()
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

    /**
     * Each row maps to a fixed position in amountArray: the first four rows use indices 0 to 3 and
     * the sixth row uses index 4. The pack's coinId goes to the one-argument inAppPaymentInit,
     * which starts the purchase.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.firstVaoLL -> {
                val pack = amountArray.getJSONObject(0)
                inAppPaymentInit(pack.get("coinId").toString())
            }
            R.id.secondVaoLL -> {
                val pack = amountArray.getJSONObject(1)
                inAppPaymentInit(pack.get("coinId").toString())
            }
            R.id.thirdVaoLL -> {
                val pack = amountArray.getJSONObject(2)
                inAppPaymentInit(pack.get("coinId").toString())
            }
            R.id.fourthVaoLL -> {
                val pack = amountArray.getJSONObject(3)
                inAppPaymentInit(pack.get("coinId").toString())
            }
            R.id.sixthVaoLL -> {
                val pack = amountArray.getJSONObject(4)
                inAppPaymentInit(pack.get("coinId").toString())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inapp)

        // initUI must run first, because getAmountJson writes into the lateinit text views and
        // would throw if they were not yet assigned.
        initUI()
        getAmountJson()

        // Without this flag no billing client is created, so every row tap ends in the
        // purchase_unavailable toast.
        if (SessionConst.INAPP_NEW_LIB_ENABLED){
            inAppPaymentInit()
        }

    }

    // Loads the coin packs, registers their ids as SKUs and shows their prices
    private fun getAmountJson() {
        // Whatever JSON is stored wins over the bundled default. It must be an object with a
        // "data" array, or the JSONObject constructor or getJSONArray throws.
        val amountJson = JSONObject(SharedPrefsHelper.get("AMOUNT_JSON", getString(R.string.amount_json)))
        amountArray = amountJson.getJSONArray("data")
        // A coinId that appears twice is added to skuList twice, but the details map still keeps
        // only one entry for it.
        for (i in 0 until amountArray.length()) {
            val pack = amountArray.getJSONObject(i)
            skuList.add(pack.get("coinId").toString())
        }
        // This needs at least five entries in "data", because a missing index makes getJSONObject()
        // throw JSONException. A CoinPrice of 10 shows as the rupee_symbol string followed by "10".
        mFirstVaoTv.text = getString(R.string.rupee_symbol) + amountArray.getJSONObject(0).get("CoinPrice")
        mSecondVaoTv.text = getString(R.string.rupee_symbol) + amountArray.getJSONObject(1).get("CoinPrice")
        mThirdVaoTv.text = getString(R.string.rupee_symbol) + amountArray.getJSONObject(2).get("CoinPrice")
        mFourthVaoTv.text = getString(R.string.rupee_symbol) + amountArray.getJSONObject(3).get("CoinPrice")
        mSixthVaoTv.text = getString(R.string.rupee_symbol) + amountArray.getJSONObject(4).get("CoinPrice")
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


    // Connects to Google Play and loads the details of every coin pack.
    private fun inAppPaymentInit() {
        // Pending purchases are accepted, but onPurchasesUpdated credits only those in the
        // PURCHASED state.
        val client = BillingClient.newBuilder(this)
            .setListener(this)
            .enablePendingPurchases()
            .build()
        billingClient = client
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Details are requested only after setup succeeds. On failure the map stays empty
                // and every tap shows the toast.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails(client)
                } else {
                    Log.w(TAG, "Billing setup failed: ${billingResult.debugMessage}")
                }
            }

            override fun onBillingServiceDisconnected() {
                // The details stay; a purchase needs the client to be ready again.
                Log.w(TAG, "Billing service disconnected")
            }
        })
    }

    /**
     * Every SKU is queried as a one-time in-app product. Each result replaces any earlier entry
     * with the same sku, and a failed or null result leaves the map as it was.
     */
    private fun querySkuDetails(client: BillingClient) {
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(BillingClient.SkuType.INAPP)
            .build()
        client.querySkuDetailsAsync(params) { billingResult, detailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && detailsList != null) {
                detailsList.forEach { skuDetailsById[it.sku] = it }
            }
        }
    }

    // Opens the Play purchase screen for one coin pack.
    private fun inAppPaymentInit(coinId: String) {
        val client = billingClient
        val skuDetails = skuDetailsById[coinId]
        // Each missing piece (no client, a client that is not ready, or no details for this id)
        // ends in the same toast without starting a purchase.
        if (client == null || !client.isReady || skuDetails == null) {
            longToast(R.string.purchase_unavailable)
            return
        }
        val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
        // A non-OK code means the Play screen did not open. The outcome of a flow that did open
        // arrives later in onPurchasesUpdated.
        val result = client.launchBillingFlow(this, flowParams)
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            longToast(R.string.purchase_unavailable)
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // A cancel or error code returns early without crediting anything, and so does a null
        // list.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || purchases == null) return
        for (purchase in purchases) {
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                creditPurchase(purchase)
            }
        }
    }

    // Adds the pack's VAOs to the balance and consumes the purchase so the pack can be bought again.
    private fun creditPurchase(purchase: Purchase) {
        // Only the purchase's first SKU is used, and a purchase with no SKU is ignored.
        val sku = purchase.skus.firstOrNull() ?: return
        var vaos = 0
        for (i in 0 until amountArray.length()) {
            val pack = amountArray.getJSONObject(i)
            // Example: a purchase of SKU "p1" matches the pack whose coinId is "p1", and that
            // pack's "vaos" of "50" becomes 50. A missing or non-numeric value gives 0, and so
            // does finding no matching pack.
            if (pack.opt("coinId")?.toString() == sku) {
                vaos = pack.opt("vaos")?.toString()?.toIntOrNull() ?: 0
                break
            }
        }
        if (vaos <= 0) {
            // Left unconsumed, so nothing paid for is thrown away.
            Log.w(TAG, "No coin pack with VAOs for $sku")
            return
        }
        // The credit happens before consumption is requested, and the consume result is only
        // logged.
        changeFreeVaos(vaos)
        val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        billingClient?.consumeAsync(consumeParams) { billingResult, _ ->
            Log.d(TAG, "Consumed $sku: ${billingResult.responseCode}")
        }
    }

    override fun onDestroy() {
        // The Play connection is ended before the activity is torn down.
        billingClient?.endConnection()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "InAppActivity"

        /**
         * The caller passes no extras, because the activity loads its packs itself.
         */
        fun start(context: Context) {
            val intent = Intent(context, InAppActivity::class.java)
            context.startActivity(intent)
        }
    }
}
