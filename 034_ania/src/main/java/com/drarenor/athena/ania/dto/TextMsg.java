package com.drarenor.athena.ania.dto;

import com.alibaba.fastjson.JSONObject;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A text message from one IM account to another; skillType is the assistant that sends it.
 */
@Data
@NoArgsConstructor
public class TextMsg {

    private String from;

    private String to;

    private String text;

    private String skillType;

    /**
     * Starts empty so entries can be put without a null check; from and to stay null until set.
     */
    private JSONObject ext = new JSONObject();

    public TextMsg(String text, String skillType) {
        this.text = text;
        this.skillType = skillType;
    }
}
