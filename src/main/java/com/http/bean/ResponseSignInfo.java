package com.http.bean;

/**
 * Data of POST api/v3/user/get-saasapi-signature; nothing calls that service.
 */
public class ResponseSignInfo {
}
