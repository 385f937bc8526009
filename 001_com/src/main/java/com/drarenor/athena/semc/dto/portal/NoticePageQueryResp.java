/*
 * Result of a paged notice query: notices, unread count and total.
 */
package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.portal.Notice;

import java.util.List;

import lombok.Data;

/**
 * @Description 通知分页查询返回结果
 */
@Data
public class NoticePageQueryResp {
    private List<Notice> noticeList;
    private Integer totalUnreadCount = 0;
    private boolean isRed = false;
    private Integer totalResults;
}
