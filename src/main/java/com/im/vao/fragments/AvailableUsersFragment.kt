/*
 * Shows a home screen that loads the 100 most recently updated users and starts random or chosen
 * audio or video calls to them, gated by a coin balance read from shared preferences under
 * "FREE_VAOS". loadUsers fetches users, splits those active in the last 24 hours into all, male
 * and female lists, and then initUI fills the user list. getRandomUser walks one of those lists
 * with the shared cursor totalAttemptForConnection, and the gender filter chooses the list.
 * startRandomCall and onUserSelected both end in startCall, which creates the WebRTC session,
 * sends a push and opens CallActivity. A banner carousel auto-scrolls in a coroutine tied to the
 * view lifecycle.
 */
package com.im.vao.fragments

import android.app.ActivityManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.im.vao.R
import com.im.vao.activities.AllUsersActivity
import com.im.vao.activities.CallActivity
import com.im.vao.activities.ChatActivity
import com.im.vao.activities.HomeActivity
import com.im.vao.activities.InAppActivity
import com.im.vao.activities.PermissionsActivity
import com.im.vao.activities.SessionConst
import com.im.vao.adapters.UsersAdapter
import com.im.vao.bean.FILTER_GENDER
import com.im.vao.db.QbUsersDbManager
import com.im.vao.home_banner_corosal.CustomBannerAdsData
import com.im.vao.home_banner_corosal.FlashAdsAdapter
import com.im.vao.home_banner_corosal.WebviewActivity
import com.im.vao.home_banner_corosal.iCorousalInteractor
import com.im.vao.services.CallService
import com.im.vao.services.LoginService
import com.im.vao.util.loadUsersByPagedRequestBuilder
import com.im.vao.utils.PERMISSIONS
import com.im.vao.utils.SharedPrefsHelper
import com.im.vao.utils.Utility
import com.im.vao.utils.WebRtcSessionManager
import com.im.vao.utils.longToast
import com.im.vao.utils.openUrl
import com.im.vao.utils.sendPushMessage
import com.im.vao.utils.shortToast
import com.quickblox.chat.QBChatService
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import com.quickblox.core.request.GenericQueryRule
import com.quickblox.core.request.QBPagedRequestBuilder
import com.quickblox.users.model.QBUser
import com.quickblox.videochat.webrtc.QBRTCClient
import com.quickblox.videochat.webrtc.QBRTCTypes
import java.util.Date
import java.util.Random
import kotlinx.android.synthetic.main.fragment_home_page.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Acts as the click listener for UsersAdapter rows and for carousel banners, so list and banner
 * taps come back to onUserSelected, onReportClicked and onFlashBannerSelected.
 */
