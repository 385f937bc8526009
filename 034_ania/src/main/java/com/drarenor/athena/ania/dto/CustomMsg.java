/*
 * Data holder for a custom message between two IM accounts. The constructor sets the body and
 * skill type, setAccount sets the two accounts, and ext starts as an empty object.
 */
package com.drarenor.athena.ania.dto;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A custom (JSON) message from one IM account to another; skillType is the assistant that sends it.
 */
@Data
@NoArgsConstructor
public class CustomMsg {

    private String from;

    private String to;

    private Map<String, Object> message;

    private String skillType;

    private JSONObject ext = new JSONObject();

    public CustomMsg(Map<String, Object> message, String skillType) {
        this.message = message;
        this.skillType = skillType;
    }

    public void setAccount(String from, String to) {
        this.from = from;
        this.to = to;
    }

    public void setExt(JSONObject ext) {
        // A null argument becomes an empty object, so putExt never runs on a null ext.
        this.ext = ext == null ? new JSONObject() : new JSONObject(ext);
    }

    public void putExt(String key, Object value) {
        ext.put(key, value);
    }
}
