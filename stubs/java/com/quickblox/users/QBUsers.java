/* Stand-in for the QuickBlox SDK's QBUsers (the real SDK and its server can't be had here). */
package com.quickblox.users;

import com.quickblox.core.Performer;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.core.server.QBServer;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;

/** User requests to the in-process server. Results are copies; lists and look-ups carry no passwords. */
public final class QBUsers {
    private QBUsers() {
    }

    /** 422 when the login is taken or login/password are blank; the result has id and dates set. */
    public static Performer<QBUser> signUp(final QBUser user) {
        return QBServer.request(server -> server.signUp(user));
    }

    /** 401 on a wrong login or password; the user becomes the session user. */
    public static Performer<QBUser> signIn(final QBUser user) {
        return QBServer.request(server -> server.signIn(user));
    }

    /** 404 when there is no user with that login. */
    public static Performer<QBUser> getUserByLogin(final String login) {
        return QBServer.request(server -> server.userByLogin(login));
    }

    /** Sorted by the builder's "order" rule, then paged. */
    public static Performer<ArrayList<QBUser>> getUsers(final QBPagedRequestBuilder builder) {
        return QBServer.request(server -> server.users(builder));
    }

    /** Updates full name, email, phone and custom data (those that are set) of the user with that id. */
    public static Performer<QBUser> updateUser(final QBUser user) {
        return QBServer.request(server -> server.updateUser(user));
    }

    /** 404 when there is no such user. */
    public static Performer<Void> deleteUser(final int id) {
        return QBServer.request(server -> {
            server.deleteUser(id);
            return null;
        });
    }

    public static Performer<Void> signOut() {
        return QBServer.request(server -> {
            server.signOut();
            return null;
        });
    }
}
