package com.drarenor.athena.atmc.common.bizrecord.domain;

/**
 * Strategy keys for business record management; only email sending scoped by activity is defined
 * here.
 */
public enum BizManageStrategyEnum {
    /**
     * Email send manage by activity biz manage strategy enum.
     */
    EMAIL_SEND_MANAGE_BY_ACTIVITY
}
