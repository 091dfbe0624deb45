/*
 * Shows a single shared group chat room. It logs into the chat service if needed, finds the room
 * by a fixed id (or creates it when the lookup fails or returns nothing), joins it, loads its
 * history and then adds live messages as they arrive. Setup in onCreate runs in order: it
 * registers a connection listener, sets the service configuration and logs in, and then adds an
 * incoming-message listener. Both the login callback and the already-logged-in branch lead to
 * checkForExistingGroup, which continues through joinGroup and then getAllChats. qbChatMessages is
 * shared by history loading, the live listener and ChatAdapter, and the listeners are kept in
 * fields so that onDestroy can remove them.
 */
package com.im.vao.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.im.vao.R
import com.im.vao.adapters.ChatAdapter
import com.im.vao.utils.SharedPrefsHelper
import com.im.vao.utils.Utility
import com.im.vao.utils.longToast
import com.im.vao.utils.sendPushMessage
import com.quickblox.chat.QBChatService
import com.quickblox.chat.QBRestChatService
import com.quickblox.chat.exception.QBChatException
import com.quickblox.chat.listeners.QBChatDialogMessageListener
import com.quickblox.chat.model.QBChatDialog
import com.quickblox.chat.model.QBChatMessage
import com.quickblox.chat.model.QBDialogType
import com.quickblox.chat.request.QBMessageGetBuilder
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import com.quickblox.users.model.QBUser

import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smackx.muc.DiscussionHistory

class ChatActivity : BaseActivity(), View.OnClickListener {

    companion object {
        var TAG = ChatActivity::class.java.name
        /**
         * Passes the participant list as a serializable extra under "opponentId", the same key
         * onCreate reads it back from.
         */
        fun start(context: Context, opponentId: ArrayList<QBUser>) {
            Intent(context, ChatActivity::class.java).apply {
                putExtra("opponentId", opponentId)
                context.startActivity(this)
            }
        }
    }

