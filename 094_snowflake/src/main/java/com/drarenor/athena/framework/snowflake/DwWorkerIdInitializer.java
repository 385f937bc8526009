/*
 * Gives each cloud instance of the application its own snowflake worker ID once the application is
 * ready, and installs it as the global worker-ID handler. Under a Redis lock keyed by application
 * name, it reads the worker IDs in the Nacos metadata of the service's instances. It then picks
 * the highest free one, writes it into the current instance's metadata and re-registers that
 * instance. Scanning and registering inside the same lock lets the next instance to take the lock
 * see the ID just claimed. Local runs and runs with the feature disabled keep the adapter's
 * default local handler.
 */
package com.drarenor.athena.framework.snowflake;

import com.alibaba.nacos.api.exception.NacosException;
import com.alibaba.nacos.api.naming.NamingService;
import com.alibaba.nacos.api.naming.pojo.Instance;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.galritor.agile.framework.core.config.JaEnvProperty;
import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.util.algorithm.id.snowflake.WorkerIdConfig;
import com.galritor.agile.middleware.redis.JaRedisLock;
import com.galritor.agile.middleware.redis.meta.JaRedisLockEntity;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;

public class DwWorkerIdInitializer {

    private static final Logger log = LoggerFactory.getLogger(DwWorkerIdInitializer.class);

    /**
     * Metadata key under which each instance publishes its worker ID; other instances read the
     * same key to find the IDs already taken.
     */
    private static final String WORKER_ID_KEY = "snowflake.worker.id";  // Nacos元数据键
    private static final String LOCK_KEY_PATTERN = "athena:snowflake:init:workId:%s";

    /**
     * Stored IDs outside 0..63 are ignored as unused; the search itself starts at maxWorkerId(),
     * which never exceeds 63.
     */
    private static final int MIN_WORKER_ID = 0;   // 最小工作节点ID
    private static final int MAX_WORKER_ID = 63;  // 最大工作节点ID（6位所能承载的最大值）
    /**
     * -1 is below MIN_WORKER_ID, so a missing or unparsable ID drops out of the used set.
     */
    private static final int INVALID_WORKER_ID = -1; // 无效值
    public final static String WORKER_ID_BIT_KEY = "athena.snowflake.workerIdBit";
    public final static String LOCAL_WORKER_ID_KEY = "athena.snowflake.local.worker-id";
    private final static String WORKER_ID_LOCK = "athena.snowflake.lock.timeout";

    @EventListener(ApplicationReadyEvent.class)
    public void onApplicationReady() {
        // 配置了，以配置文件为准
        if(Boolean.FALSE.equals(JaProperty.getBoolean("athena.snowflake.enable", true))){
            log.info("雪花算法未启用，跳过初始化");
            return;
        }
        // Local environments keep the fixed local handler the adapter starts with.
        if (JaEnvProperty.isLocal()) {
            log.info("本地环境，跳过初始化");
            return;
        }
        try {
            // 创建工作节点配置
            WorkerIdConfig workerIdConfig = createCloudWorkerConfig();

            // 设置全局配置
            DwWorkerIdAdapter.INSTANCE = () -> workerIdConfig;

            log.info("雪花算法工作节点配置完成");

        } catch (Exception e) {
            log.error("雪花算法初始化失败", e);
            // Rethrown after logging so the failure surfaces beyond the log; the adapter's handler
            // is left unchanged.
            throw new BusinessException("雪花算法初始化失败", e);
        }
    }

    /**
     * 创建云环境WorkerIdConfig
     */
    private WorkerIdConfig createCloudWorkerConfig() {
        // 1. 检查服务注册状态
        DwSnowflakeNacosProcessor.checkRegistered();

        // 2. 获取Nacos服务
        NamingService namingService = DwSnowflakeNacosProcessor.getNamingService();
        Instance currentInstance = DwSnowflakeNacosProcessor.getCurrentInstanceWithRetry(namingService);
        // getCurrentInstanceWithRetry may return null, and without an instance there is no
        // metadata to publish the ID in.
        if (currentInstance == null) {
            throw new BusinessException("当前服务实例不存在");
        }

        // 3. 分配工作节点ID
        int workerId = assignWorkerIdWithLock(namingService, currentInstance);

        // 4. 创建配置
        return WorkerIdConfig.builder()
                .workerId(workerId)
                .workerIdBit(JaProperty.getLong(WORKER_ID_BIT_KEY, 6L))// 从配置读取
                .build();
    }

