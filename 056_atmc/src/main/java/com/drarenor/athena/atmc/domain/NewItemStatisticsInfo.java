/*
 * Two counters: unread backlog items and unread tasks.
 */
package com.drarenor.athena.atmc.domain;

import lombok.Data;

/**
 * NewItemStatisticsInfo
 */
@Data
public class NewItemStatisticsInfo {
    private int unreadBacklogCount;
    private int unreadTaskCount;
}
