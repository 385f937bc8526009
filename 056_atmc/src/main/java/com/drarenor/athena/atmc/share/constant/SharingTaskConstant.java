/*
 * Sets minutes as the time unit for sharing code lifetimes.
 */
package com.drarenor.athena.atmc.share.constant;

import java.util.concurrent.TimeUnit;

/**
 * 任务分享常量
 */
public interface SharingTaskConstant {
    TimeUnit SHARING_CODE_TTL_TIME_UNIT = TimeUnit.MINUTES;
}
