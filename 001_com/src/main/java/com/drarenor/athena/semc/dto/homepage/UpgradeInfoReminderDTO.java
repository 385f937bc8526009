package com.drarenor.athena.semc.dto.homepage;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 升级公告信息：是否有未读消息提醒信息
 */
@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class UpgradeInfoReminderDTO {
    /**
     * 是否有未读消息
     */
    private int reminderType;

    /**
     * 未读信息总数
     */
    private Long unreadCount;
}
