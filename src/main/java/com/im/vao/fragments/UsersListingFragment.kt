/*
 * Reuses the parent user listing with its own layout. When the view is created, it calls the
 * inherited loadUsers and then starts a Firestore read of the REPORTED_USER collection. Each
 * document's phoneNumber is appended to the shared SessionConst list.
 */
package com.im.vao.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.firebase.firestore.FirebaseFirestore
import com.im.vao.R
import com.im.vao.activities.SessionConst

class UsersListingFragment : AvailableUsersFragment() {

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_users_listing
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        loadUsers()

        fetchReportedUsers()
    }

    /**
     * The list fills only once the query succeeds, so code reading it right after onViewCreated
     * may find it empty. A document without phoneNumber adds the string "null", and a failed query
     * adds nothing.
     */
    private fun fetchReportedUsers() {
        FirebaseFirestore.getInstance().collection("REPORTED_USER")
                .get()
                .addOnSuccessListener { querySnapshot ->
                    querySnapshot.documents.onEach { doc ->
                        SessionConst.reportedUsersList.add(doc.data?.get("phoneNumber").toString())
                    }
                }
                .addOnFailureListener { }

    }

    companion object {
        val TAG = UsersListingFragment::class.java.canonicalName

        fun newInstance(): UsersListingFragment {
            return UsersListingFragment()
        }
    }

}
