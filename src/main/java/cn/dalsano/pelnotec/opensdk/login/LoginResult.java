package cn.dalsano.pelnotec.opensdk.login;

/**
 * Success of OpenApi.loginByAppId; the host reads nothing from it.
 */
public class LoginResult {
}
