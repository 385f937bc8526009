/*
 * At application start-up, unless disabled, this code works out a snowflake worker id and
 * publishes it through AthenaWorkerIdAdapter.INSTANCE. In a local environment the id and bit width
 * come straight from properties. Otherwise it fetches the Nacos beans and finds this instance by
 * ip:port among the service's registered instances. Then, under a Redis lock named after the
 * application, it collects the worker ids in the other instances' metadata, picks the highest free
 * one, writes it into its own metadata and registers again. Every failure on this path is logged
 * and rethrown as a BusinessException from the listener.
 */
package com.drarenor.athena.framework.snowflake;

import com.alibaba.cloud.nacos.NacosDiscoveryProperties;
import com.alibaba.cloud.nacos.NacosServiceManager;
import com.alibaba.nacos.api.exception.NacosException;
import com.alibaba.nacos.api.naming.NamingService;
import com.alibaba.nacos.api.naming.pojo.Instance;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.galritor.agile.framework.core.config.JaEnvProperty;
import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.util.algorithm.id.snowflake.WorkerIdConfig;
import com.galritor.agile.middleware.redis.JaRedisLock;
import com.galritor.agile.middleware.redis.meta.JaRedisLockEntity;
import com.galritor.agile.spring.util.JaSpringBeanUtil;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;

public class AthenaRegistrationEventListener {

    private static final Logger log = LoggerFactory.getLogger(AthenaRegistrationEventListener.class);

    /**
     * Metadata key shared by getUsedWorkerIds, which reads it, and updateAndRegisterInstance,
     * which writes it, so both sides see the same ids.
     */
    private static final String WORKER_ID_KEY = "snowflake.worker.id";
    /**
     * The %s takes the application name, so only instances of one application wait on each other
     * while choosing an id.
     */
    private static final String LOCK_KEY_PATTERN = "athena:snowflake:init:workId:%s";
    private static final int MIN_WORKER_ID = 0;
    /**
     * Ids run 0 to 63, so at most 64 instances of one service can hold a distinct id at the same
     * time; fewer when athena.snowflake.workerIdBit is below 6.
     */
    private static final int MAX_WORKER_ID = 63;
    /**
     * Sentinel for missing or unparsable metadata; it lies below MIN_WORKER_ID, so the range
     * filter in getUsedWorkerIds drops it.
     */
    private static final int INVALID_WORKER_ID = -1;
    private static final String ENABLE_KEY = "athena.snowflake.enable";
    private static final String WORKER_ID_BIT_KEY = "athena.snowflake.workerIdBit";
    private static final String LOCAL_WORKER_ID_KEY = "athena.snowflake.local.worker-id";

    /**
     * Filled on the first cloud initialisation by ensureDependenciesAvailable and null before
     * that.
     */
    private volatile NacosDiscoveryProperties discoveryProperties;
    private volatile NacosServiceManager nacosServiceManager;

    @EventListener(ApplicationReadyEvent.class)
    public void onApplicationReady() {
        // The property defaults to true, so only an explicit false skips initialisation.
        if (!isSnowflakeEnabled()) {
            log.info("雪花算法未启用，跳过初始化");
            return;
        }

        try {
            WorkerIdConfig workerIdConfig = resolveWorkerIdConfig();
            // The handler returns the same config on every call; INSTANCE stays null until this
            // assignment runs.
            AthenaWorkerIdAdapter.INSTANCE = () -> workerIdConfig;
            log.info("雪花算法工作节点配置完成");
        } catch (Exception e) {
            log.error("雪花算法初始化失败", e);
            throw new BusinessException("雪花算法初始化失败", e);
        }
    }

    private boolean isSnowflakeEnabled() {
        return JaProperty.getBoolean(ENABLE_KEY, Boolean.TRUE);
    }

    private WorkerIdConfig resolveWorkerIdConfig() {
        if (isLocalEnvironment()) {
            return createLocalWorkerConfig();
        }
        return createCloudWorkerConfig();
    }

    private WorkerIdConfig createLocalWorkerConfig() {
        // Local defaults are id 0 and 6 bits, with no coordination, so two local instances with
        // the same settings get the same id.
        int workerId = JaProperty.getInteger(LOCAL_WORKER_ID_KEY, 0);
        long workerIdBit = JaProperty.getLong(WORKER_ID_BIT_KEY, 6L);

        log.info("本地环境使用固定工作节点ID: {}", workerId);
        return WorkerIdConfig.builder()
                .workerId(workerId)
                .workerIdBit(workerIdBit)
                .build();
    }

    private WorkerIdConfig createCloudWorkerConfig() {
        ensureDependenciesAvailable();

        NamingService namingService = getNamingService();
        Instance currentInstance = getCurrentInstance(namingService);

        // Null when no registered instance has the ip and port held in discoveryProperties, for
        // example before this instance appears in Nacos.
        if (currentInstance == null) {
            throw new BusinessException("当前服务实例不存在");
        }

        int workerId = assignWorkerIdWithLock(namingService, currentInstance);

        return WorkerIdConfig.builder()
                .workerId(workerId)
                .workerIdBit(JaProperty.getLong(WORKER_ID_BIT_KEY, 6L))
                .build();
    }

