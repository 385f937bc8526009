/*
 * Assigns this service instance a snowflake worker id once the Spring application is ready. On the
 * ready event it finds this instance in Nacos by ip and port. Then, under a Redis lock keyed by
 * application name, it collects the worker ids other instances publish in their metadata and picks
 * the highest free one. It writes that id into this instance's metadata, registers the instance
 * again and hands the id to AthenaWorkerIdHandler. Any failure is logged and rethrown as
 * SnowflakeInitException.
 */
package com.drarenor.athena.framework.snowflake.listener;

import com.alibaba.cloud.nacos.NacosDiscoveryProperties;
import com.alibaba.cloud.nacos.NacosServiceManager;
import com.alibaba.nacos.api.exception.NacosException;
import com.alibaba.nacos.api.naming.NamingService;
import com.alibaba.nacos.api.naming.pojo.Instance;
import com.drarenor.athena.framework.snowflake.DwSnowflakeIdConfigUtil;
import com.drarenor.athena.framework.snowflake.exception.InstanceNotFoundException;
import com.drarenor.athena.framework.snowflake.exception.SnowflakeInitException;
import com.drarenor.athena.framework.snowflake.exception.WorkerIdExhaustedException;
import com.drarenor.athena.framework.snowflake.handler.AthenaWorkerIdHandler;
import com.galritor.agile.framework.core.config.JaEnvProperty;
import com.galritor.agile.middleware.redis.JaRedisLock;
import com.galritor.agile.middleware.redis.meta.JaRedisLockEntity;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;

/**
 * 应用启动监听器，该监听器主要用于分配雪花算法的WorkerID
 */
public class AthenaRegistrationEventListener {

    private static final Logger log = LoggerFactory.getLogger(AthenaRegistrationEventListener.class);

    /**
     * Metadata key under which every instance publishes its worker id; it is read to find used ids
     * and written on assignment.
     */
    private static final String WORKER_ID_KEY = "snowflake.worker.id";

    /**
     * Formatted with the application name, so all instances of one application contend for one
     * lock while other applications don't.
     */
    private static final String LOCK_KEY_PREFIX = "athena:snowflake:init:workId:%s";

    private static final int MIN_WORKER_ID = 0;

    /**
     * Sentinel for missing or unparsable metadata; it lies below MIN_WORKER_ID, so the filter in
     * getUsedWorkerIds drops it.
     */
    private static final int INVALID_WORKER_ID = -1;

    private final NacosDiscoveryProperties discoveryProperties;

    private final NacosServiceManager nacosServiceManager;

    public AthenaRegistrationEventListener(NacosDiscoveryProperties discoveryProperties, NacosServiceManager nacosServiceManager) {
        this.discoveryProperties = discoveryProperties;
        this.nacosServiceManager = nacosServiceManager;
    }

    @EventListener(ApplicationReadyEvent.class)
    public void onApplicationReady() {
        try {
            processWorkerIdAssignment();
        } catch (Exception e) {
            log.error("雪花算法工作节点分配失败", e);
            // Propagates out of the ready-event listener instead of being swallowed, so startup
            // does not silently continue without a worker id.
            throw new SnowflakeInitException("雪花算法初始化失败", e);
        }
    }

    private void processWorkerIdAssignment() {
        NamingService namingService = getNamingService();
        // Looked up before locking; null means this ip and port aren't registered under the
        // configured service and group.
        Instance currentInstance = getCurrentInstance(namingService);

        if (currentInstance == null) {
            throw new InstanceNotFoundException("当前服务实例不存在");
        }

        String lockKey = String.format(LOCK_KEY_PREFIX, JaEnvProperty.getApplicationName());
        // The lock makes read, pick and register one step across instances of this application;
        // without it, two instances starting together could read the same used set and take the
        // same id.
        JaRedisLock.lock(JaRedisLockEntity.builder().lockKey(lockKey).build(), () -> {
            int workerId = assignWorkerId(namingService, currentInstance);
            // Reached only after registration succeeded, so a failed register leaves the handler's
            // worker id unchanged.
            AthenaWorkerIdHandler.INSTANCE.setWorkerId(workerId);
            log.info("雪花算法工作节点设置完成: {}", workerId);
            return null;
        });
    }

