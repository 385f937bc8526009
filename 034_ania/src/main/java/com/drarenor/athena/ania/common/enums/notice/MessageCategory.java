/*
 * Lists four message categories (assistant, conversation, message and notice), each holding the
 * lowercase string code returned by getCategory.
 */
package com.drarenor.athena.ania.common.enums.notice;

/**
 * 消息类别
 */
public enum MessageCategory {
    /** ASSISTANT  消息类型 **/
    ASSISTANT("assistant"),
    /** CONVERSATION 会话类型 **/
    CONVERSATION("conversation"),
    MESSAGE("message"),
    /** NOTICE  通知类型 **/
    NOTICE("notice");
    private String category ;

    public String getCategory() {
        return category;
    }

    MessageCategory(final String category) {
        this.category = category;
    }
}
