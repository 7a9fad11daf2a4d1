/*
 * Holds four credential strings (access token, refresh token, client id, client secret). The
 * constructor sets them once, and they are only read back through getters or joined by toString.
 */
package com.evsalor.pancam.customer.type;

public class ICatchGLCredential {

    private String access_token;
    private String refresh_token;
    private String client_id;
    private String client_secret;

    public String getAccessToken() {
        return access_token;
    }

    public String getRefreshToken() {
        return refresh_token;
    }

    public String getClientSecret() {
        return client_secret;
    }

    public String getClientId() {
        return client_id;
    }

    public ICatchGLCredential(String access_token, String refresh_token, String client_id, String client_secret) {
        this.access_token = access_token;
        this.refresh_token = refresh_token;
        this.client_id = client_id;
        this.client_secret = client_secret;
    }

    /**
     * Joins the fields in constructor order with ";" and no trailing separator, e.g. "a;r;c;s". A
     * null field prints as "null", and a value that itself contains ";" makes the joined string
     * ambiguous to split.
     */
    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append(access_token).append(";");
        sb.append(refresh_token).append(";");
        sb.append(client_id).append(";");
        sb.append(client_secret);
        return sb.toString();
    }

}