    private NamingService getNamingService() {
        return nacosServiceManager.getNamingService(discoveryProperties.getNacosProperties());
    }

    private Instance getCurrentInstance(NamingService namingService) {
        String currentIp = discoveryProperties.getIp();
        int currentPort = discoveryProperties.getPort();

        // Matched on ip and port only; if the lookup failed, an exception is thrown.
        return getAllInstances(namingService).stream()
                .filter(instance -> currentIp.equals(instance.getIp()) &&
                        currentPort == instance.getPort())
                .findFirst()
                .orElse(null);
    }

    private int assignWorkerId(NamingService namingService, Instance instance) throws NacosException {
        int workerId = findAvailableWorkerId(namingService);

        // Registering the instance again with the new metadata publishes the id, so instances that
        // assign later see it as used.
        updateInstanceMetadata(instance, workerId);
        registerInstance(namingService, instance);

        return workerId;
    }

    private int findAvailableWorkerId(NamingService namingService) {
        Set<Integer> usedIds = getUsedWorkerIds(namingService);
        // Exhausted only when all ids the worker bits hold (64 ids 0..63 for 6 bits) are present
        // in the instance metadata.
        return findNextAvailableId(usedIds)
                .orElseThrow(() -> new WorkerIdExhaustedException("无可用工作节点ID"));
    }

    /**
     * Instances whose metadata has no worker id, an unparsable one or a negative one add nothing,
     * and ids shared by several instances collapse into one entry in the set.
     */
    private Set<Integer> getUsedWorkerIds(NamingService namingService) {
        return getAllInstances(namingService).stream()
                .map(Instance::getMetadata)
                .map(metadata -> metadata.get(WORKER_ID_KEY))
                .map(this::safeParseInt)
                .filter(id -> id >= MIN_WORKER_ID)
                .collect(Collectors.toSet());
    }

    private int safeParseInt(String value) {
        try {
            // For example, "7" yields 7, while null or "x" yields -1.
            return value != null ? Integer.parseInt(value) : INVALID_WORKER_ID;
        } catch (NumberFormatException e) {
            log.warn("无效的WorkerID格式: {}", value);
            return INVALID_WORKER_ID;
        }
    }

    private Optional<Integer> findNextAvailableId(Set<Integer> usedIds) {
        // Scans down to 0 from the largest id the configured worker bits hold (63 for 6 bits or
        // more). For example, with used {63, 62} it picks 61.
        for (int id = DwSnowflakeIdConfigUtil.maxWorkerId(); id >= MIN_WORKER_ID; id--) {
            if (!usedIds.contains(id)) {
                log.info("分配工作节点ID: {}", id);
                return Optional.of(id);
            }
        }
        return Optional.empty();
    }

    private void updateInstanceMetadata(Instance instance, int workerId) {
        instance.getMetadata().put(WORKER_ID_KEY, String.valueOf(workerId));
    }

    /**
     * Uses the same service and group as getAllInstances, so the updated metadata lands where
     * getUsedWorkerIds reads it.
     */
    private void registerInstance(NamingService namingService, Instance instance) throws NacosException {
        namingService.registerInstance(
                discoveryProperties.getService(),
                discoveryProperties.getGroup(),
                instance
        );
    }

    private List<Instance> getAllInstances(NamingService namingService) {
        try {
            return namingService.getAllInstances(
                    discoveryProperties.getService(),
                    discoveryProperties.getGroup()
            );
        } catch (NacosException e) {
            log.error("获取Nacos服务实例失败", e);
            // Rethrown so a failed lookup is never taken as "no instances" and every id as free.
            throw new SnowflakeInitException("获取Nacos服务实例失败", e);
        }
    }
}
