/*
 * Exposes one Hutool Snowflake generator as a Spring component, so callers obtain long ids through
 * nextId.
 */
package com.drarenor.athena.athenadeployer.utils;

import cn.hutool.core.lang.Snowflake;
import cn.hutool.core.util.IdUtil;

import org.springframework.stereotype.Component;

/**
 * 雪花算法 id 生成
 */
@Component
public class IdWorker {

    private final Snowflake snowflake = IdUtil.getSnowflake();

    public long nextId() {
        return snowflake.nextId();
    }
}
