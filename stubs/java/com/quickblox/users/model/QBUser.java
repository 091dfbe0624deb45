/* Stand-in for the QuickBlox SDK's QBUser (the real SDK and its server can't be had here). */
package com.quickblox.users.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Holds only these ten fields, unlike the SDK's QBUser, which also carries tags and further
 * profile fields.
 */
public class QBUser implements Serializable {
    private Integer id;
    private String login;
    private String password;
    private String fullName;
    private String email;
    private String phone;
    private String customData;
    private Date lastRequestAt;
    private Date updatedAt;
    private Date createdAt;

    public QBUser() {
    }

    public QBUser(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getLogin() { return login; }
    public void setLogin(String login) { this.login = login; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getFullName() { return fullName; }
    public void setFullName(String fullName) { this.fullName = fullName; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getCustomData() { return customData; }
    public void setCustomData(String customData) { this.customData = customData; }
    public Date getLastRequestAt() { return lastRequestAt; }
    public void setLastRequestAt(Date lastRequestAt) { this.lastRequestAt = lastRequestAt; }
    public Date getUpdatedAt() { return updatedAt; }
    public void setUpdatedAt(Date updatedAt) { this.updatedAt = updatedAt; }
    public Date getCreatedAt() { return createdAt; }
    public void setCreatedAt(Date createdAt) { this.createdAt = createdAt; }

    // Two users with the same (non-null) id are equal.
    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof QBUser && id != null && id.equals(((QBUser) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }
}
