package com.drarenor.athena.athenadeployer.domain.dmc;

import lombok.Data;

import org.springframework.stereotype.Component;

/**
 * 当前 DMC 登录 token，由 DmcSchedule 定时刷新
 */
@Data
@Component
public class DMCTokenBean {
    /**
     * As a Spring bean, all injection points share this one token value.
     */
    private String token;
}
