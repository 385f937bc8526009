/*
 * Resolves the version string of the current tenant and falls back to "2.0" whenever no version
 * can be found. getTenantVersion checks three sources in order: a per-thread holder, the request
 * header map of DWServiceContext under the key tenantId + "tenantVersion", and the TenantEntity
 * document read through the "mongoTemplate" bean. A value found in the context or the database is
 * written back to the thread holder, and a database value is also written to the context unless
 * the call is running as a timed task. The two public current-version methods take the tenant id
 * from AthenaUtils, call getTenantVersion, and then clear the thread holder in a finally block, so
 * a value cached on the thread does not outlive that call.
 */
package com.drarenor.athena.agiledataquery.service.inner;

import com.drarenor.athena.agiledataquery.context.DWServiceContext;
import com.drarenor.athena.agiledataquery.domain.TenantEntity;
import com.drarenor.athena.agiledataquery.utils.AthenaUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class KgInnerService {

    /**
     * Returned for a blank tenant id, a missing tenant document, a document with a null version,
     * or any caught exception.
     */
    private static final String DEFAULT_TENANT_VERSION = "2.0";

    private static final Logger logger = LoggerFactory.getLogger(KgInnerService.class);

    @Autowired
    StringRedisTemplate stringRedisTemplate;

    @Autowired
    @Qualifier("mongoTemplateTenant")
    MongoTemplate mongoTemplateUser;

    @Autowired
    @Qualifier("mongoTemplate")
    MongoTemplate mongoTemplate;

    /**
     * Static, so all instances share it, but each thread sees only its own value. It is not keyed
     * by tenant, and cleanThreads must remove it so a pooled thread does not carry one tenant's
     * version into its next task.
     */
    private static ThreadLocal<String> tenantVersionHolder = new ThreadLocal<>();

    /**
     * 获取当前租户的版本号
     *
     * @return 租户版本号，如果获取不到则返回默认值"2.0"
     */
    public String currentTenantVersion() {
        String version = null;
        // Only the tenant-id lookup can throw out of this block, because getTenantVersion catches
        // its own exceptions. A failure is logged and leaves version null, which the check below
        // turns into the default.
        try {
            // 获取当前租户ID
            String tenantId = AthenaUtils.getTenantId();
            // 获取租户版本信息
            version = getTenantVersion(tenantId);
        } catch (Exception e) {
            logger.warn("Failed to get current tenant version", e);
        } finally {
            //清理线程
            cleanThreads();
        }

        // 如果获取不到版本信息，默认使用2.0版本
        if (null == version) {
            version = DEFAULT_TENANT_VERSION;
        }

        return version;
    }

    /**
     * 获取当前租户的版本号（返回版本字符串）
     * 使用ThreadLocal缓存，避免重复从数据库读取
     *
     * @return 租户版本号，如果异常则返回默认值"2.0"
     */
    public String getCurrentTenantVersion() {
        // Same steps and result as currentTenantVersion, including clearing the thread holder in
        // the finally block.
        String version = null;
        try {
            // 获取当前租户ID
            String tenantId = AthenaUtils.getTenantId();
            // 获取租户版本信息
            version = getTenantVersion(tenantId);
        } catch (Exception e) {
            logger.warn("Failed to get current tenant version", e);
        } finally {
            //清理线程
            cleanThreads();
        }

        // 如果获取不到版本信息，默认使用2.0版本
        if (version == null) {
            version = DEFAULT_TENANT_VERSION;
        }

        return version;
    }

    /**
         * 根据租户ID查询租户版本号
         * 优先从ThreadLocal中获取，如果没有则从DWServiceContext中获取，最后从数据库读取
         *
         * @param tenantId 租户ID
         * @return 租户版本号，如果租户不存在或异常则返回默认值"2.0"
         */
        public String getTenantVersion(String tenantId) {
            // 校验租户ID
            if (tenantId == null || tenantId.trim().isEmpty()) {
                // The trim makes a whitespace-only id such as "  " count as empty.
                logger.warn("Tenant ID is null or empty, using default version");
                return DEFAULT_TENANT_VERSION;
            }
    
            String version = null;
            // Set only when reading the request context throws. It then stops the later write-back
            // to that context.
            boolean isTimedTask = false;
            try {
                // 优先从ThreadLocal中获取
                version = tenantVersionHolder.get();
                // This early return does not compare tenants, so a value cached on this thread is
                // returned whatever tenantId is passed.
                if (version != null) {
                    logger.debug("Found tenant version in ThreadLocal cache: {}", version);
                    return version;
                }
    
                // 尝试从DWServiceContext中获取
                try {
                    // For tenant "t1" this reads header key "t1tenantVersion". Any exception here
                    // is treated as a run with no request, including a missing context, a missing
                    // header map, or a non-String value failing the cast.
                    version = (String) DWServiceContext.getContext().getRequestHeader().get(tenantId + "tenantVersion");
                } catch (Exception contextException) {
                    // 没有DWServiceContext，视为定时任务场景
                    isTimedTask = true;
                    logger.debug("No DWServiceContext available, likely in timed task");
                }
    
                if (version != null) {
                    logger.debug("Found tenant version in request context: {}", version);
                    // 缓存到ThreadLocal
                    tenantVersionHolder.set(version);
                    return version;
                }
    
                // 从数据库中查询获取
                try {
                    // 检查MongoTemplate是否可用
                    if (mongoTemplate == null) {
                        logger.warn("MongoTemplate is not available, using default version");
                        return DEFAULT_TENANT_VERSION;
                    }
                    
                    // findOne returns the first document whose tenantId field matches, or null if
                    // there is none.
                    Query query = new Query(Criteria.where("tenantId").is(tenantId));
                    TenantEntity tenantEntity = mongoTemplate.findOne(query, TenantEntity.class);
    
                    // A missing document and a null version both resolve to the default, and that
                    // default is then cached exactly like a real value.
                    if (tenantEntity != null && tenantEntity.getVersion() != null) {
                        version = tenantEntity.getVersion();
                        logger.debug("Found tenant version in database: {}", version);
                    } else {
                        // 如果没找到租户或版本为空，使用默认版本
                        version = DEFAULT_TENANT_VERSION;
                        logger.warn("Tenant not found or version is null for tenantId: {}, using default version: {}", tenantId, version);
                    }
    
                    // 缓存到ThreadLocal
                    tenantVersionHolder.set(version);
                    
                    // 尝试缓存到DWServiceContext
                    if (!isTimedTask) {
                        // Writing the version into the header map lets later calls in the same
                        // request find it there even after the thread holder has been cleared.
                        try {
                            DWServiceContext.getContext().getRequestHeader().put(tenantId + "tenantVersion", version);
                        } catch (Exception contextException) {
                            // 缓存到DWServiceContext失败时，只保留ThreadLocal中的缓存
                            logger.warn("Failed to cache tenant version to request context", contextException);
                        }
                    }
    
                    return version;
    
                } catch (Exception e) {
                    // Covers failures from the Mongo query and from the cache writes. The default
                    // returned here is not cached.
                    logger.error("Failed to get tenant version from database for tenantId: " + tenantId, e);
                    return DEFAULT_TENANT_VERSION; // 数据库查询异常时返回默认版本
                }
    
            } catch (Exception e) {
                // Catches anything thrown outside the inner handlers, such as reading the thread
                // holder.
                logger.error("Unexpected error while getting tenant version for tenantId: " + tenantId, e);
                return DEFAULT_TENANT_VERSION; // 任何异常都返回默认版本
            }
    }

    /**
     * Static so that callers outside this class can clear the holder. A failure is logged and not
     * rethrown, so cleanup never breaks the caller's finally block.
     */
    public static void cleanThreads(){
        try {
            tenantVersionHolder.remove();
            logger.debug("ThreadLocal tenantVersionHolder cleaned successfully");
        } catch (Exception e) {
            logger.warn("Failed to clean ThreadLocal tenantVersionHolder", e);
        }
    }
}
