/*
 * Runs two post-deploy calls on Spring's async executor, so callers return without waiting. One
 * writes a module publish record through the backend API, and the other syncs TBB through the
 * designer API. Each call receives the user explicitly and forwards only that user's token.
 */
package com.drarenor.athena.athenadeployer.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athenadeployer.http.BackendApiHelper;
import com.drarenor.athena.athenadeployer.http.DesignerApiHelper;
import com.drarenor.athena.athenadeployer.service.AsyncService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * 发版后台异步动作：模块发布记录、TBB 同步
 */
@Service
public class AsyncServiceImpl implements AsyncService {

    @Autowired
    @Lazy
    private BackendApiHelper backendApiHelper;

    @Autowired
    private DesignerApiHelper designerApiHelper;

    /**
     * 参数依次为：目标租户、服务编码、环境、应用、编码、操作类型、用户、模型结构
     */
    @Async
    @Override
    public void moduleAssignPublishRecord(String tenantId, String deployEnv, String version, String deployNo, String appCode, String env, AthenaUser user, JSONObject th) {
        // Runs on another thread; an exception here does not reach the caller, and a null user
        // fails there too.
        backendApiHelper.publishModuleRecord(tenantId, deployEnv, version, deployNo, appCode, env, user.getToken(), th);
    }

    /**
     * 参数依次为：应用、类型、编码、产品编码、用户、分支
     */
    @Async
    @Override
    public void syncTbb(String appCode, String tenantId, String env, String version, AthenaUser user, String deployNo) {
        // Forwards the arguments unchanged, plus the token of the user that was passed in.
        designerApiHelper.syncTbbNeedBranch(appCode, tenantId, env, version, user.getToken(), deployNo);
    }
}
