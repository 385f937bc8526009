/*
 * Spring bean that holds ATMC settings bound from configuration, such as platform service URIs,
 * mock and test switches and message retry counts, plus a snapshot of the host, memory and JVM
 * timing. The settings are fixed once they are bound. The snapshot fields stay null or zero until
 * refresh() fills them, and each later call overwrites them, except the IP address, which
 * refresh() sets only while it is still null.
 */
package com.drarenor.athena.atmc.http.env;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * ATMC 环境设定：各平台服务地址、重试次数与执行环境快照
 */
@Component
@Data
@FieldDefaults(level = AccessLevel.PRIVATE)
public class EnvProperties {
    private static final Logger log = LoggerFactory.getLogger(EnvProperties.class);

    /**
     * Each URI and id defaults to empty rather than null when its property is absent.
     */
    @Value("${ptm.uri:}")
    String ptmUri;
    @Value("${asa.uri:}")
    String asaUri;
    @Value("${aim.uri:}")
    String aimUri;
    @Value("${im.uri:}")
    String imUri;
    @Value("${iam.dmcUri:}")
    String iamDmcUri;
    @Value("${web.uri:}")
    String webUri;
    @Value("${web.adscUri:}")
    String webAdscUri;
    @Value("${web.mobileUri:}")
    String mobileWebUri;
    @Value("${mobile.uri:}")
    String mobileUri;
    @Value("${console.uri:}")
    String consoleUri;
    @Value("${semc.appId:}")
    String semcAppId;
    @Value("${athena.defaultLanguage:SIMPLIFIED_CHINESE}")
    String defaultLanguage;
    @Value("${athena.externalCommonTenantId:}")
    String externalCommonTenantId;
    @Value("${recycle.userName:}")
    String recycleUserName;
    @JsonIgnore
    @Value("${recycle.password:}")
    String recyclePassword;
    @Value("${athena.mock.mockUser:}")
    String athenaMockUser;
    @Value("${athena.mock.mockTenantId:}")
    String athenaMockTenantId;
    @Value("${athena.mock.mockEnv:}")
    String athenaMockEnv;
    @Value("${athena.testEnv:false}")
    boolean testEnv;
    @Value("${bpm.mq.retryCount:3}")
    int bpmMqRetryCount;
    @Value("${appExpireChange.mq.retryCount:3}")
    int appExpireChangeMqRetryCount;

    String host;
    String ipAddress;
    String osName;
    long freeMemory;
    long totalMemory;
    long maxMemory;
    LocalDateTime startTime;
    long runtime;

    /**
     * Two integer divisions truncate to whole MiB: 1,610,612,736 bytes becomes 1,572,864, then
     * 1536, and anything under 1 MiB becomes 0.
     */
    static long byteToM(long byteNum) {
        return byteNum / 1024 / 1024;
    }

    /**
     * 重新取得主机、内存与进程启动时间
     */
    public void refresh() {
        RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
        Runtime rt = Runtime.getRuntime();
        setFreeMemory(byteToM(rt.freeMemory()));
        setTotalMemory(byteToM(rt.totalMemory()));
        setMaxMemory(byteToM(rt.maxMemory()));
        setOsName(System.getProperty("os.name"));
        try {
            InetAddress localHost = InetAddress.getLocalHost();
            setHost(localHost.getHostName());
            // The host name is read again on every refresh, but the IP is kept from the first
            // successful lookup.
            if (ipAddress == null) {
                ipAddress = localHost.getHostAddress();
            }
        } catch (UnknownHostException e) {
            log.error("UnknownHostException:{}", e.getMessage());
            // When the lookup fails, the host becomes 未知 and any earlier IP is left unchanged.
            setHost("未知");
        }
        // The conversion uses a fixed UTC+8 offset, not the system zone, so the value reads as
        // UTC+8 wall time on any server.
        setStartTime(Instant.ofEpochMilli(runtimeMXBean.getStartTime()).atZone(ZoneOffset.ofHours(8)).toLocalDateTime());
        // Uptime is in milliseconds and is not converted.
        setRuntime(runtimeMXBean.getUptime());
    }
}
