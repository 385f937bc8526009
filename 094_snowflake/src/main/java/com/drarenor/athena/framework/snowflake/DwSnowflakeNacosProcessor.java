/*
 * Static helpers that reach Nacos service discovery through Spring beans fetched with
 * JaSpringBeanUtil: a check that registration is enabled, the NamingService for the configured
 * Nacos properties, the service and group names, and the list of instances.
 * getCurrentInstanceWithRetry finds this application's own registered instance by matching ip and
 * port. The other helpers use the discovery properties bean without a null check, so
 * checkRegistered guards them when called first.
 */
package com.drarenor.athena.framework.snowflake;

import com.alibaba.cloud.nacos.NacosDiscoveryProperties;
import com.alibaba.cloud.nacos.NacosServiceManager;
import com.alibaba.nacos.api.exception.NacosException;
import com.alibaba.nacos.api.naming.NamingService;
import com.alibaba.nacos.api.naming.pojo.Instance;
import com.drarenor.athena.framework.snowflake.exception.SnowflakeInitException;
import com.galritor.agile.spring.util.JaSpringBeanUtil;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 雪花算法使用的Nacos服务实例操作
 */
public class DwSnowflakeNacosProcessor {

    private static final Logger log = LoggerFactory.getLogger(DwSnowflakeNacosProcessor.class);

    /**
     * With a one-second pause after each failed pass, the search sleeps at most five times before
     * giving up with null.
     */
    private static final int INSTANCE_RETRY_TIMES = 5;

    private DwSnowflakeNacosProcessor() {
    }

    /**
     * 当前应用须开启Nacos服务注册
     */
    public static void checkRegistered() {
        NacosDiscoveryProperties properties = getDiscoveryProperties();
        if (properties == null || JaSpringBeanUtil.getBean(NacosServiceManager.class) == null || !properties.isRegisterEnabled()) {
            throw new SnowflakeInitException("服务未注册到Nacos");
        }
    }

    public static NamingService getNamingService() {
        // If either bean lookup returns null, this line fails with a NullPointerException.
        return JaSpringBeanUtil.getBean(NacosServiceManager.class).getNamingService(getDiscoveryProperties().getNacosProperties());
    }

    /**
     * 按本机ip和端口查找当前实例，注册可能稍晚完成，未找到时重试
     */
    public static Instance getCurrentInstanceWithRetry(NamingService namingService) {
        NacosDiscoveryProperties properties = getDiscoveryProperties();
        for (int i = 0; i < INSTANCE_RETRY_TIMES; i++) {
            for (Instance instance : getAllInstances(namingService)) {
                // Both ip and port must match, so other instances on the same host with different
                // ports are skipped.
                if (properties.getIp().equals(instance.getIp()) && properties.getPort() == instance.getPort()) {
                    return instance;
                }
            }
            try {
                TimeUnit.SECONDS.sleep(1);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so callers can still see it, and the search stops
                // with null at once.
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return null;
    }

    public static String getServiceName() {
        return getDiscoveryProperties().getService();
    }

    public static String getGroupName() {
        return getDiscoveryProperties().getGroup();
    }

    public static List<Instance> getAllInstances(NamingService namingService) {
        try {
            return namingService.getAllInstances(getServiceName(), getGroupName());
        } catch (NacosException e) {
            log.error("获取Nacos服务实例失败", e);
            // A Nacos failure is logged and counted as no instances, so the retry loop just tries
            // again after its pause.
            return Collections.emptyList();
        }
    }

    private static NacosDiscoveryProperties getDiscoveryProperties() {
        return JaSpringBeanUtil.getBean(NacosDiscoveryProperties.class);
    }
}
