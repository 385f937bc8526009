/*
 * A Runnable that finishes a deployment off the request thread. It adopts the requesting user,
 * then bumps versions through DeployerService. It writes one deploy log per application. Outside
 * DEV it also switches tenants to the new version and resets caches. Alongside this it starts a
 * separate pool thread that reads the highest-major publishProgressResult document, asks the
 * backend to add the next major version, and marks that document on success. The constructor sets
 * only the deployment data, so the services, MongoTemplate, helper and user must be set through
 * the chained setters before run.
 */
package com.drarenor.athena.athenadeployer.async;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.thread.ThreadUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.DeployLog;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployVersion;
import com.drarenor.athena.athenadeployer.http.BackendApiHelper;
import com.drarenor.athena.athenadeployer.service.DeployerService;
import com.drarenor.athena.athenadeployer.service.PublishAfterService;
import com.drarenor.athena.athenadeployer.service.TenantService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Data;
import lombok.experimental.Accessors;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

@Data
@Slf4j
@Accessors(chain = true)
public class DeployFinishedTask implements Runnable {
    private DeployerService deployerService;
    private List<String> applicationList;
    private List<String> tenantIdList;
    private Map<String, String> applicationCompileVersionMap;
    private DeployVersion deployVersionObj;
    private TenantService tenantService;
    private String environment;
    private PublishAfterService publishAfterService;
    private MongoTemplate mongoTemplate;
    private BackendApiHelper backendApiHelper;
    /**
     * This user is placed into AthenaUserLocal at the start of run, because the worker thread
     * can't see the request thread's value otherwise.
     */
    private AthenaUser athenaUser;

    public DeployFinishedTask(List<String> applicationList, List<String> tenantIdList, DeployVersion deployVersionObj,
                              String environment, Map<String, String> applicationCompileVersionMap) {
        this.applicationList = applicationList;
        this.tenantIdList = tenantIdList;
        this.deployVersionObj = deployVersionObj;
        this.environment = environment;
        this.applicationCompileVersionMap = applicationCompileVersionMap;
    }

    @Override
    public void run() {
        // 请求线程的用户交给执行本任务的线程
        AthenaUserLocal.setUser(athenaUser);
        // 升级版本号
        deployerService.versionIncrease(deployVersionObj, applicationCompileVersionMap);
        // This runs as a fire-and-forget pool task. The steps below don't wait for it, and its
        // outcome doesn't affect them.
        ThreadUtil.execute(() -> {
            JSONObject publishProgressResult = mongoTemplate.findOne(new Query()
                    .with(Sort.by(Sort.Order.desc("majorVersionNum"))).limit(1), JSONObject.class, "publishProgressResult");
            Integer majorVersionNum = publishProgressResult.getInteger("majorVersionNum");
            String minorVersion = publishProgressResult.getString("minorVersion");
            String currentVersion = majorVersionNum + "." + minorVersion;
            // Example: stored major 5 and minor "3" give currentVersion "5.3" and deployVersion
            // "6.3".
            majorVersionNum += 1;
            String deployVersion = majorVersionNum + "." + minorVersion;
            JSONObject response = backendApiHelper.addApplicationVersion(deployVersion, currentVersion, "HuaweiTest-TEST");
            Boolean data = response.getBoolean("data");
            // Only an explicit true in data marks the document; null or false leaves it unchanged.
            if (data != null && data) {
                Update update = new Update();
                update.set("nextVersionCopied", true);
                mongoTemplate.upsert(new Query(Criteria.where("_id").is(publishProgressResult.get("_id"))), update, "publishProgressResult");
            }
        });
        // Read after versionIncrease has run. For example, major 2 with minor "0" gives
        // deployVersion "3.0", which is used for every log and for the switch.
        Integer majorVersionNum = deployVersionObj.getMajorVersionNum();
        majorVersionNum += 1;
        String deployVersion = majorVersionNum + "." + deployVersionObj.getMinorVersion();
        //记录发布日志
        Set<String> allTenantIdSet = new HashSet<>();
        for (String application : applicationList) {
            // When no tenants were given, each application's own tenants are logged for it, and
            // the tenants of all applications are gathered for the switch below.
            List<String> appTenantIdList = tenantIdList;
            if (CollUtil.isEmpty(tenantIdList)) {
                appTenantIdList = tenantService.queryAllApplicationTenantId(application);
                if (CollUtil.isNotEmpty(appTenantIdList)) {
                    allTenantIdSet.addAll(appTenantIdList);
                }
            }
            DeployLog deployLog = new DeployLog();
            // The logged user is the athenaUser placed in AthenaUserLocal at the start of run.
            deployLog.setApplication(application).setVersion(deployVersion).setTenantIdList(appTenantIdList).setUser(AthenaUserLocal.getUser());
            deployerService.addDeployLog(deployLog);
        }
        // Tenants given by the caller are switched as is. If none were given and none were found,
        // tenantIdList stays empty or null and is passed that way.
        if (CollUtil.isEmpty(tenantIdList) && !allTenantIdSet.isEmpty()) {
            tenantIdList = new ArrayList<>(allTenantIdSet);
        }
        // DEV gets only the logs. Other environments switch the version first, then reset the
        // cache.
        if (!"DEV".equals(environment)) {
            // 切换版本号
            deployerService.switchVersion(tenantIdList, deployVersion);
            publishAfterService.cacheReset();
        }
        // This clears the thread-local so a reused thread doesn't keep this user. It is reached
        // only when every earlier step completes without an exception.
        AthenaUserLocal.removeUser();
    }

}
