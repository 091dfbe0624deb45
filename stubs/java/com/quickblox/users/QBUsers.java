/* Stand-in for the QuickBlox SDK's QBUsers (the real SDK and its server can't be had here). */
package com.quickblox.users;

import com.quickblox.core.Performer;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.core.server.QBServer;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;

/**
 * Every request goes to QBServer via a Performer, whereas the SDK's QBUsers calls the QuickBlox
 * REST API.
 */
public final class QBUsers {
    public static Performer<QBUser> signUp(QBUser user) {
        return QBServer.request(server -> server.signUp(user));
    }

    public static Performer<QBUser> signIn(QBUser user) {
        return QBServer.request(server -> server.signIn(user));
    }

    public static Performer<QBUser> getUserByLogin(String login) {
        return QBServer.request(server -> server.userByLogin(login));
    }

    public static Performer<ArrayList<QBUser>> getUsers(QBPagedRequestBuilder builder) {
        return QBServer.request(server -> server.users(builder));
    }

    public static Performer<QBUser> updateUser(QBUser user) {
        return QBServer.request(server -> server.updateUser(user));
    }

    public static Performer<Void> deleteUser(int id) {
        return QBServer.request(server -> server.deleteUser(id));
    }

    public static Performer<Void> signOut() {
        return QBServer.request(QBServer::signOut);
    }
}
