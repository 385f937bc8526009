/*
 * Wraps a JSON request and its ChatGptRequestLog record as a Spring application event. The setters
 * return this, so the fields can be filled in one chain after construction, and the getters hand
 * back the stored references as given.
 */
package com.drarenor.athena.ania.eventbus.agile.event;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.mongo.domain.ChatGptRequestLog;

import java.util.Date;

import org.springframework.context.ApplicationEvent;

public class TokenEvent extends ApplicationEvent {



    private JSONObject request;

    private ChatGptRequestLog  chatGptRequestLog;


    /**
     * The caller sets this field; it is separate from the timestamp that ApplicationEvent records
     * at construction, and it stays null if never set.
     */
    private Date createTime;

    /**
     * The superclass rejects a null source, so callers must pass a real publishing object.
     */
    public TokenEvent(Object source) {
        super(source);
    }

    public JSONObject getRequest() {
        return request;
    }

    public ChatGptRequestLog getChatGptRequestLog() {
        return chatGptRequestLog;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public TokenEvent setRequest(JSONObject request) {
        this.request = request;
        return this;
    }

    public TokenEvent setChatGptRequestLog(ChatGptRequestLog chatGptRequestLog) {
        this.chatGptRequestLog = chatGptRequestLog;
        return this;
    }

    public TokenEvent setCreateTime(Date createTime) {
        this.createTime = createTime;
        return this;
    }
}
