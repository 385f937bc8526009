/*
 * Text message body: msgtype is fixed to "text" and the words go in text.content.
 */
package com.galritor.agile.framework.core.dapper.alarm.adapter.qywx.meta;

import lombok.Data;

/**
 * 企业微信文本消息
 */
@Data
public class JaQyWxMsgText {

    private String msgtype = "text";

    private Content text;

    @Data
    public static class Content {

        private String content;
    }
}
