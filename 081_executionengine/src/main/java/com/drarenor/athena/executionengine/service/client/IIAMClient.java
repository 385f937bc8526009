/*
 * Declares a client that looks up user information for a token, with a flag that marks business
 * calls.
 */
package com.drarenor.athena.executionengine.service.client;

import com.alibaba.fastjson.JSONObject;

public interface IIAMClient {
    JSONObject getUserInfoByToken(String token, boolean isBizCall);
}
