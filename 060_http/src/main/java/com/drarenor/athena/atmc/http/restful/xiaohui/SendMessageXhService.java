/*
 * Contract for sending a message given as a raw JSONObject, a MessageDTO or a MessageUrlDTO;
 * implementations decide how it is delivered.
 */
package com.drarenor.athena.atmc.http.restful.xiaohui;

import com.drarenor.athena.atmc.http.restful.xiaohui.model.MessageDTO;
import com.drarenor.athena.atmc.http.restful.xiaohui.model.MessageUrlDTO;

import net.sf.json.JSONObject;

/**
 * 发送消息到小薇服务
 */
public interface SendMessageXhService {

    void send(JSONObject object);

    void send(MessageDTO messageDTO);

    void sendUrl(MessageUrlDTO messageDTO);

}
