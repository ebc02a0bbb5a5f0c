// Stand-in for the Facebook SDK (sign-in service): the token of the signed-in user. It also
// carries the user's id, name and email, which the GraphRequest stand-in answers from.
package com.facebook;

public class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String userId;
    final String name;
    final String email;

    public AccessToken(String token, String userId, String name, String email) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
