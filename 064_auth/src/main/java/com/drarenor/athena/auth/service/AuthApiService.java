package com.drarenor.athena.auth.service;

import com.drarenor.athena.auth.domain.AuthBatchQuery;
import com.drarenor.athena.auth.domain.AuthQueryCondition;
import com.drarenor.athena.auth.metadata.domain.AuthorityPolicy;

import java.util.List;
import java.util.Map;

/**
 * @description: AUTH包兼容的接口
 **/
public interface AuthApiService {
    /**
     * [功能权限新增接口] 批量查询用户权限
     *
     * @return 以资源为key的map
     */
    Map<String, Boolean> funcAuthVerifyBatch(AuthBatchQuery authBatchQuery);

    /**
     * [功能权限新增接口] 单次查询用户权限
     */
    Boolean funcAuthVerifySingle(AuthQueryCondition authQueryCondition);


    /**
     * 根据入参和我的权限进行过滤，查询用户的权限结果
     *
     * @param policyList      用户的权限
     * @param requiredActions 待查询的权限
     * @param resourceType    资源类型
     */
    Boolean verifyAuthByQueryPolicy(List<AuthorityPolicy> policyList, String[] requiredActions, String resourceType, String tenantId);
}