    /**
     * 使用分布式锁分配工作节点ID
     */
    private int assignWorkerIdWithLock(NamingService namingService, Instance instance) {
        // The key holds only the application name, so all instances of one application contend for
        // the same lock.
        String lockKey = createDistributedLockKey();
        JaRedisLockEntity lockEntity = createLockEntity(lockKey);

        // 使用Lambda方式使用锁
        return JaRedisLock.lock(lockEntity, () -> {
            // 3.1 查找可用ID
            int workerId = findAvailableWorkerId(namingService);

            // 3.2 注册实例
            updateAndRegisterInstance(namingService, instance, workerId);

            return workerId;
        });
    }

    /**
     * 查找可用的工作节点ID
     */
    private int findAvailableWorkerId(NamingService namingService) throws NacosException {
        Set<Integer> usedIds = getUsedWorkerIds(namingService);
        return findAvailableId(usedIds)
                .orElseThrow(() -> new BusinessException("无可用工作节点ID (" + MIN_WORKER_ID + "-" + MAX_WORKER_ID + ")"));
    }

    /**
     * 更新并注册实例到Nacos
     */
    private void updateAndRegisterInstance(NamingService namingService, Instance instance, int workerId) throws NacosException {
        // Publishing the ID in metadata and re-registering before the lock is released lets the
        // next instance's scan count it as used.
        instance.getMetadata().put(WORKER_ID_KEY, String.valueOf(workerId));
        namingService.registerInstance(
                DwSnowflakeNacosProcessor.getServiceName(),
                DwSnowflakeNacosProcessor.getGroupName(),
                instance
        );
        log.info("注册实例完成，工作节点ID: {}", workerId);
    }

    /**
     * 创建分布式锁key
     */
    private String createDistributedLockKey() {
        return String.format(LOCK_KEY_PATTERN, JaEnvProperty.getApplicationName());
    }


    /**
     * 创建锁实体
     */
    private JaRedisLockEntity createLockEntity(String lockKey) {
        // Sets the global maximum spin time to 120000 ms (2*60*1000); the entity's own spin time
        // is 60000 ms unless athena.snowflake.lock.timeout is set.
        JaProperty.put("ja.redis.lock.maxSpinTime", 2*60L*1000);// 修改最长自旋时间为120s
        return JaRedisLockEntity.builder()
            .lockKey(lockKey)
            .spinTime(JaProperty.getLong(WORKER_ID_LOCK, 1*60L*1000))
            .build();
    }

    /**
     * 从Nacos获取已使用的工作节点ID
     */
    private Set<Integer> getUsedWorkerIds(NamingService namingService) throws NacosException {
        // Instances whose metadata lacks the key or holds a non-number map to -1 and are filtered
        // out, so only IDs in 0..63 count as taken.
        return namingService
                .getAllInstances(DwSnowflakeNacosProcessor.getServiceName(), DwSnowflakeNacosProcessor.getGroupName())
                .stream()
                .map(Instance::getMetadata)
                .map(metadata -> metadata.get(WORKER_ID_KEY))
                .map(this::safeParseWorkerId)
                .filter(id -> id >= MIN_WORKER_ID && id <= MAX_WORKER_ID)
                .collect(Collectors.toSet());
    }

    /**
     * 安全解析工作节点ID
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
     * 查找可用的工作节点ID
     */
    private Optional<Integer> findAvailableId(Set<Integer> usedIds) {
        // Searches down from the largest ID the configured worker bits hold (63 for 6 bits or more),
        // so the first cloud node gets 63 and the next gets 62 when 63 is in use.
        for (int id = DwSnowflakeIdConfigUtil.maxWorkerId(); id >= MIN_WORKER_ID; id--) {
            if (!usedIds.contains(id)) {
                log.info("分配工作节点ID: {}", id);
                return Optional.of(id);
            }
        }
        // Empty only when every ID from maxWorkerId() down to 0 is taken, for example all 64 IDs
        // with 6 worker bits.
        return Optional.empty();
    }
}
