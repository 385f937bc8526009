/*
 * Holds one page of news results with the unread count and a red-dot flag.
 */
package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.portal.News;

import lombok.Data;

import java.util.List;

/**
 * totalUnreadCount and isRed start at 0 and false, while totalResults starts null.
 */
@Data
public class NewsPageQueryResp {
    private List<News> newsList;
    // 总未读数
    private Integer totalUnreadCount = 0;
    // 是否显示小红点
    private boolean isRed = false;
    // 全部结果数量
    private Integer totalResults;
}
