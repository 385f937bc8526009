/*
 * Posts a JSON string to a URL and returns the response body as text.
 */
package com.drarenor.athena.executionengine.trans.service;

import java.util.Map;

public interface ITransHttpClient {

    String doPost(String url, Map<String,String> reqParams, String jsonString);
}
