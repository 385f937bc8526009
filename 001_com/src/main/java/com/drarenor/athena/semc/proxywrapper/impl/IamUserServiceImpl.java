/*
 * Resolves a user's organization, role and department Sid lists and optionally caches them per
 * user and tenant. getUserAuthInfo runs the three remote lookups in parallel on the injected
 * executor and waits for all of them. getNoCacheUserAuthSids turns the three lists into an
 * IamUserAuthInfo, or null when all are empty. getUserAuthSids puts a config-controlled cache in
 * front of that, and the two remove methods delete cache entries whose keys must match the formats
 * used here.
 */
package com.drarenor.athena.semc.proxywrapper.impl;

import com.alibaba.fastjson2.JSON;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.semc.proxy.eoc.service.EocService;
import com.drarenor.athena.semc.proxy.iam.service.IamService;
import com.drarenor.athena.semc.proxywrapper.IamUserService;
import com.drarenor.athena.semc.proxywrapper.dto.IamUserAuthInfo;
import com.drarenor.athena.semc.service.cache.CommonConfigService;
import com.drarenor.athena.semc.service.cache.ICacheService;
import com.drarenor.athena.semc.util.FormatUtil;

import io.vavr.Tuple;
import io.vavr.Tuple2;
import io.vavr.Tuple3;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@Slf4j
@RequiredArgsConstructor
public class IamUserServiceImpl implements IamUserService {

    /**
     * Runs the three parallel lookups, so each call to getUserAuthInfo takes up to three of its
     * threads at once.
     */
    @Qualifier("semcAsyncExecutor")
    private final Executor asyncTaskExecutor;

    private final IamService iamService;

    private final EocService eocService;

    private final ICacheService cacheService;

    private final CommonConfigService commonConfigService;

    @Override
    public Tuple3<List<Long>, List<Long>, List<Long>> getUserAuthInfo(String userId,String userToken) {
        AtomicReference<List<Long>> userOrgInfoDTO = new AtomicReference<>();
        AtomicReference<List<Long>> roleDTOList = new AtomicReference<>();
        AtomicReference<List<Long>> userInfoDetailDTO = new AtomicReference<>();
        // Read once on the calling thread; the org and role lambdas capture this value, while the
        // department lookup takes only userId.
        String tenantSid = String.valueOf(AppAuthContextHolder.getContext().getAuthoredUser().getTenantSid());

        // 查询用户所在组织
        CompletableFuture<List<Long>> completableFutureOrg = CompletableFuture.supplyAsync(
                () -> this.iamService.qryUserOrgSidList(userId,tenantSid), this.asyncTaskExecutor);
        // 查询用户所在角色
        CompletableFuture<List<Long>> completableFutureRole = CompletableFuture.supplyAsync(
                () -> this.iamService.queryUserRolesSidList(userId,tenantSid), this.asyncTaskExecutor);
        // 查询用户所在部门
        CompletableFuture<List<Long>> completableFutureDept = CompletableFuture.supplyAsync(
                () -> this.eocService.queryUserDeptSidList(userId), this.asyncTaskExecutor);

        // Blocks until all three futures are complete, so the handle callbacks below run right
        // away on this thread and have filled the references before the return.
        CompletableFuture
                .allOf(completableFutureOrg, completableFutureRole, completableFutureDept)
                .join();
        completableFutureOrg.handle((result, ex) -> {
            if (ex != null) {
                log.error("查询用户所在组织异常：", ex);
            } else {
                userOrgInfoDTO.set(result);
            }
            return result;
        });
        completableFutureRole.handle((result, ex) -> {
            if (ex != null) {
                log.error("查询用户所在角色异常：", ex);
            } else {
                roleDTOList.set(result);
            }
            return result;
        });
        completableFutureDept.handle((result, ex) -> {
            if (ex != null) {
                log.error("查询用户所在部门异常：", ex);
            } else {
                userInfoDetailDTO.set(result);
            }
            return result;
        });

        // A slot stays null when its lookup did not set a result.
        return Tuple.of(userOrgInfoDTO.get(), roleDTOList.get(), userInfoDetailDTO.get());
    }

