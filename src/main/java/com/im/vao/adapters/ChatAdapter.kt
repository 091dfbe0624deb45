/*
 * Fills RecyclerView rows with chat messages from a list of QBChatMessage. For each message, the
 * holder finds the sender in the user list by id and shows the name with a gender letter. If no
 * user matches, the row reads "Private". Messages whose sender id equals the current user's id get
 * the outgoing bubble at START; all others get the incoming bubble at END.
 */
package com.im.vao.adapters

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.im.vao.R
import com.im.vao.utils.Utility
import com.quickblox.chat.model.QBChatMessage
import com.quickblox.users.model.QBUser

import java.util.ArrayList


class ChatAdapter(val context: Context,
                  val allMessages: ArrayList<QBChatMessage>,
                  private val allUsers: ArrayList<QBUser>,
                  private val meUser: QBUser) : RecyclerView.Adapter<ChatAdapter.ViewHolder>() {

    // Define your ViewHolder
    // Hold a reference to your items

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        //individual items in the layout (row_chat_lyt.xml)
        private val msgTv: TextView? = view.findViewById(R.id.messageTv)
        private val nameTv: TextView? = view.findViewById(R.id.nameTv)
        private val chatRow: RelativeLayout? = view.findViewById(R.id.chatRow)
        private val chatChildItem: RelativeLayout? = view.findViewById(R.id.chatChildItem)

        fun bind(msgObject: QBChatMessage,
                 allUsers: ArrayList<QBUser>,
                 meUser: QBUser) {

            // Recycled holders keep the previous row's name
            nameTv?.text = ""

            // The loop checks every user without stopping. If several users share the sender id,
            // the last one's name and letter win. If none match, the text stays empty.
            allUsers.forEach{
                if (it.id == msgObject.senderId){
                    nameTv?.text = it.fullName
                    // GENDER value "1" shows "F" and any other value, or none, shows "M".
                    nameTv?.append("\t\t" + Utility.getUsersCustomData(it.customData, "GENDER").toString().let {
                            value -> if(value == "1") "F" else "M"
                    })

                }
            }

            // An empty name here means no user matched the sender, so the row falls back to
            // "Private" with "F".
            if (nameTv?.text.toString().isEmpty()){
                nameTv?.text = "Private"
                nameTv?.append("\t\t F")
            }

            // For example, with meUser.id 5, a message whose senderId is 5 goes to START with the
            // outgoing bubble, while senderId 7 goes to END with the incoming one.
            if (meUser.id == msgObject.senderId){
                chatRow?.setHorizontalGravity(Gravity.START)
                chatChildItem?.background = ContextCompat.getDrawable(itemView.context, R.drawable.shape_outgoing_bubble)
                msgTv?.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
                nameTv?.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
            }
            else {
                chatRow?.setHorizontalGravity(Gravity.END)
                chatChildItem?.background = ContextCompat.getDrawable(itemView.context, R.drawable.shape_bg_incoming_bubble)
                msgTv?.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
                nameTv?.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
            }

            //bind data here
            msgTv?.text = msgObject.body ?: ""
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int
    ): ViewHolder {
        // Inflate the layout
        val view = LayoutInflater.from(context).inflate(R.layout.row_chat_lyt, parent,
                false)
        // Return a new holder instance
        return ViewHolder(view)
    }

    // Involves populating data into the item through holder
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Each bind receives the full user list and the current user, because the holder keeps no
        // state of its own.
        holder.bind(allMessages[position], allUsers, meUser)
    }

    // Returns the total count of items in the list
    override fun getItemCount(): Int {
        // The count is read from the same list the adapter was given, so messages added to it
        // appear once the adapter is notified.
        return allMessages.size
    }

}
