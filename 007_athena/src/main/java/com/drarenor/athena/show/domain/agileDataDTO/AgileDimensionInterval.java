/*
 * Wraps interval entries, each a single string with both ends joined by '#'.
 */
package com.drarenor.athena.show.domain.agileDataDTO;

import java.util.List;
import lombok.Data;

@Data
public class AgileDimensionInterval {

    private List<IntervalData> data;

    @Data
    public static class IntervalData {
        /**
         * 区间，如 yyyy-MM-dd#yyyy-MM-dd
         */
        private String interval;
    }
}
