package com.drarenor.athena.athenadeployer.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.constant.DeployStepEnum;
import com.drarenor.athena.athenadeployer.domain.ApplicationData;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.TenantUser;
import com.drarenor.athena.athenadeployer.domain.base.BusinessException;
import com.drarenor.athena.athenadeployer.domain.deploy.Application2CommonRelationParam;
import com.drarenor.athena.athenadeployer.domain.deploy.CreateApplicationRelationParam;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployDetailV2;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV2;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployPreTaskResult;
import com.drarenor.athena.athenadeployer.domain.deploy.IamAddPolicyParam;
import com.drarenor.athena.athenadeployer.domain.deploy.LcdpPublishParam;
import com.drarenor.athena.athenadeployer.domain.deploy.Relation;
import com.drarenor.athena.athenadeployer.domain.deploy.Tenant2NodeRelationParam;
import com.drarenor.athena.athenadeployer.http.BackendApiHelper;
import com.drarenor.athena.athenadeployer.service.DeployServiceV3;
import com.drarenor.athena.athenadeployer.utils.RedisCache;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class DeployServiceImplV3 implements DeployServiceV3 {

    // 部署上下文状态key
    public static String DEPLOY_PROCESS_KEY = "ATHENA_DEPLOYER_DEPLOY_PROCESS_V2__";

    @Autowired
    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate mongoTemplate;

    @Autowired
    private BackendApiHelper backendApiHelper;

    @Autowired
    private RedisCache redisCache;

    private void executeDeployPostTask(List<TenantUser> tenantUsers, String env, List<String> tenantIdList, JSONArray tenantIdListCopy, String id, JSONObject neo4jNodeKeyJson, String compileDataCode, String application, DeployPreTaskResult deployPreTaskResult, Object tenantVersionMap, Boolean commonApp) {

        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date()).setContent(DeployStepEnum.EXECUTE_DEPLOY_POST_TASK.getStepName()).setResult("start").setApplication(application);
        this.insertDeployDetail(deployDetailV2);

        try {
            // Common apps restore their relations to the common package captured in the pre task;
            // other apps get tenant relations for the tenant list instead.
            if (commonApp) {
                // 创建应用成果与功能包关联关系，可能没有关联关系需要创建
                List<Relation> testApplication2testCommonRelations = deployPreTaskResult.getTestApplication2testCommonRelations();
                CreateApplicationRelationParam createApplicationRelationParam = new CreateApplicationRelationParam().setRelationList(testApplication2testCommonRelations).setApplicationVersion("1.0").setCommonVersion("1.0").setNeo4jNodeKeyJson(neo4jNodeKeyJson);
                backendApiHelper.createApplication2CommonRelation(createApplicationRelationParam, env);
            } else {
                // 创建应用成果与租户关联关系，可能没有关联关系需要创建
                Tenant2NodeRelationParam tenant2NodeRelationParam = new Tenant2NodeRelationParam().setTenantIds(tenantIdList).setApplication(application).setTenantVersion("1.0").setAppVersion("1.0");
                backendApiHelper.createTenantAndApplicationRelation(tenant2NodeRelationParam, env);
            }
            // 合并租户应用现有关联关系至最新关联关系
            backendApiHelper.mergeRelationBetweenTenantAndAppInVersionChange(tenantIdList, env, application, "1.0", tenantVersionMap);

            // 修改作业租户关联关系组件清单与 nexus版本数据不一致的问题
            backendApiHelper.modifyTenantRelaWithNotMatchAppDataInPublish(env, application, tenantIdList);

            // km组件清单更新
            backendApiHelper.kmUpdateAppComponentList(env, application, "1.0", AthenaUserLocal.getUser().getTenantId());
            // 监测平台业务变动发布消息通知
            backendApiHelper.monitorChange(tenantUsers, application, env, "publish", "end", "1.0");
            //更新当前应用状态
            this.updateApplicationStatus(env, tenantIdListCopy.getString(0), compileDataCode, application);

            deployDetailV2.setResult("success");
        } catch (Exception e) {
            deployDetailV2.setResult("fail").setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace()))).setCause(e.toString()).setErrorMessage(e.getMessage());
            // On failure the progress key for this application and deploy number is set to -1 for
            // one hour so pollers see the deploy as failed; the exception is then rethrown
            // wrapped, stopping later steps.
            redisCache.set(DEPLOY_PROCESS_KEY + application + id, new BigDecimal(-1), 3600L);
            throw new BusinessException(e);
        } finally {
            // The finally block runs on success and failure alike, so a second detail record is
            // always written after the "start" record; elapsed time is measured from the start
            // time before that field is overwritten with the end time.
            long mills = this.calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            this.insertDeployDetail(deployDetailV2);
        }

    }

    private void updateApplicationStatus(String env, String tenantId, String compileDataCode, String application) {
        // Looks up by application and latestEnv; if no document exists, status defaults to 1 and
        // the upsert below creates one with status 2.
        JSONObject applicationObj = mongoTemplate.findOne(new Query(Criteria.where("application").is(application).and("latestEnv").is(env)), JSONObject.class, "application");
        Integer status = Optional.ofNullable(applicationObj).orElse(new JSONObject()).getInteger("status");
        status = Optional.ofNullable(status).orElse(1);
        // Only status 1 (or absent) moves to 2; any other existing status is kept as it is.
        if (status == 1) {
            Update update = new Update();
            update.set("status", 2);
            mongoTemplate.upsert(new Query(Criteria.where("application").is(application).and("latestEnv").is(env)), update, "application");
        }

        Update update = new Update();
        update.set("latestEnv", env);
        update.set("latestTenant", tenantId);
        update.set("latestCompileDataCode", compileDataCode);
        // This upsert matches on the same application and env filter, so it updates the document
        // touched above rather than creating a second one.
        mongoTemplate.upsert(new Query(Criteria.where("application").is(application).and("latestEnv").is(env)), update, "application");

    }

    private void bindTenantAndApplication(List<String> tenantIdList, String env, String id, String application, Boolean commonApp) {

        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date()).setContent(DeployStepEnum.BIND_TENANT_APPLICATION.getStepName()).setResult("start").setApplication(application);
        this.insertDeployDetail(deployDetailV2);

        try {
            // 绑定租户应用成果关系
            Date sdate = new Date();
            backendApiHelper.switchVersion(tenantIdList, application, "1.0", env, commonApp);
            Date edate = new Date();
            // Prints the elapsed binding time to stdout without a trailing newline.
            System.out.printf("绑定租户与应用成果关系：%d 毫秒.", edate.getTime() - sdate.getTime());

            deployDetailV2.setResult("success");
        } catch (Exception e) {
            deployDetailV2.setResult("fail").setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace()))).setCause(e.toString()).setErrorMessage(e.getMessage());
            redisCache.set(DEPLOY_PROCESS_KEY + application + id, new BigDecimal(-1), 3600L);
            throw new BusinessException(e);
        } finally {
            long mills = this.calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            this.insertDeployDetail(deployDetailV2);
        }
    }

    /**
     * 过滤出需要申请授权的报表
     *
     * @param activityConfigList 活动配置信息清单
     * @param tbbStatementList   报表信息清单
     * @return 对应活动配置含有authorityPrefix的报表清单
     */
    private List<JSONObject> filterNeedAuthStatements(List<JSONObject> activityConfigList, List<JSONObject> tbbStatementList) {
        List<JSONObject> needAuthorizeTbbStatements = tbbStatementList.stream().filter(tbbStatement -> {
            // A statement with no matching activity config falls back to an empty object, whose
            // authorityPrefix is null, so it is filtered out. A config without a code throws a
            // NullPointerException here.
            JSONObject activityConfigObj = activityConfigList.stream().filter(activityConfig -> activityConfig.getString("code").equals(tbbStatement.getString("code"))).findFirst().orElse(new JSONObject());
            String authorityPrefix = activityConfigObj.getString("authorityPrefix");
            return StrUtil.isNotBlank(authorityPrefix);
        }).collect(Collectors.toList());
        return needAuthorizeTbbStatements;
    }

    private DeployPreTaskResult executeDeployPreTask(List<TenantUser> tenantUsers, String deployNo, String
            application, String env, List<String> tenantIdList, JSONObject neo4jNodeKeyJson, Boolean commonApp) {


        DeployPreTaskResult deployPreTaskResult = new DeployPreTaskResult();
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(deployNo).setTime(new Date()).setContent(DeployStepEnum.EXECUTE_DEPLOY_PRE_TASK.getStepName()).setResult("start").setApplication(application);
        this.insertDeployDetail(deployDetailV2);

        try {
            // 监测平台业务变动发布消息通知
            backendApiHelper.monitorChange(tenantUsers, application, env, "publish", "begin", "1.0");

            // 查询应用成果与功能包之间关联关系，后面部署完成成果需要重新关联功能包
            if (commonApp) {
                Application2CommonRelationParam findApplication2CommonParam = new Application2CommonRelationParam().setTenantIdList(tenantIdList)
                        .setApplicationList(ListUtil.toList(application, "espCommon")).setNeo4jNodeKeyJson(neo4jNodeKeyJson).setApplicationVersion("1.0").setCommonVersion("1.0");
                List<Relation> testApplication2testCommonRelations = backendApiHelper.findApp2OtherAppRelations(findApplication2CommonParam, env);

                deployPreTaskResult.setTenantIdList(tenantIdList).setTestApplication2testCommonRelations(testApplication2testCommonRelations);
            } else {
                // 应用商店共享的租户
                Tenant2NodeRelationParam tenant2NodeRelationParam = new Tenant2NodeRelationParam().setTenantIds(tenantIdList).setApplication(application).setTenantVersion("1.0");
                List<String> authAppTenantIdList = backendApiHelper.getAuthAppTenantIdList(tenant2NodeRelationParam, env);

                // 租户应该包含了应用商店共享应用的租户
                tenantIdList.addAll(authAppTenantIdList);
                // Reassigns only the local variable; the de-duplicated list reaches later steps
                // solely through deployPreTaskResult.
                tenantIdList = tenantIdList.stream().distinct().collect(Collectors.toList());

                deployPreTaskResult.setTenantIdList(tenantIdList);
            }

            deployDetailV2.setResult("success");

            return deployPreTaskResult;
        } catch (Exception e) {
            deployDetailV2.setResult("fail").setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace()))).setCause(e.toString()).setErrorMessage(e.getMessage());
            redisCache.set(DEPLOY_PROCESS_KEY + application + deployNo, new BigDecimal(-1), 3600L);
            throw new BusinessException(e);
        } finally {
            long mills = this.calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            this.insertDeployDetail(deployDetailV2);
        }
    }

    private void abiStatementPublish(String env, String application, String deployId, List<JSONObject> activityConfigList, List<JSONObject> abiStatementList) {

        // No "start" record is written for this step, so only the final result record appears.
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(deployId).setTime(new Date()).setContent(DeployStepEnum.UPDATE_STATEMENT.getStepName() + ":调用/abi/lcdp.rpt.release").setApplication(application);

        JSONObject executeContent = null;
        try {
            String isvCode = backendApiHelper.getIsvCode(AthenaUserLocal.getUser().getTenantId(), env);

            for (JSONObject abiStatement : abiStatementList) {
                // Remembers the statement being processed so a failure records which one it was.
                executeContent = abiStatement;

                String code = abiStatement.getString("code");
                JSONObject activityConfig = activityConfigList.stream().filter(item -> item.getString("code").equals(code)).findFirst().orElse(null);
                // Statements without a matching activity config are skipped silently.
                if (activityConfig == null) {
                    continue;
                }
                // One publish call is made per resid found in the activity config; an empty map
                // means no call for this statement.
                Map<String, String> residMap = this.getResidByAc(activityConfig);
                for (String key : residMap.keySet()) {
                    String resid = residMap.get(key);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("isvCode", isvCode);
                    jsonObject.put("resid", resid);
                    jsonObject.put("tenantId", AthenaUserLocal.getUser().getTenantId());
                    jsonObject.put("token", AthenaUserLocal.getUser().getToken());
                    jsonObject.put("code", code);
                    jsonObject.put("appCode", application);
                    backendApiHelper.abiStatementPublish(jsonObject, AthenaUserLocal.getUser().getToken(), env);
                }
            }

            deployDetailV2.setResult("success");
        } catch (Exception e) {
            // 报表发布失败只记录warn，不抛出异常
            deployDetailV2.setResult("warn").setExecuteContent(executeContent).setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace()))).setCause(e.toString()).setErrorMessage(e.getMessage());
        } finally {
            long mills = this.calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            this.insertDeployDetail(deployDetailV2);
        }
    }

    private void tbbStatementPublish(DeployParamV3 deployParam, List<String> tenantIdList, String env, String application, List<JSONObject> tbbStatementList, String token, Boolean isUcTbb, String preContent, String branch) {

        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(deployParam.getId()).setTime(new Date()).setContent(preContent + DeployStepEnum.UPDATE_STATEMENT.getStepName() + ":调用/tbb-system/platform_integration/publish_report").setResult("start").setApplication(application);
        insertDeployDetail(deployDetailV2);

        JSONObject param = new JSONObject();
        List<String> resCodes = new ArrayList<>();
        try {
            param.put("token", token);
            param.put("appCode", application);
            param.put("env", env);
            param.put("operate", "publish");
            // In UC mode each statement is published alone with its own semicolon-separated tenant
            // list, e.g. "t1;t2" gives tenantIds [t1, t2]; otherwise all codes go in one call for
            // the shared tenant list.
            if (isUcTbb) {
                //uc租户报表每个租户都要修改
                for (int i = 0; i < tbbStatementList.size(); i++) {
                    JSONObject tbbStatement = tbbStatementList.get(i);
                    String resCode = tbbStatement.getString("resCode");
                    // resCode takes priority, and code is used when it is null or empty.
                    if (StringUtils.isEmpty(resCode)) {
                        resCode = tbbStatement.getString("code");
                    }
                    param.put("reportList", Collections.singletonList(resCode));
                    // A statement without tenantId throws a NullPointerException here, which is
                    // recorded as warn.
                    param.put("tenantIds", tbbStatement.getString("tenantId").split(";"));
                    backendApiHelper.tbbStatementPublish(param, branch, token);
                }
            } else {
                for (int i = 0; i < tbbStatementList.size(); i++) {
                    JSONObject tbbStatement = tbbStatementList.get(i);
                    String resCode = tbbStatement.getString("resCode");
                    if (StringUtils.isEmpty(resCode)) {
                        resCode = tbbStatement.getString("code");
                    }
                    resCodes.add(resCode);
                }
                param.put("tenantIds", tenantIdList);
                param.put("reportList", resCodes);
                backendApiHelper.tbbStatementPublish(param, branch, token);
            }

            deployDetailV2.setResult("success");
        } catch (Exception e) {
            // 报表发布失败只记录warn，不抛出异常
            deployDetailV2.setResult("warn").setApiParam(param).setExecuteContent(tbbStatementList).setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace()))).setCause(e.toString()).setErrorMessage(e.getMessage());
        } finally {
            long mills = this.calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            this.insertDeployDetail(deployDetailV2);
        }
    }

    /**
     * iam按租户授权
     *
     * @param application 应用名称
     * @param deployParam 部署参数
     */
    private void iamTenantAuthorize(String application, DeployParamV3 deployParam) {

        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(deployParam.getId()).setTime(new Date()).setContent(DeployStepEnum.UPDATE_ASSIGNMENT_AUTH.getStepName() + ":调用/athena-deployer-service/tenant/authTenantUser").setResult("start").setApplication(application);
        insertDeployDetail(deployDetailV2);

        try {
            // Converts V3 to V2 by a JSON round trip, so only fields whose names match between the
            // two classes carry over.
            DeployParamV2 deployParamV2 = JSON.parseObject(JSON.toJSONString(deployParam), DeployParamV2.class);
            List<ApplicationData> applicationDataList = deployParamV2.getApplicationDataList();
            // Narrows the copied parameter to the current application only; since the copy is a
            // fresh object parsed from JSON, the caller's deployParam list is left untouched.
            applicationDataList.removeIf(applicationData -> !application.equals(applicationData.getApplication()));

            backendApiHelper.authUser(deployParamV2, AthenaUserLocal.getUser().getToken(), deployParam.getEnv());

            deployDetailV2.setResult("success");
        } catch (Exception e) {
            deployDetailV2.setResult("fail").setFailMessage("iam租户授权失败").setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace()))).setCause(e.toString()).setErrorMessage(e.getMessage());
            redisCache.set(DEPLOY_PROCESS_KEY + application + deployParam.getId(), new BigDecimal(-1), 3600L);
            throw new BusinessException(e);
        } finally {
            long mills = this.calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            this.insertDeployDetail(deployDetailV2);
        }
    }

    private void tbbAuthorize(List<TenantUser> tenantUsers, String env, String id, String application, List<JSONObject> pageDesignList) {
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date()).setContent(DeployStepEnum.UPDATE_ASSIGNMENT_AUTH.getStepName() + ":调用/tbb-system/platform_integration/data_entry").setResult("start").setApplication(application);
        insertDeployDetail(deployDetailV2);

        LcdpPublishParam lcdpPublishParam = new LcdpPublishParam();
        JSONObject executeContent = null;
        try {
            // The same parameter object is reused and overwritten on every page, so on failure
            // apiParam shows the page that failed.
            for (JSONObject pageDesign : pageDesignList) {
                executeContent = pageDesign;
                lcdpPublishParam.setEnv(env).setTenantUsers(tenantUsers).setCurrentUser(AthenaUserLocal.getUser()).setApplication(application).setPageDesign(pageDesign);
                backendApiHelper.tbbAuthorize(lcdpPublishParam);
            }

            deployDetailV2.setResult("success");
        } catch (Exception e) {
            deployDetailV2.setResult("fail").setFailMessage("tbb授权失败").setApiParam(lcdpPublishParam).setExecuteContent(executeContent).setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace()))).setCause(e.toString()).setErrorMessage(e.getMessage());
            redisCache.set(DEPLOY_PROCESS_KEY + application + id, new BigDecimal(-1), 3600L);
            throw new BusinessException(e);
        } finally {
            long mills = this.calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            this.insertDeployDetail(deployDetailV2);
        }
    }

    /**
     * @param sysAssignmentList      系统任务清单
     * @param ucAssignmentList       业务共享任务清单
     * @param token                  授权者的令牌
     * @param tenantUsers            用户信息
     * @param id                     部署id
     * @param application            应用名称
     * @param moduleId               模块id
     * @param env                    部署环境
     */
    private void iamAddPolicy(List<TenantUser> tenantUsers, String env, String id, String application, String moduleId, List<JSONObject> sysAssignmentList, List<JSONObject> ucAssignmentList, String token) {
        // Returns with no detail record at all when both lists are empty.
        if (CollectionUtils.isEmpty(sysAssignmentList) && CollectionUtils.isEmpty(ucAssignmentList)) {
            return;
        }

        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date()).setContent(DeployStepEnum.UPDATE_ASSIGNMENT_AUTH.getStepName() + ":调用/api/iam/v2/policy/batch/add").setResult("start").setApplication(application);
        insertDeployDetail(deployDetailV2);

        // Never assigned, so failure records always carry a null execute content.
        JSONObject executeContent = null;

        IamAddPolicyParam iamAddPolicyParam = new IamAddPolicyParam();

        try {
            // 发起开启作业调用，iam新增策略，只处理系统任务清单
            if (CollUtil.isNotEmpty(sysAssignmentList)) {
                iamAddPolicyParam.setToken(token).setTenantUsers(tenantUsers).setAssignmentList(sysAssignmentList).setApplication(application).setModuleId(moduleId).setEnv(env);
                backendApiHelper.iamAddPolicy(iamAddPolicyParam);
            }

            deployDetailV2.setResult("success");
        } catch (Exception e) {
            deployDetailV2.setResult("fail").setApiParam(iamAddPolicyParam).setExecuteContent(executeContent).setFailMessage("开启作业租户授权失败").setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace()))).setCause(e.toString()).setErrorMessage(e.getMessage());
            redisCache.set(DEPLOY_PROCESS_KEY + application + id, new BigDecimal(-1), 3600L);
            throw new BusinessException(e);
        } finally {
            long mills = this.calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            this.insertDeployDetail(deployDetailV2);
        }
    }
}
