package com.drarenor.athena.athenadeployer.service;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;

/**
 * Work that may run apart from the request thread, so callers should not rely on it having
 * finished when the call returns.
 */
public interface AsyncService {
    /**
     * 发布模组分配的同步数据
     * @param version
     * @param deployNo
     * @param tenantId
     * @param deployEnv
     * @param user
     * @param th
     */
    void moduleAssignPublishRecord(String tenantId, String deployEnv, String version, String deployNo, String appCode, String env, AthenaUser user, JSONObject th);

    /**
     * 定时任务发布tbb
     * @param appCode
     * @param tenantId
     * @param env
     * @param version
     * @param user
     * @param deployNo
     */
    void syncTbb(String appCode, String tenantId, String env, String version, AthenaUser user, String deployNo);
}
