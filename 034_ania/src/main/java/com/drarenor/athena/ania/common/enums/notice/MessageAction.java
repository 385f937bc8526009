/*
 * Lists the three kinds of change a message can undergo, each carrying a lowercase string code
 * read through getAction.
 */
package com.drarenor.athena.ania.common.enums.notice;

/**
 * 消息类型 ：消息变更的操作
 */
public enum MessageAction {

    CREATED("created"),
    UPDATE("update"),
    DELETED("deleted")
    ;

    private final String action ;

    public String getAction() {
        return action;
    }

    MessageAction(final String action) {
        this.action = action;
    }
}
