/*
 * Singleton Spring bean holding one token string shared by all callers.
 */
package com.drarenor.athena.atdm.importstatistics.entity;

import lombok.Data;
import org.springframework.stereotype.Component;

/**
 * 访问DMC用的用户token，由DmcService定时刷新
 */
@Data
@Component
public class DMCTokenBean {

    /**
     * volatile makes a newly set token visible to every thread without locking.
     */
    private volatile String token;
}