    /**
     * Reading the used ids and registering the chosen one both happen inside the lock, so two
     * instances starting together can't both see the same id as free.
     */
    private int assignWorkerIdWithLock(NamingService namingService, Instance instance) {
        String lockKey = createDistributedLockKey();
        JaRedisLockEntity lockEntity = createLockEntity(lockKey);

        return JaRedisLock.lock(lockEntity, () -> {
            int workerId = findAvailableWorkerId(namingService);
            updateAndRegisterInstance(namingService, instance, workerId);
            return workerId;
        });
    }

    private int findAvailableWorkerId(NamingService namingService) {
        Set<Integer> usedIds = getUsedWorkerIds(namingService);

        return findAvailableId(usedIds)
                .orElseThrow(() -> new BusinessException("无可用工作节点ID (" + MIN_WORKER_ID + "-" + MAX_WORKER_ID + ")"));
    }

    private void updateAndRegisterInstance(NamingService namingService, Instance instance, int workerId)
            throws NacosException {
        // Changes the Instance object taken from getAllInstances and registers it again, so its
        // other metadata entries are kept.
        instance.getMetadata().put(WORKER_ID_KEY, String.valueOf(workerId));
        namingService.registerInstance(getServiceName(), getGroupName(), instance);

        log.info("注册实例完成，工作节点ID: {}", workerId);
    }

    private boolean isLocalEnvironment() {
        return JaEnvProperty.isLocal();
    }

    private void ensureDependenciesAvailable() {
        if (discoveryProperties == null) {
            discoveryProperties = JaSpringBeanUtil.getBean(NacosDiscoveryProperties.class);
        }
        if (nacosServiceManager == null) {
            nacosServiceManager = JaSpringBeanUtil.getBean(NacosServiceManager.class);
        }

        // Cloud initialisation stops here unless both beans resolved.
        if (discoveryProperties == null || nacosServiceManager == null) {
            throw new BusinessException("Nacos依赖未找到，请检查配置");
        }
    }

    private String createDistributedLockKey() {
        return String.format(LOCK_KEY_PATTERN, JaEnvProperty.getApplicationName());
    }

    private JaRedisLockEntity createLockEntity(String lockKey) {
        return JaRedisLockEntity.builder()
                .lockKey(lockKey)
                .build();
    }

    private NamingService getNamingService() {
        return nacosServiceManager.getNamingService(discoveryProperties.getNacosProperties());
    }

    private String getServiceName() {
        return discoveryProperties.getService();
    }

    private String getGroupName() {
        return discoveryProperties.getGroup();
    }

    private Instance getCurrentInstance(NamingService namingService) {
        String currentIp = discoveryProperties.getIp();
        int currentPort = discoveryProperties.getPort();

        // When two registered instances share an ip:port key, the first one listed is kept.
        Map<String, Instance> instanceMap = getAllInstances(namingService).stream()
                .collect(Collectors.toMap(
                        this::getInstanceKey,
                        Function.identity(),
                        (existing, replacement) -> existing
                ));

        // For host "a" and port 8080 the key is "a:8080"; the format must match getInstanceKey for
        // the lookup to succeed.
        String currentKey = createInstanceKey(currentIp, currentPort);
        return instanceMap.get(currentKey);
    }

    private String createInstanceKey(String ip, int port) {
        return ip + ":" + port;
    }

    private String getInstanceKey(Instance instance) {
        return instance.getIp() + ":" + instance.getPort();
    }

    private List<Instance> getAllInstances(NamingService namingService) {
        try {
            return namingService.getAllInstances(getServiceName(), getGroupName());
        } catch (NacosException e) {
            log.error("获取Nacos服务实例失败", e);
            // A lookup failure is fatal, so an unread instance list never makes every id look free.
            throw new BusinessException("获取Nacos服务实例失败", e);
        }
    }

    /**
     * Metadata values "5", absent, "x" and "70" give {5}, since -1 and 70 fall outside 0 to 63; an
     * id already in this instance's own metadata also counts as used.
     */
    private Set<Integer> getUsedWorkerIds(NamingService namingService) {
        return getAllInstances(namingService).stream()
                .map(Instance::getMetadata)
                .map(metadata -> metadata.get(WORKER_ID_KEY))
                .map(this::safeParseWorkerId)
                .filter(id -> id >= MIN_WORKER_ID && id <= MAX_WORKER_ID)
                .collect(Collectors.toSet());
    }

    /**
     * Null and non-numeric values both become INVALID_WORKER_ID, so one bad entry never stops the
     * scan of the others.
     */
    private int safeParseWorkerId(String value) {
        if (value == null) {
            return INVALID_WORKER_ID;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            log.warn("无效的WorkerID格式: '{}'", value);
            return INVALID_WORKER_ID;
        }
    }

    /**
     * Scans downward from the largest id the configured worker bits hold (63 for 6 bits or more),
     * so with ids 63 and 62 taken the result is 61; empty only when all of them are used.
     */
    private Optional<Integer> findAvailableId(Set<Integer> usedIds) {
        // 从最大值开始查找可用ID
        for (int id = DwSnowflakeIdConfigUtil.maxWorkerId(); id >= MIN_WORKER_ID; id--) {
            // Ids are tried one by one; usedIds only holds values from 0 to 63 after filtering.
            if (!usedIds.contains(id)) {
                log.info("分配工作节点ID: {}", id);
                return Optional.of(id);
            }
        }
        // Reached only when every id from the upper bound down to 0 is taken;
        // findAvailableWorkerId turns this into a BusinessException.
        return Optional.empty();
    }
}