    /**
     * Set by checkForExistingGroup or startPrivateDialog; sendMessage refuses to send until it is
     * non-null and joined.
     */
    private var dialog: QBChatDialog? = null
    /**
     * Users taken from the launching intent; initAdapter hands them to ChatAdapter and derives
     * allUsersId from them.
     */
    private var allUsers = ArrayList<QBUser>()
    /**
     * Kept newest-first. ChatAdapter receives this same list instance, so any change here shows
     * once the adapter is notified.
     */
    private val qbChatMessages = ArrayList<QBChatMessage>()
    /**
     * Push targets for sendMessage; stays empty until initAdapter first creates the adapter.
     */
    val allUsersId = arrayListOf<Int>()
    private var connectionListener: ConnectionListener? = null
    private var messageListener: QBChatDialogMessageListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        // Any exception during setup is only logged as an analytics event, and the screen stays
        // open with whatever steps ran before it.
        try {
            showProgressDialog()
            // The safe cast yields nothing if the extra is missing or not an ArrayList, leaving
            // allUsers empty.
            intent.getSerializableExtra("opponentId")?.let {
                (it as? ArrayList<QBUser>)?.apply {
                    allUsers.addAll(this)
                }
            }
            chatConnectListener()
            setChatSettingConfig()
            // Covers the case where setChatSettingConfig skipped login because the session was
            // already logged in; otherwise its login callback starts the room lookup.
            if (QBChatService.getInstance().isLoggedIn) checkForExistingGroup()
            inComingMsgListener()
            setClickListener()
            Utility.logAnalyticEvent("PUBLIC_GROUP_CHAT_OPEN", null)
            setUpInterStitialFbAds()
        }catch (e:Exception){
            Utility.logAnalyticEvent("ERROR_CHAT_SCREEN_ONCREATE", null)
        }

    }

    override fun onResume() {
        super.onResume()
        setUpBanner90FbAds()
    }

    override fun onDestroy() {
        // Removes the listeners added in inComingMsgListener and chatConnectListener so the
        // service stops calling into a destroyed activity.
        messageListener?.let { QBChatService.getInstance().incomingMessagesManager?.removeDialogMessageListrener(it) }
        connectionListener?.let { QBChatService.getInstance().removeConnectionListener(it) }
        super.onDestroy()
    }
    private fun setClickListener(){
        findViewById<ImageView>(R.id.sendIv)?.setOnClickListener(this)
        findViewById<TextView>(R.id.toolbar_title)?.text = resources.getString(R.string.fun_chat_room)
        findViewById<ImageView>(R.id.toolbar_back)?.setOnClickListener(this)
    }
    private fun sendMessage(msg:String){
        // A blank text such as "  " is rejected, and the same "empty" toast is shown when the room
        // is not joined yet.
        if (msg.isNotBlank() && dialog?.isJoined() == true){
            try {
                val message = QBChatMessage()
                message.body = msg
                // Saved to history so getAllChats can fetch it on a later visit.
                message.setSaveToHistory(true)
                dialog!!.sendMessage(message, object : QBEntityCallback<Void?> {
                    override fun onSuccess(aVoid: Void?, bundle: Bundle?) {
                        longToast("message sent")
                        // The push and the clearing of the input happen only on success; on
                        // failure the typed text stays in place.
                        sendPushMessage(allUsersId,"Got new message in Love Room")
                        findViewById<EditText>(R.id.messageEt)?.setText("")
                    }

                    override fun onError(e: QBResponseException?) {
                        longToast("send failed")
                        Utility.logAnalyticEvent("SEND_MESSAGE_ERROR", null)
                    }
                })
            }catch (e:Exception){
                e.printStackTrace()
                longToast("send failed")
                Utility.logAnalyticEvent("SEND_MESSAGE_ERROR", null)
            }
        }else{
            longToast("message should not be empty")
        }
    }
    /**
     * Every callback is empty, so the listener only registers for connection events; reconnection
     * is turned on separately below.
     */
    private fun chatConnectListener(){
        val connectionListener = object : ConnectionListener {
            override fun connected(xmppConnection: XMPPConnection) {

            }

            override fun authenticated(xmppConnection: XMPPConnection, authFailed: Boolean) {

            }

            override fun connectionClosed() {

            }

            override fun connectionClosedOnError(e: Exception) {

            }

            override fun reconnectionSuccessful() {

            }

            override fun reconnectingIn(seconds: Int) {

            }

            override fun reconnectionFailed(e: Exception) {

            }

        }
        QBChatService.getInstance().addConnectionListener(connectionListener)
        this.connectionListener = connectionListener
        QBChatService.getInstance().reconnectionAllowed = true
    }
    /**
     * The builder is installed before login so that the login below uses these settings.
     */
    private fun setChatSettingConfig() {
        val configurationBuilder = QBChatService.ConfigurationBuilder().apply {
            socketTimeout = 300
            isUseTls = true
            keepAlive = true
            isAutojoinEnabled = false
            isAutoMarkDelivered = true
            isReconnectionAllowed = true
            setAllowListenNetwork(true)
            setPort(5223)
        }
        QBChatService.setConfigurationBuilder(configurationBuilder)
        val qbChatService = QBChatService.getInstance()
        // Login runs only when the service is not already logged in, and the room is looked up
        // once it succeeds. A login failure closes the screen.
        if (!qbChatService.isLoggedIn){
            qbChatService.login(SharedPrefsHelper.getQbUser(), object : QBEntityCallback<Void> {
                override fun onSuccess(o: Void?, bundle: Bundle?) {
                    checkForExistingGroup()
                }

                override fun onError(e: QBResponseException?) {
                    Log.e(TAG, "${e?.message}")
                    finish()
                    Utility.logAnalyticEvent("CHAT_SCREEN_LOGIN_ERROR", null)
                }

            })
        }
    }
    private fun inComingMsgListener(){
        // The dialogID is not checked, so every message the manager delivers is prepended to this
        // room's list.
        QBChatService.getInstance()?.incomingMessagesManager?.addDialogMessageListener(object : QBChatDialogMessageListener{
            override fun processMessage(
                dialogID: String?,
                qbChatMessage: QBChatMessage?,
                senderID: Int?
            ) {
                Log.i(TAG,"${qbChatMessage?.body}")
                // The toast is skipped for the user's own messages; the sender alone pushes.
                if (qbChatMessage?.senderId != SharedPrefsHelper.getQbUser().id) {
                    longToast("New message received")
                }
                qbChatMessage?.apply {
                    // Index 0 is the newest position, which the reversed layout manager from
                    // initAdapter draws at the bottom.
                    qbChatMessages.add(0, this)
                    initAdapter()
                    // The 100 ms delay gives the RecyclerView time to lay out the new item before
                    // scrolling to it.
                    Handler().apply {
                        postDelayed({
                            findViewById<RecyclerView>(R.id.chatsRv)?.scrollToPosition(0)
                        },100)
                    }
                }
            }

            override fun processError(
                dialogID: String?,
                e: QBChatException?,
                qbChatMessage: QBChatMessage?,
                senderID: Int?
            ) {
                Log.e(TAG,"${e?.message}")
                Utility.logAnalyticEvent("RECEIVE_MESSAGE_ERROR", null)
            }
        }.also { messageListener = it })
    }
    private fun checkForExistingGroup(){
        // Looks the room up by a fixed id; both a null result and an error fall back to creating
        // it.
        QBRestChatService.getChatDialogById(SessionConst.QB_PUBLIC_CHAT_ID).performAsync(object : QBEntityCallback<QBChatDialog>{
            override fun onSuccess(qbChatDialog: QBChatDialog?, bundle: Bundle?) {
                qbChatDialog?.apply {
                    dialog = this
                    joinGroup(this)
                }?:startPrivateDialog()
            }

            override fun onError(e: QBResponseException?) {
                startPrivateDialog()
            }

        })
    }
    /**
     * Builds a PUBLIC_GROUP with two fixed occupant ids and a fixed name and id. It is stored in
     * dialog before creation completes and replaced by the server's copy on success.
     */
    private fun startPrivateDialog(){
        val selectedUsers = ArrayList<Int>().apply {
            add(126890943)
            add(127314572)
        }
        val qbDialog = QBChatDialog().apply {
            type = QBDialogType.PUBLIC_GROUP
            name = "VAO-PUBLIC-CHAT-ROOM"
            setOccupantsIds(selectedUsers)
            dialogId =
                "VAO-PUBLIC-CHAT-ROOM"
        }
        dialog = qbDialog
        QBRestChatService.createChatDialog(qbDialog)
            .performAsync(object : QBEntityCallback<QBChatDialog> {
                override fun onSuccess(result: QBChatDialog?, params: Bundle?) {
                    dialog = result
                    joinGroup(dialog!!)
                }

                override fun onError(responseException: QBResponseException?) {
                    longToast("please check your connection")
                    Utility.logAnalyticEvent("CREATE_CHAT_GRP_ERROR", null)
                }
            })
    }
    /**
     * If the dialog is already joined, it is only attached to the service and its history is
     * loaded. Otherwise it is joined first with an empty DiscussionHistory, and history loads only
     * if the join succeeds.
     */
    private fun joinGroup(qBdialog: QBChatDialog,isForced:Boolean = false){
        if (qBdialog.isJoined && !isForced){
            qBdialog.initForChat(QBChatService.getInstance())
            getAllChats(qBdialog)
        }else{
            qBdialog.join(DiscussionHistory(),object : QBEntityCallback<QBChatDialog>{
                override fun onSuccess(result: QBChatDialog?, params: Bundle?) {
                    longToast("welcome to love group")
                    getAllChats(qBdialog)
                    qBdialog.initForChat(QBChatService.getInstance())
                }

                override fun onError(responseException: QBResponseException?) {
                    longToast("please check your connection")
                    Utility.logAnalyticEvent("JOIN_GRP_ERROR", null)
                }

            })
        }
    }
    private fun getAllChats(qBdialog: QBChatDialog){
        // Asks for up to 10000 messages in one request.
        val messageGetBuilder = QBMessageGetBuilder().apply {
            limit = 10000
        }
        QBRestChatService.getDialogMessages(qBdialog, messageGetBuilder).performAsync(object : QBEntityCallback<ArrayList<QBChatMessage>> {
            override fun onSuccess(qbChatMessages: ArrayList<QBChatMessage>?, bundle: Bundle?) {
                // Clears the list first so a repeated load does not duplicate messages; if the
                // response is null, the list stays empty and the adapter is left untouched.
                this@ChatActivity.qbChatMessages.clear()
                // Reversed before storing, matching the direction in which live messages are
                // prepended at index 0.
                qbChatMessages?.reversed()?.apply {
                    this@ChatActivity.qbChatMessages.addAll(this)
                    initAdapter()
                }
                // The progress dialog shown in onCreate is hidden only here, after either outcome
                // of the history fetch.
                hideProgressDialog()
            }

            override fun onError(e: QBResponseException?) {
                longToast("please check your connection")
                Utility.logAnalyticEvent("FETCH_ALL_MESSAGE_ERROR", null)
                hideProgressDialog()
            }
        })
    }
    private fun initAdapter(){
        // The first call builds the adapter and later calls only notify it, so allUsersId is
        // filled exactly once, without the current user.
        if (findViewById<RecyclerView>(R.id.chatsRv)?.adapter == null) {
            allUsers.forEach {
                if (it.id != SharedPrefsHelper.getQbUser().id) {
                    allUsersId.add(it.id)
                }
            }
            // The reverseLayout argument true puts position 0, the newest message, at the bottom
            // of the list.
            findViewById<RecyclerView>(R.id.chatsRv)?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, true)
            findViewById<RecyclerView>(R.id.chatsRv)?.adapter = ChatAdapter(this, qbChatMessages,allUsers,SharedPrefsHelper.getQbUser())
            Handler().apply {
                postDelayed({
                    findViewById<RecyclerView>(R.id.chatsRv)?.scrollToPosition(0)
                },100)
            }
        }else findViewById<RecyclerView>(R.id.chatsRv)?.adapter?.notifyDataSetChanged()
    }
    override fun onClick(v: View?) {
        if (v == null) return
        // Matches against the ids of the looked-up views; if a view is missing, its branch key is
        // null and never matches.
        when(v.id){
            findViewById<ImageView>(R.id.sendIv)?.id -> {
                sendMessage(findViewById<EditText>(R.id.messageEt)?.text?.toString() ?: "")
            }
            findViewById<ImageView>(R.id.toolbar_back)?.id -> finish()
        }
    }

}
