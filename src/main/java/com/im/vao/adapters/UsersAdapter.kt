/*
 * Shows a list of QuickBlox users as rows of the row_users layout in a RecyclerView, and reads
 * most row fields from each user's custom data through Utility.getUsersCustomData.
 * onCreateViewHolder inflates a row, and ViewHolder looks up its views once. onBindViewHolder then
 * fills those views for the user at that position. It also wires the audio and video icons to the
 * iClickListener, passing the matching CALL_TYPE. getSelectedUsers hands out the adapter's own
 * mutable list, not a copy.
 */
package com.im.vao.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.im.vao.R
import com.im.vao.activities.SessionConst
import com.im.vao.utils.Utility
import com.quickblox.users.model.QBUser
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import org.json.JSONArray

class UsersAdapter(
    val context: Context, private var usersList: List<QBUser>,
    private val clickListener: iClickListener,
) : RecyclerView.Adapter<UsersAdapter.ViewHolder>() {

    /**
     * getSelectedUsers returns this same instance, so callers see any later change to it.
     */
    private val _selectedUsers: MutableList<QBUser> = ArrayList()
    var count = 0

    /**
     * The host implements this callback. onBindViewHolder calls onUserSelected from the call icons
     * with the row's user.
     */
    interface iClickListener {
        fun onUserSelected(user: QBUser, type: CALL_TYPE)
        fun onReportClicked(user: QBUser)
    }

    enum class CALL_TYPE {
        VIDEO, AUDIO, WTSP
    }

    /**
     * Formats epoch milliseconds with the given SimpleDateFormat pattern, using the default locale
     * and time zone. If the constructor rejects the pattern, the exception is caught and an empty
     * string comes back.
     */
    private fun getDate(milliSeconds: Long, dateFormat: String): String {
        return try {
            val formatter = SimpleDateFormat(dateFormat)

            // Create a calendar object that will convert the date and time value in milliseconds to date.
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = milliSeconds
            formatter.format(calendar.time)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Appends the number to the URL without encoding and starts a VIEW intent for it. Any failure
     * is swallowed, including when no activity can handle the intent.
     */
    private fun openWhatsApp(number: String) {
        try {
            val url = "https://api.whatsapp.com/send?phone=$number"
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            context.startActivity(i)
        } catch (e: Exception) {

        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val user = usersList[position]
        try {
            holder.opponentName.text = user.fullName
            // A user whose phone is in SessionConst.reportedUsersList never gets a remote image
            // loaded. The else branch sets the banner explicitly, because a recycled holder may
            // still show another user's photo.
            if (!SessionConst.reportedUsersList.contains(user.phone)) {
                // The URL is whatever toString gives for the stored value. If the load fails, the
                // same banner appears as the error drawable.
                Glide.with(context)
                    .load(
                        Utility.getUsersCustomData(
                            user.customData, "KEY_PROFILE_IMAGE_URL"
                        ).toString()
                    )
                    .error(R.drawable.video_banner_image)
                    .placeholder(R.drawable.video_banner_image).into(holder.opponentIcon)
            } else {
                holder.opponentIcon.setImageResource(R.drawable.video_banner_image)
            }

            holder.rootLayout.setOnClickListener {
            }

            // For example, lastRequestAt 23 hours ago leaves a gap under 86,400,000 ms and shows a
            // green Online. At 25 hours, or with a null date, the row shows Away.
            val date = user.lastRequestAt
            // online when the last request was within the past 24 hours
            if (date != null && Date().time - date.time <= 86400000L) {
                holder.onlineTv.text = "Online"
                holder.onlineTv.setTextColor(ContextCompat.getColor(context, R.color.green))
            } else {
                holder.onlineTv.text = "Away"
                holder.onlineTv.setTextColor(
                    ContextCompat.getColor(
                        context, R.color.gray_btn_bg_color
                    )
                )
            }

            val usersVAOs = Utility.getUsersCustomData(user.customData, "FREE VAOS").toString()
            // Only the exact string 999 shows Premium. Any other value, such as 5, shows "5 VAOs".
            holder.vaoTv.text = if (usersVAOs == "999") "Premium" else "$usersVAOs VAOs"

            // These views are hidden on every bind, so a reused holder never leaves them visible.
            holder.reportTv.visibility = View.GONE
            holder.opponentLastActiveDate.visibility = View.GONE
            holder.opponentNumber.visibility = View.GONE


            holder.openWhatsAppIv.visibility = View.GONE

            val age = Utility.getUsersCustomData(user.customData, "KEY_USER_AGE").toString()
            // Made visible first, because the DOB branch below may have hidden it for an earlier
            // user in this holder.
            holder.ageTv.visibility = View.VISIBLE
            if (age.isNotBlank()) {
                holder.ageTv.text = "$age Years"
            } else {
                // DOB is read as epoch milliseconds. A missing or non-numeric value counts as
                // today, so no age is shown.
                val dob =
                    Utility.getUsersCustomData(user.customData, "DOB").toString().toLongOrNull() ?: Date().time
                // Years are whole 365-day years. A DOB 10,000 days ago gives 10000 / 365 = 27
                // Years. Under 365 days, or a future DOB that gives a negative count, hides the
                // view.
                val diffInMillis: Long = Date().time - dob
                val lengthOfYearInDays: Long = 365
                val diff = TimeUnit.MILLISECONDS.toDays(diffInMillis)
                val years = (diff / lengthOfYearInDays).toInt()
                if (years > 0) {
                    holder.ageTv.text = "$years Years"
                } else {
                    holder.ageTv.visibility = View.GONE
                }
            }

            val bio = Utility.getUsersCustomData(user.customData, "KEY_USER_BIO").toString()
            bio?.let {
                if (it.isBlank()) {
                    holder.bioTv.text = "NA"
                } else {
                    holder.bioTv.text = it
                }
            }
            val lookingFor = Utility.getUsersCustomData(
                user.customData,
                "KEY_USER_LOOKING_FOR"
            )
            // Only a real JSONArray is listed. Any other type, a plain string included, leaves the
            // builder empty and so shows NA.
            val jsonArr: JSONArray? = if (lookingFor is JSONArray) lookingFor else null

            val array = StringBuilder()
            jsonArr?.let {
                // Items are joined with a comma and a space, with none after the last: ["a","b"]
                // becomes "a, b".
                for (j in 0 until jsonArr.length()) {

                    array.append(jsonArr.get(j).toString())
                    if (j != jsonArr.length() - 1) array.append(", ")
                }
            }
            if (array.isBlank()) {
                array.append("NA")
            }

            holder.lookingForTv.text = array.toString()


            // The value "1" shows "F", and anything else, a missing GENDER too, shows "M".
            val gender = Utility.getUsersCustomData(user.customData, "GENDER").toString()
            holder.genderTv.text = if (gender == "1") "F" else "M"

            // Listeners are set on every bind so each lambda captures this row's user and replaces
            // whatever a recycled row had.
            holder.audioCallIv.setOnClickListener {
                clickListener.onUserSelected(
                    user,
                    CALL_TYPE.AUDIO
                )
            }
            holder.videoCallIv.setOnClickListener {
                // Every field is bound inside one try, so a failure part-way is recorded and the
                // rest of this row keeps whatever a recycled holder last showed.
                clickListener.onUserSelected(
                    user,
                    CALL_TYPE.VIDEO
                )
            }
        } catch (e: Exception) {
            // Any exception during binding goes to Utility.recordHandledException instead of
            // propagating, so one malformed user cannot crash the list.
            Utility.recordHandledException(e)
        }
    }

    override fun getItemCount(): Int {
        return usersList.size
    }

    fun getSelectedUsers(): List<QBUser> {
        return _selectedUsers
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // attachToRoot is false because RecyclerView adds the row itself. parent is still passed
        // so the root's layout params are resolved against it.
        val v = LayoutInflater.from(context).inflate(R.layout.row_users, parent, false)

        return ViewHolder(v)
    }

    /**
     * Resolves each row view once when the holder is created, so onBindViewHolder only assigns
     * values.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val opponentIcon = view.findViewById<ImageView>(R.id.image_opponent_icon)
        val opponentName = view.findViewById<TextView>(R.id.opponents_name)
        val opponentNumber = view.findViewById<TextView>(R.id.opponents_number)
        val opponentLastActiveDate =
            view.findViewById<TextView>(R.id.opponents_lastActive)
        val rootLayout = view.findViewById<LinearLayout>(R.id.root_layout)
        val openWhatsAppIv = view.findViewById<ImageView>(R.id.openWhatsAppIv)
        val audioCallIv = view.findViewById<ImageView>(R.id.start_audio_call)
        val videoCallIv = view.findViewById<ImageView>(R.id.start_video_call)

        val genderTv = view.findViewById<TextView>(R.id.genderTv)
        val onlineTv = view.findViewById<TextView>(R.id.onlineTv)
        val vaoTv = view.findViewById<TextView>(R.id.usersVaoTv)
        val ageTv = view.findViewById<TextView>(R.id.ageTv)
        val bioTv = view.findViewById<TextView>(R.id.bioTv)
        val lookingForTv = view.findViewById<TextView>(R.id.lookingForArTv)
        val reportTv = view.findViewById<TextView>(R.id.reportTv)
    }

}
