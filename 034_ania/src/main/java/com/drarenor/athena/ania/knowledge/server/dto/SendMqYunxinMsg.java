/*
 * A queued IM message that is turned into either a custom or a text message. Each builder copies
 * the sender and receiver accounts, the assistant code and msgExt into the message it builds;
 * source, ids and extParam are not used by either builder.
 */
package com.drarenor.athena.ania.knowledge.server.dto;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.dto.CustomMsg;
import com.drarenor.athena.ania.dto.TextMsg;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

/**
 * A message queued for the IM: text or custom content from one account to another, and the ids
 * and extras of the question it answers.
 */
@Data
public class SendMqYunxinMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String msgidServer;

    private String assistantCode;

    private Integer assistantSubType;

    private String customerAccId;

    private String from;

    private String to;

    private String text;

    private Map<String, Object> customMsg;

    private String ext;

    private JSONObject msgExt;

    private Map<String, Object> extParam;

    private String source;

    public CustomMsg buildCustomMsg() {
        CustomMsg msg = new CustomMsg(customMsg, assistantCode);
        msg.setAccount(from, to);
        msg.setExt(msgExt);
        return msg;
    }

    public TextMsg buildTextMsg() {
        TextMsg msg = new TextMsg(text, assistantCode);
        msg.setFrom(from);
        msg.setTo(to);
        // For text messages msgExt is optional and a null leaves ext unset, whereas buildCustomMsg
        // passes msgExt on even when it is null.
        if (msgExt != null) {
            msg.setExt(new JSONObject(msgExt));
        }
        return msg;
    }
}
