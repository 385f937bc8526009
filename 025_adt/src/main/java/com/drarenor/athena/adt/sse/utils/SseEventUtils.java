/*
 * Checks a collected list of scrum-stream events for a terminating event.
 */
package com.drarenor.athena.adt.sse.utils;

import com.drarenor.athena.adt.sse.domain.EventData;
import com.drarenor.athena.adt.sse.domain.SseScrumEventEnum;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class SseEventUtils {

    private SseEventUtils() {
    }

    /**
     * 语义流是否已正常结束: 收到过解析结果或解析完成事件
     */
    public static boolean noScrumTerminate(List<EventData> scrumEventDatas) {
        // A null or empty list counts as not terminated.
        if (CollectionUtils.isEmpty(scrumEventDatas)) {
            return false;
        }
        // The constant is on the left of equals, so an event with a null name simply does not
        // match.
        return scrumEventDatas.stream().anyMatch(eventData ->
                SseScrumEventEnum.SCRUMBI_RESULT.getEvent().equals(eventData.getEvent())
                        || SseScrumEventEnum.SCRUMBI_DONE.getEvent().equals(eventData.getEvent()));
    }
}
