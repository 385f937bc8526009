/*
 * Spring-managed holder for this app's settings and a snapshot of the running JVM and host. Each
 * @Value field takes a configuration property at bean creation: service base URIs default to an
 * empty string and most mock switches to false. The host and JVM fields are filled only by
 * refresh(), which reads the Runtime, the runtime and thread MX beans and the local host address.
 * Until refresh() first runs, those fields stay null or zero.
 */
package com.drarenor.athena.uibot.env;

import com.drarenor.athena.appcore.AppCoreProperties;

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
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@Data
@FieldDefaults(level = AccessLevel.PRIVATE)
public class EnvProperties {

    private static final Logger log = LoggerFactory.getLogger(EnvProperties.class);

    /**
     * Each URI falls back to an empty string when its property is absent, so callers see "" rather
     * than null.
     */
    @Value("${atmc.uri:}")
    String atmcUri;

    @Value("${atdm.uri:}")
    String atdmUri;

    @Value("${audc.uri:}")
    String audcUri;

    @Value("${adp.uri:}")
    String adpUri;

    @Value("${athena.mock.mockUser:}")
    String athenaMockUser;

    @Value("${athena.mock.mockTenantId:}")
    String athenaMockTenantId;

    @Value("${athena.mock.mockEnv:}")
    String athenaMockEnv;

    /**
     * Mock switches default to false, so mocking stays off unless the property is set to true.
     */
    @Value("${athena.mockMetadata:false}")
    boolean mockMetadata;

    @Value("${athena.mockQueryResult:false}")
    boolean mockQueryResult;

    @Value("${athena.mockActivityData:false}")
    boolean mockActivityData;

    @Value("${athena.mockRule:false}")
    boolean mockRule;

    /**
     * athena.mockTenantProduct
     */
    @Value("${athena.mockTenantProduct:false}")
    boolean mockTenantProduct;

    /**
     * athena.mockGetFieldsSeqByUser
     * 用户配置的order
     */
    @Value("${athena.mockGetFieldsSeqByUser:false}")
    boolean mockGetFieldsSeqByUser;

    /**
     * athena.mockOrderConditionsByUser
     * 用户配置不同条件下的orders
     */
    @Value("${athena.mockOrderConditionsByUser:false}")
    boolean mockOrderConditionsByUser;

    /**
     * athena.mockDict
     * 是否mock代码字典接口
     */
    @Value("${athena.mockDict:false}")
    boolean mockDict;

    /**
     * athena.mockActivityDef
     */
    @Value("${athena.mockActivityDef:false}")
    boolean mockActivityDef;

    /**
     * athena.mockTag
     */
    @Value("${athena.mockTag:false}")
    boolean mockTag;

    @Value("${taskEngine.ptmUri:}")
    String ptmUri;

    @Value("${iam.uri:}")
    String iamUri;

    @Value("${themeMap.uri:}")
    String webThemeMapUri;

    @Value("${themeMap.domainUri:}")
    String webThemeMapDomainUri;

    @Value("${themeMap.tagsystemUri:}")
    String tagsystemUri;

    @Value("${themeMap.presetLibraryUri:}")
    String presetLibraryUri;

    @Value("${themeMap.dataMapUri:}")
    String dataMapUri;

    @Value("${themeMap.knowledgeGraphUri:}")
    String knowledgeGraphUri;

    @Value("${bpm.uri:}")
    String bpmUri;

    @Value("${esp.uri:}")
    String espUri;

    @Value("${mdc.uri:}")
    String mdcUri;

    @Value("${eoc.uri:}")
    String eocUri;

    /**
     * 获取当前app的环境
     */
    @Value("${afc.env:}")
    String afcEnv;

    @Value("${afc.releaseUri:}")
    String afcReleaseUri;

    /**
     * 是否启用Mocker相关功能
     */
    @Value("${athena.mocker.enable:false}")
    boolean mockerEnable;

    /**
     * 缓存机制是否开启
     */
    @Value("${uibot.cache.enable:true}")
    boolean cacheEnable;

    @Autowired
    AppCoreProperties appCoreProperties;

    String host;

    String ipAddress;

    /**
     * Memory values are whole megabytes, produced by byteToM during refresh().
     */
    long freeMemory;

    long totalMemory;

    long maxMemory;

    String osName;

    long pid;

    LocalDateTime startTime;

    String classPath;

    String projectPath;

    long runtime;

    int threadCount;

    /**
     * Takes the text before '@' in the JVM runtime name. For example, "1234@node" gives 1234. A
     * part that is not numeric gives 0 instead of an exception.
     */
    static long tryGetPid() {
        final String pid;
        try {
            String name = ManagementFactory.getRuntimeMXBean().getName();
            pid = name.split("@")[0];
            return Long.parseLong(pid);
        } catch (NumberFormatException ex) {
            // ignore
            return 0;
        }
    }

    /**
     * Integer division truncates at each step. For example, 3,000,000 bytes becomes 2929 and then
     * 2, so any value under 1,048,576 bytes reports 0.
     */
    static long byteToM(long byteNum) {
        return byteNum / 1024 / 1024;
    }

    /**
     * Recomputes every snapshot field on each call, apart from the IP address, which is resolved
     * only once.
     */
    public void refresh() {
        RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
        final Runtime runtime = Runtime.getRuntime();

        long freeMemory = runtime.freeMemory();
        setFreeMemory(byteToM(freeMemory));

        long totalMemory = runtime.totalMemory();
        setTotalMemory(byteToM(totalMemory));

        long maxMemory = runtime.maxMemory();
        setMaxMemory(byteToM(maxMemory));

        setOsName(System.getProperty("os.name"));

        try {
            InetAddress localHost = InetAddress.getLocalHost();
            String hostName = localHost.getHostName();
            setHost(hostName);
            // Only the first successful lookup sets ipAddress. Later refreshes update the host
            // name but keep the stored address.
            if (ipAddress == null) {
                ipAddress = localHost.getHostAddress();
            }
        } catch (UnknownHostException e) {
            // On a lookup failure, host becomes a placeholder text and ipAddress keeps its earlier
            // value, which may be null.
            log.error("UnknownHostException:{}", e.getMessage());
            setHost("未知");
        }

        setIpAddress(ipAddress);

        long startTime = runtimeMXBean.getStartTime();

        // Uses a fixed UTC+8 offset whatever the system time zone is. For example, an epoch start
        // time of 0 becomes 1970-01-01T08:00.
        LocalDateTime startDate = Instant.ofEpochMilli(startTime).atZone(ZoneOffset.ofHours(8)).toLocalDateTime();
        setStartTime(startDate);

        // Uptime is in milliseconds since the JVM started.
        setRuntime(runtimeMXBean.getUptime());

        setThreadCount(ManagementFactory.getThreadMXBean().getThreadCount());

        setPid(tryGetPid());

    }
}
