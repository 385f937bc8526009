/*
 * Two ways a message is rendered: plain text or a custom layout.
 */
package com.drarenor.athena.adt.agileReport.constant;

/**
 * 消息界面呈现类型
 */
public enum MessageType {
    TEXT,
    CUSTOM
}
