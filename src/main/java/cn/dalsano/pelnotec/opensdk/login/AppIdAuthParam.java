/*
 * Carries the values of one app-id sign-in. OpenApi.loginByAppId copies each field unchanged, as a
 * string, into the login request next to the app id from OpenSDKConfig. The signature was made by
 * the host's server over these values, so none of them should change after signing.
 */
package cn.dalsano.pelnotec.opensdk.login;

/**
 * Sign-in by app id: the user and the signature the host's server made for the app id, nonce and
 * expire time (seconds).
 */
public class AppIdAuthParam {

    /**
     * Sent as expire_time; being a string, it goes out exactly as the host wrote it.
     */
    private String expireTime;
    private String nonce;
    private String signature;
    private String userName;
    private String userId;
    private String account;

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