open class AvailableUsersFragment : BaseFragment(), View.OnClickListener, UsersAdapter.iClickListener,
    iCorousalInteractor {

    /**
     * Set either by startRandomCall or by onUserSelected before startCall reads it, so startCall
     * must not run before one of them has assigned it.
     */
    private lateinit var currentUser: QBUser
    private var isVideoCall = false
    /**
     * Next carousel index to scroll to; it lives on the fragment, not the view, so the scroll
     * position carries over if the view is rebuilt.
     */
    var pos = 0

    companion object {
        private val TAG = AvailableUsersFragment::class.java.canonicalName
        fun newInstance(): AvailableUsersFragment {
            return AvailableUsersFragment()
        }

        /**
         * Returns the canonical class name, which is nullable for classes without one, hence the
         * nullable return type.
         */
        fun getTAG(): String ?{
            return TAG
        }
    }


    private val simpleTag = AvailableUsersFragment::class.java.simpleName
    /**
     * 86,400,000 ms is 24 × 60 × 60 × 1000, so a user counts as active if their last request is
     * less than one day old.
     */
    private val ACTIVE_TIME = 86400000L //user is active within 24 hour
    /**
     * Holds the last fetched page of users minus the logged-in user; its emptiness decides whether
     * loadUsers shows a progress dialog.
     */
    private var last100ActiveUsers: ArrayList<QBUser> = ArrayList()
    private var activeUsersForConsideration = ArrayList<QBUser>()
    private var maleActiveUsersForConsideration = ArrayList<QBUser>()
    private var femaleActiveUsersForConsideration = ArrayList<QBUser>()
    /**
     * Same page with the logged-in user kept, passed whole to ChatActivity and copied, minus self,
     * for the list adapter.
     */
    private var last100UsersIncludingMe = ArrayList<QBUser>()
    private var filterGender = FILTER_GENDER.ANY
    /**
     * Cursor into whichever candidate list getRandomUser is walking; it is reset whenever a gender
     * filter is chosen so the walk starts at the head of the new list.
     */
    private var totalAttemptForConnection = 0

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_home_page
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * A gender filter needs a balance of at least 50; with the default "10" the check fails, the
     * filter falls back to ANY and an upsell dialog opens the purchase screen on OK.
     */
    private fun selectMaleFilter(){
        val freeVao = SharedPrefsHelper.get("FREE_VAOS", "10")
        if (freeVao.toInt() < 50) {
            filterNoCheckedIv.visibility = VISIBLE
            filterMaleCheckedIv.visibility = GONE
            filterGirlCheckedIv.visibility = GONE
            filterGender = FILTER_GENDER.ANY
            Utility.showDialog(
                context!!,
                "Go For Big",
                "You need minimum 50 VAOs to make call to your favourite gender, You will be charged 5 vaos for 1 call",
                object  : DialogCallBack() {
                    override fun okPressed() {
                        InAppActivity.start(activity!!)
                    }
                }, SweetAlertDialog.WARNING_TYPE
            )
        }
        else{
            // Resets the cursor because it may point past the end of the male list after walking
            // another list.
            totalAttemptForConnection = 0
            filterGender = FILTER_GENDER.MALE
            filterMaleCheckedIv.visibility = VISIBLE
            filterNoCheckedIv.visibility = GONE
            filterGirlCheckedIv.visibility = GONE
        }
    }

    private fun selectGirlFilter(){
        val freeVao = SharedPrefsHelper.get("FREE_VAOS", "10")
        if (freeVao.toInt() < 50) {
            filterNoCheckedIv.visibility = VISIBLE
            filterMaleCheckedIv.visibility = GONE
            filterGirlCheckedIv.visibility = GONE
            filterGender = FILTER_GENDER.ANY
            Utility.showDialog(
                context!!,
                "Go For Big",
                "You need minimum 50 VAOs to make call to your favourite gender, You will be charged 5 vaos for 1 call",
                object  : DialogCallBack() {
                    override fun okPressed() {
                        InAppActivity.start(activity!!)

                    }
                }, SweetAlertDialog.WARNING_TYPE
            )
        }
        else{
            // Same reset as the male filter, for the female list.
            totalAttemptForConnection = 0
            filterGender = FILTER_GENDER.FEMALE
            filterMaleCheckedIv.visibility = GONE
            filterNoCheckedIv.visibility = GONE
            filterGirlCheckedIv.visibility = VISIBLE
        }
    }

    /**
     * Needs no balance check and leaves the cursor alone, so the next random call continues from
     * the current index.
     */
    private fun selectNoFilterFilter(){
        filterNoCheckedIv.visibility = VISIBLE
        filterMaleCheckedIv.visibility = GONE
        filterGirlCheckedIv.visibility = GONE
        filterGender = FILTER_GENDER.ANY

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Login is requested before users load so a chat session is likely ready when a call is
        // started.
        startLoginService()
        loadUsers()
        Utility.logAnalyticEvent(simpleTag, null)
        filterMaleIv.setOnClickListener {
            Utility.logAnalyticEvent("FILTER_MALE_CLICKED")
            selectMaleFilter()
        }

        filterGirlIv.setOnClickListener {
            Utility.logAnalyticEvent("FILTER_FEMALE_CLICKED")
            selectGirlFilter()
        }

        filterNoIv.setOnClickListener {
            Utility.logAnalyticEvent("FILTER_NO_CLICKED")
            selectNoFilterFilter()
        }

        vid_call_swipe_bt?.setOnClickListener {
            val freeVao = SharedPrefsHelper.get("FREE_VAOS", "10")
            // A random call needs a balance of at least 5; below that only the purchase dialog is
            // shown and no call starts.
            if (freeVao.toInt() < 5) {
                Utility.showDialog(
                    context!!,
                    "Low Balance",
                    "You are running out of Vao ,Buy some vao to get connected with girls & boys from 100+ countries",
                    object : DialogCallBack (){
                        override fun okPressed() {
                            InAppActivity.start(activity!!)
                        }
                    }, SweetAlertDialog.WARNING_TYPE
                )
            }
            else{
                // The field is set for record only; startRandomCall receives the call mode as its
                // parameter.
                isVideoCall = true
                startRandomCall(true)
            }
        }

        aud_call_swipe_bt?.setOnClickListener {
            val freeVao = SharedPrefsHelper.get("FREE_VAOS", "10")
            if (freeVao.toInt() < 5) {
                Utility.showDialog(
                    context!!,
                    "Low Balance",
                    "You are running out of VAO ,Buy some vao to get connected with girls & boys from 100+ countries",
                    object : DialogCallBack(){
                        override fun okPressed() {
                            InAppActivity.start(activity!!)
                        }
                    }, SweetAlertDialog.WARNING_TYPE
                )
            }
            else {
                startRandomCall(false)
                isVideoCall = false
            }
        }

        // If CallService is still running, for example after the screen was rebuilt during a call,
        // the call screen is reopened straight away.
        if(isCallServiceRunning(CallService::class.java)){
            Log.d(simpleTag, "CallService is running now")
            CallActivity.start(context!!, false)
        }

        joinLoveGrp?.setOnClickListener {
            startChatScreen()
        }

        if (activity is HomeActivity) {
            (activity as HomeActivity).loadNativeAd(R.layout.fb_custom_native_ads_lyt)
        }

        initCorousal()

        // The online counts are random numbers, 0 to 99 girls and 0 to 149 boys, not counts from
        // the loaded users.
        val totalGirls = Random().nextInt(100)
        val totalBoys = Random().nextInt(150)
        girlsOnlineTv?.setText(""+ totalGirls + " " + getString(R.string.girls) + " " +
                totalBoys + " " + getString(R.string.boys_are_online_waiting_for_your_call))


    }

    /**
     * With no banners only the placeholder is shown; otherwise a horizontal list is filled and a
     * loop scrolls one banner every 4 seconds.
     */
    private fun initCorousal() {
        val corosalAdsList = SessionConst.corosalAdsList
        if (corosalAdsList.isEmpty()) {
            placeHolderIv?.visibility = VISIBLE
            return
        }
        customAdsRv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        customAdsRv.adapter = FlashAdsAdapter(corosalAdsList, this)

        if (!SessionConst.corosalAdsList.isNullOrEmpty()) {
            // The loop runs in the view lifecycle scope, which is cancelled when the view is
            // destroyed, so the endless while loop stops with the view.
            viewLifecycleOwner.lifecycleScope.launch {
                while (true) {
                    // Wraps the index before scrolling: with 3 banners the positions go 0, 1, 2,
                    // 0, 1 and so on.
                    if (pos >= SessionConst.corosalAdsList.size) {
                        pos = 0
                    }
                    customAdsRv?.smoothScrollToPosition(pos)
                    pos++
                    delay(4000)
                }
            }
        }
    }

    /**
     * Scans all running services of the process for CallService by class name.
     */
    private fun isCallServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = activity!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (CallService::class.java.name == service.service.className) {
                return true
            }
        }
        return false
    }

    private fun startPermissionsActivity(checkOnlyAudio: Boolean) {
        PermissionsActivity.startForResult(getActivity()!!, checkOnlyAudio, PERMISSIONS)
    }

    /**
     * Fetches users newest-updated first and rebuilds all candidate lists; the error path offers a
     * retry that calls this method again.
     */
    protected fun loadUsers() {
        try {
            if (SessionConst.QB_APP_ID.isBlank()) {
                Utility.logAnalyticEvent("QUICK_BLOX_APP_ID_NA")
                activity?.finish()
            }
            // The progress dialog is shown only on the first load, when no cached users exist yet.
            if (last100ActiveUsers.isNullOrEmpty()) {
                showProgressDialog()
            }
            val rules: MutableList<GenericQueryRule> = ArrayList()
            rules.add(GenericQueryRule("order", "desc date updated_at"))

            val pagedRequestBuilder = QBPagedRequestBuilder().apply {
                setRules(rules)
                // One page of 100 users is the whole pool for random calls; no further pages are
                // requested.
                perPage = 100
            }

            loadUsersByPagedRequestBuilder(object : QBEntityCallback<ArrayList<QBUser>> {
                override fun onSuccess(result: ArrayList<QBUser>, params: Bundle) {
                    hideProgressDialog()
                    // Saves the fetched page into the local user database before the in-memory
                    // lists are rebuilt.
                    QbUsersDbManager.saveAllUsers(result, true)
                    // Lists are cleared before refilling so repeated loads do not duplicate users.
                    last100ActiveUsers?.clear()
                    last100UsersIncludingMe?.clear()
                    if (!result.isNullOrEmpty()) {
                        last100ActiveUsers.addAll(result)
                        last100UsersIncludingMe.addAll(result)
                        // Removes the logged-in user so random calls never pick the caller.
                        last100ActiveUsers.remove(SharedPrefsHelper.getQbUser())
                    }
                    activeUsersForConsideration?.clear()

                    for (user in last100ActiveUsers) {
                        if (user.lastRequestAt != null) {
                            // Example: a user last seen 3 hours ago gives 10,800,000 ms, below the
                            // 24-hour limit, and is kept; one seen 25 hours ago gives 90,000,000
                            // ms and is dropped.
                            if (Date().time - user.lastRequestAt.time < ACTIVE_TIME) {

                                Log.v(simpleTag, "LAST ACTIVE USER NAME " + user.fullName)
                                activeUsersForConsideration.add(user)
                            }
                        }
                    }

                    Log.v(simpleTag, "LAST ACTIVE USER SIZE " + activeUsersForConsideration.size)

                    maleActiveUsersForConsideration?.clear()

                    for (user in last100ActiveUsers) {
                        if (user.lastRequestAt != null) {
                            if (Date().time - user.lastRequestAt.time < ACTIVE_TIME
                            ) {
                                // Gender is read from the user's custom data and compared with the
                                // enum ordinal as text, so only users whose stored value matches
                                // that ordinal string count as male.
                                val gender = Utility.getUsersCustomData(user.customData, "GENDER").toString()
                                if (gender == FILTER_GENDER.MALE.ordinal.toString()) {
                                    maleActiveUsersForConsideration.add(user);
                                    Log.v(
                                        simpleTag,
                                        "maleActiveUsersForConsideration ACTIVE USER NAME " + user.fullName
                                    )
                                }
                            }
                        }
                    }

                    femaleActiveUsersForConsideration?.clear()

                    for (user in last100ActiveUsers) {
                        if (user.lastRequestAt != null) {
                            if (Date().time - user.lastRequestAt.time < ACTIVE_TIME
                            ) {
                                val gender = Utility.getUsersCustomData(user.customData, "GENDER").toString()
                                // Same test against the female ordinal, run over the same active
                                // window as the other two lists.
                                if (gender == FILTER_GENDER.FEMALE.ordinal.toString()) {
                                    femaleActiveUsersForConsideration.add(user);
                                    Log.v(
                                        simpleTag,
                                        "maleActiveUsersForConsideration ACTIVE USER NAME " + user.fullName
                                    )
                                }
                            }
                        }
                    }

                    // The user list is rebuilt only after all three candidate lists are filled.
                    initUI()
                }

                override fun onError(responseException: QBResponseException) {
                    hideProgressDialog()
                    showErrorSnackbar(R.string.loading_users_error, responseException, View.OnClickListener {
                        loadUsers()
                    })
                }
            }, pagedRequestBuilder)

        }
        catch (e : Exception){
            e.printStackTrace()
            hideProgressDialog()
        }
        // Runs after the try block regardless of whether the request raised; a configured first
        // CTA URL turns the button into a game launcher, otherwise it opens the online-users
        // screen.
        val firstCtaUrl = SessionConst.firstCtaUrl
        if (!firstCtaUrl.isNullOrBlank()) {
            newTagTv?.visibility = VISIBLE
            allFriendsTv?.setText("Play Game")
            allFriendsTv?.setOnClickListener {
                Utility.logAnalyticEvent("PLAY_GAME_CTA_CLICKED")
                WebviewActivity.start(it.context, firstCtaUrl)
            }
        }
        else{
            newTagTv?.visibility = GONE
            allFriendsTv?.setText("Online")
            allFriendsTv?.setOnClickListener {
                Utility.logAnalyticEvent("ONLINE_FRIEND_CTA_CLICKED")
                // The online list is blocked only when the outer-block flag is set and the balance
                // is below 150; opening it costs nothing.
                if (SessionConst.IS_FRIENDS_SERVICE_OUTER_BLOCK &&
                    SharedPrefsHelper.get("FREE_VAOS", "10").toInt() < 150
                    ) {
                    Utility.showDialog(
                        context!!,
                        "Balance Low",
                        "You should have minimum 150 VAOs to open this service (No VAOs will be charged for starting this service)",
                        object : DialogCallBack() {
                            override fun okPressed() {
                                InAppActivity.start(activity!!)
                            }
                        }, SweetAlertDialog.WARNING_TYPE
                    )
                }
                else{
                    AllUsersActivity.start(context!!)
                }
            }
        }
    }

    /**
     * For MALE and ANY it walks the male list, or the whole page if no males are active; FEMALE
     * does the same with the female list; any other filter value walks all active users. Example:
     * with 3 active males the calls return male[0], male[1] and male[2], and the fourth call
     * resets the cursor to 0 and returns male[0] again.
     */
    private fun getRandomUser(): QBUser? {
        if(filterGender.ordinal == FILTER_GENDER.MALE.ordinal || filterGender.ordinal == FILTER_GENDER.ANY.ordinal) {
            if (maleActiveUsersForConsideration.isNullOrEmpty() && totalAttemptForConnection < last100ActiveUsers.size){
                val user = last100ActiveUsers.get(totalAttemptForConnection)
                totalAttemptForConnection ++
                return user
            }
            else if (!maleActiveUsersForConsideration.isNullOrEmpty() && totalAttemptForConnection < maleActiveUsersForConsideration.size) {
                val user = maleActiveUsersForConsideration.get(totalAttemptForConnection)
                totalAttemptForConnection ++
                return user
            }
            else{
                // Resets the cursor and retries, so the walk wraps round to the head of the list.
                totalAttemptForConnection = 0
                return getRandomUser()
            }
        }
        else if(filterGender.ordinal == FILTER_GENDER.FEMALE.ordinal){
            if (femaleActiveUsersForConsideration.isNullOrEmpty() && totalAttemptForConnection < last100ActiveUsers.size){
                val user = last100ActiveUsers.get(totalAttemptForConnection)
                totalAttemptForConnection ++
                return user
            }
            else if (!femaleActiveUsersForConsideration.isNullOrEmpty() && totalAttemptForConnection < femaleActiveUsersForConsideration.size) {
                val user = femaleActiveUsersForConsideration.get(totalAttemptForConnection)
                totalAttemptForConnection ++
                return user
            }
            else{
                totalAttemptForConnection = 0
                return getRandomUser()
            }
        }
        else{
            if (totalAttemptForConnection < activeUsersForConsideration.size) {
                val user = activeUsersForConsideration.get(totalAttemptForConnection)
                totalAttemptForConnection ++
                return user
            }
            else{
                totalAttemptForConnection = 0
                return getRandomUser()
            }
        }
    }

    private fun startChatScreen() {
        ChatActivity.start(context!!, last100UsersIncludingMe);
    }

    /**
     * Builds the list from a copy so removing the logged-in user does not alter the shared list;
     * if the fragment has no context the adapter is not set.
     */
    private fun initUI() {
        list_select_users?.layoutManager = LinearLayoutManager(context)
        val tempUserArray = ArrayList<QBUser>()
        tempUserArray.addAll(last100UsersIncludingMe)
        tempUserArray.remove(SharedPrefsHelper.getQbUser())
        list_select_users?.adapter = UsersAdapter(context ?: return, tempUserArray, this@AvailableUsersFragment)
    }

    /**
     * When chat is not logged in it starts a login and asks the user to retry, returning false so
     * the caller does not start a call.
     */
    private fun checkIsLoggedInChat(): Boolean {
        if (!QBChatService.getInstance().isLoggedIn()) {
            startLoginService()
            shortToast(R.string.login_chat_retry)
            return false
        }
        return true
    }

    private fun startLoginService() {
        if (SharedPrefsHelper.hasQbUser()) {
            LoginService.start(context!!, SharedPrefsHelper.getQbUser()!!)
        }
    }

    /**
     * Creates a one-to-one session with currentUser and stores it in WebRtcSessionManager before
     * CallActivity opens, then pushes a notification carrying the caller's full name to the
     * callee.
     */
    private fun startCall(isVideoCall: Boolean) {
        val conferenceType = if (isVideoCall) QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO else QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_AUDIO
        val qbrtcClient = QBRTCClient.getInstance(activity!!.applicationContext)
        val newQbRtcSession = qbrtcClient.createNewSessionWithOpponents(listOf(currentUser.id), conferenceType)
        WebRtcSessionManager.setCurrentSession(newQbRtcSession)
        val userInfo = SharedPrefsHelper.getQbUser()!!.fullName + " is calling you"
        sendPushMessage(arrayListOf(currentUser.id!!), userInfo)
        CallActivity.start(context!!, false)
    }

    private fun startRandomCall(isVideoCall: Boolean) {
        // Random calls wait until at least one user was active in the last day; until loadUsers
        // fills that list only a wait message is shown.
        if (activeUsersForConsideration.isNullOrEmpty()){
            longToast(R.string.dlg_please_wait)
            return
        }
        currentUser = getRandomUser()!!
        Log.v(simpleTag, "" + currentUser.id + "-----" + currentUser.email + "-----" + currentUser.phone)
        // A true result from checkPermissions is taken as the signal to open the permissions
        // screen instead of calling.
        if (checkPermissions(PERMISSIONS)) {
            startPermissionsActivity(false)
        } else {
            if (checkIsLoggedInChat()) {
                startCall(isVideoCall)
            }
        }
    }

    /**
     * Order of checks: chat login, then the 150 balance gate when the outer-block flag is set,
     * then permissions, and only then the call with the mode the adapter passed.
     */
    override fun onUserSelected(user: QBUser, type: UsersAdapter.CALL_TYPE) {//clicked by member for call
        currentUser = user
        if (checkIsLoggedInChat()) {
            val freeVao = SharedPrefsHelper.get("FREE_VAOS", "10")
            if (freeVao.toInt() < 150 && SessionConst.IS_FRIENDS_SERVICE_OUTER_BLOCK) {
                Utility.showDialog(
                    context!!,
                    "Balance Low",
                    "You should have minimum 150 VAOs to open this service (No VAOs will be charged for starting this service)",
                    object : DialogCallBack() {
                        override fun okPressed() {
                            InAppActivity.start(activity!!)
                        }
                    }, SweetAlertDialog.WARNING_TYPE
                )
            }
            else {
                if (checkPermissions(PERMISSIONS)) {
                    startPermissionsActivity(false)
                } else {
                    startCall(type == UsersAdapter.CALL_TYPE.VIDEO)
                }
            }
        }
    }

    /**
     * Stores only the reported user's name and phone in the Firestore collection; success is
     * silent and failure shows a toast.
     */
    override fun onReportClicked(user: QBUser) {//user is reported by member
        val db = FirebaseFirestore.getInstance()
        val collection: CollectionReference = db.collection("REPORTED_USER")
        val reportedUser = ReportedUser(user.fullName, user.phone)
        collection.add(reportedUser)
            .addOnSuccessListener {
            }
            .addOnFailureListener {
                longToast(R.string.something_went_wrong)
            }
    }

    data class ReportedUser(val fullName: String?, val phoneNumber: String?)

    override fun onClick(view: View?) {

    }

    /**
     * The analytics event name has the banner title appended, and the event is logged even when
     * the banner has no redirect URL.
     */
    override fun onFlashBannerSelected(bannerAdsData: CustomBannerAdsData) {
        val eventName = "FLASH_BANNER_CLICKED" + bannerAdsData.title
        val bundle = Bundle()
        bundle.putString("redirectUrl", bannerAdsData.redirectUrl)
        bundle.putString("isInAppOpen", bannerAdsData.isInAppOpen.toString())
        Utility.logAnalyticEvent(eventName, bundle)
        val redirectUrl = bannerAdsData.redirectUrl
        if (redirectUrl.isNullOrBlank()) {
            return
        }
        // In-app banners open in the app's WebView screen; others go to the external handler
        // through openUrl.
        if (bannerAdsData.isInAppOpen) {
            context?.let {
                WebviewActivity.start(it, redirectUrl)
            }
        }
        else{
            context?.let {
                openUrl(it, redirectUrl)
            }
        }

    }


}
