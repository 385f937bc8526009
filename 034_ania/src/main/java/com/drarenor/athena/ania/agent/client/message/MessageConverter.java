/*
 * Contract for turning one raw agent stream message string into a JSON object.
 */
package com.drarenor.athena.ania.agent.client.message;

import com.alibaba.fastjson.JSONObject;

public interface MessageConverter {

    JSONObject convert(String message);
}
