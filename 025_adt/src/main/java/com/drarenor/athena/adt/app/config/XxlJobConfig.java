/*
 * Builds the XXL-Job Spring executor from xxl.job.* properties. Every property has a default, so
 * none of them must be configured for the bean to be created.
 */
package com.drarenor.athena.adt.app.config;

import com.xxl.job.core.executor.impl.XxlJobSpringExecutor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * XXL-Job 执行器: 注册本服务的 @XxlJob 任务(快照清理)
 */
@Configuration
public class XxlJobConfig {

    @Bean
    public XxlJobSpringExecutor xxlJobExecutor(@Value("${xxl.job.admin.addresses:}") String adminAddresses,
                                               @Value("${xxl.job.executor.appname:adt}") String appname,
                                               @Value("${xxl.job.executor.ip:}") String ip,
                                               @Value("${xxl.job.executor.port:9925}") int port,
                                               @Value("${xxl.job.accessToken:}") String accessToken) {
        XxlJobSpringExecutor executor = new XxlJobSpringExecutor();
        executor.setAdminAddresses(adminAddresses);
        executor.setAppname(appname);
        executor.setIp(ip);
        executor.setPort(port);
        executor.setAccessToken(accessToken);
        // Job log retention is fixed at seven days rather than read from a property like the
        // values above.
        executor.setLogRetentionDays(7);
        return executor;
    }
}
