// Stand-in for the Twitter Kit's User model (Twitter login, a sign-in service).
package com.twitter.sdk.android.core.models;

/**
 * Has only a few of Twitter Kit's User fields.
 */
public class User {

    public final long id;
    public final String idStr;
    public final String name;
    public final String email;
    public final String profileImageUrl;

    public User(long id, String name, String email, String profileImageUrl) {
        this.id = id;
        this.idStr = String.valueOf(id);
        this.name = name;
        this.email = email;
        this.profileImageUrl = profileImageUrl;
    }
}
