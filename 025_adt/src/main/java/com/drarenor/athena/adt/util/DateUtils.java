/*
 * Computes the whole-second gap between an ask time and an answer time.
 */
package com.drarenor.athena.adt.util;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Objects;

public class DateUtils {

    private DateUtils() {
    }

    /**
     * 提问到回答的耗时(秒), 任一时间为空时为 null
     */
    public static Long calculateAndSetDuration(LocalDateTime askTime, LocalDateTime answerTime) {
        if (Objects.isNull(askTime) || Objects.isNull(answerTime)) {
            return null;
        }
        // Fractions of a second are dropped, and an answer time before the ask time gives a
        // negative count.
        return Duration.between(askTime, answerTime).getSeconds();
    }
}