    /**
     * 查询用户所在组、角色、部门的Sid列表（用户数权限）
     * @param userId     用户ID
     * @param userToken  用户Token
     */
    private IamUserAuthInfo getNoCacheUserAuthSids(String userId,String userToken) {
        // Order of the tuple is organization, role, department; the dept list comes from
        // EocService, the other two from IamService.
        Tuple3<List<Long>, List<Long>, List<Long>> tuple3 = this.getUserAuthInfo(userId,userToken);
        List<Long> orgSidList = tuple3._1;
        List<Long> roleSidList = tuple3._2;
        List<Long> deptSidList = tuple3._3;

        IamUserAuthInfo iamUserAuthInfo = new IamUserAuthInfo();
        // Empty or null lists are never copied in, so the matching field stays null rather than an
        // empty list.
        boolean hasAuth = false;
        if(CollectionUtils.isNotEmpty(orgSidList)) {
            hasAuth = true;
            iamUserAuthInfo.setOrgSids(orgSidList);
        }
        if(CollectionUtils.isNotEmpty(roleSidList)) {
            hasAuth = true;
            iamUserAuthInfo.setRoleSids(roleSidList);
        }
        if(CollectionUtils.isNotEmpty(deptSidList)) {
            hasAuth = true;
            iamUserAuthInfo.setDeptSids(deptSidList);
        }

        // 组、角色、部门任意一个有值，就返回组、角色、部门信息
        if(hasAuth) {
            return iamUserAuthInfo;
        }
        return null;
    }

    /**
     * 查询用户所在组、角色、部门的Sid列表（用户数权限）
     * @param userId                    用户ID
     * @param tenantId                  租户ID
     * @param userToken                 用户Token
     */
    @Override
    public IamUserAuthInfo getUserAuthSids(String userId, String tenantId,String userToken) {
        // The first value enables caching; the second is the cache lifetime in seconds.
        Tuple2<Boolean, Integer> tuple2 = this.commonConfigService.getIamUserAuthInfoConfig();
        if(Boolean.TRUE.equals(tuple2._1)) {
            // Key uses the tenantId parameter, while the lookups use the tenant from the auth
            // context; removeUserAuthInfo builds the same key to invalidate it.
            String cacheKey = FormatUtil.format("IamUserAuthInfo:{}:{}", userId, tenantId);
            String cacheValue = this.cacheService.getValue(cacheKey);
            // A blank cached value counts as a miss and triggers a fresh lookup.
            if(StringUtils.isNotBlank(cacheValue)) {
                return JSON.parseObject(cacheValue, IamUserAuthInfo.class);
            } else {
                IamUserAuthInfo iamUserAuthInfo = this.getNoCacheUserAuthSids(userId,userToken);
                // A null result is not cached, so a user with no orgs, roles or departments is
                // looked up again on every call.
                if (iamUserAuthInfo != null) {
                    // For example, a configured value of 300 keeps the entry for 300 seconds.
                    this.cacheService.cache(cacheKey, JSON.toJSONString(iamUserAuthInfo), Duration.ofSeconds(tuple2._2));
                }
                return iamUserAuthInfo;
            }
        } else {
            return this.getNoCacheUserAuthSids(userId,userToken);
        }
    }

    /**
     * 移除用户的组、角色、部门的缓存信息
     * @param userId                    用户ID
     * @param tenantId                  租户ID
     */
    @Override
    public void removeUserAuthInfo(String userId, String tenantId) {
        // Must stay in the same format and argument order as the key in getUserAuthSids, or the
        // delete misses the entry.
        String cacheKey = FormatUtil.format("IamUserAuthInfo:{}:{}", userId, tenantId);
        this.cacheService.delete(cacheKey);
    }

    /**
     * 移除租户内用户是否为租户管理员的缓存标志
     * @param tenantId                  租户ID
     * @param userId                    用户ID
     */
    @Override
    public void removeSuperAdminFlagCache(String tenantId, String userId) {
        // Tenant comes before user here, the opposite order from the auth info key.
        String cacheKey = FormatUtil.format("SuperAdminFlag:{}:{}", tenantId, userId);
        this.cacheService.delete(cacheKey);
    }
}
