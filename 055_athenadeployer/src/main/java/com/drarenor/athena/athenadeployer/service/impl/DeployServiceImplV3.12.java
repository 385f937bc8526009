package com.drarenor.athena.athenadeployer.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.collection.ListUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.constant.SwitchStepEnum;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.DeployLog;
import com.drarenor.athena.athenadeployer.domain.TenantUser;
import com.drarenor.athena.athenadeployer.domain.base.BusinessException;
import com.drarenor.athena.athenadeployer.domain.base.ResultBean;
import com.drarenor.athena.athenadeployer.domain.deploy.AdTemplatePublishParam;
import com.drarenor.athena.athenadeployer.domain.deploy.Application2CommonRelationParam;
import com.drarenor.athena.athenadeployer.domain.deploy.ApplicationCopyParam;
import com.drarenor.athena.athenadeployer.domain.deploy.CreateApplicationRelationParam;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployDetailV2;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV2;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.domain.deploy.GmcUpdateParam;
import com.drarenor.athena.athenadeployer.domain.deploy.Relation;
import com.drarenor.athena.athenadeployer.http.BackendApiHelper;
import com.drarenor.athena.athenadeployer.service.DeployServiceV3;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * This service runs the switch steps for an application. Each step writes a start record and a
 * closing record to the deploy details for deployNo id.
 */
@Service
@Slf4j
public class DeployServiceImplV3 implements DeployServiceV3 {

    @Autowired
    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate mongoTemplate;

    @Autowired
    private BackendApiHelper backendApiHelper;

    //恢复1.0版本数据
    private void restoreVersion1Data(String application, String id, Application2CommonRelationParam findApplication2CommonParam,
                                     CreateApplicationRelationParam createApplicationRelationParam, String env,
                                     List<JSONObject> publishDbMongoData, Boolean commonApp) {
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date()).setContent(SwitchStepEnum.RESTORE_VERSION1_DATA.getStepName()).setResult("start").setApplication(application);
        insertDeployDetail(deployDetailV2);
        try {
            long t5 = System.currentTimeMillis();
            List<Relation> testApplication2ProdCommonRelations;
            if (commonApp) {
                // For a common app, the lookup covers this app together with "espCommon", with the
                // application at 1.0 and common at 2.0. The non-common branch below uses the
                // reverse pairing: application 2.0, common 1.0.
                findApplication2CommonParam.setApplicationList(ListUtil.toList(application, "espCommon")).setApplicationVersion("1.0").setCommonVersion("2.0");
                testApplication2ProdCommonRelations = backendApiHelper.findApp2OtherAppRelations(findApplication2CommonParam, env);
                // Relations are read before they are deleted so that the same list can be
                // recreated under version 1.0 after the copy. If the order is swapped, the list
                // found here is empty.
                backendApiHelper.deleteCommonApp2OtherAppRelations(findApplication2CommonParam, env);
            } else {
                findApplication2CommonParam.setApplicationList(ListUtil.toList(application)).setApplicationVersion("2.0").setCommonVersion("1.0");
                testApplication2ProdCommonRelations = backendApiHelper.findSpecialApp2OtherCommonAppRelations(findApplication2CommonParam, env);
                backendApiHelper.deleteSpecialApp2CommonAppRelations(findApplication2CommonParam, env);
            }
            long t6 = System.currentTimeMillis();
            log.info(application + "应用切版-步骤5到步骤6的耗时：" + (t6 - t5));
            // This copies the application's 2.0 data into 1.0, with publishDbMongoData passed
            // through to the copy.
            ApplicationCopyParam applicationCopyParam = new ApplicationCopyParam().setApplication(application).setOldVersion("2.0").setNewVersion("1.0")
                    .setPublishDbMongoData(publishDbMongoData);
            backendApiHelper.copyApplication(applicationCopyParam, env);
            long t7 = System.currentTimeMillis();
            log.info(application + "应用切版-步骤6到步骤7的耗时：" + (t7 - t6));
            // The relations saved before the delete are written back with both versions set to
            // 1.0. This has to run after copyApplication, so the 1.0 data it points to already
            // exists.
            createApplicationRelationParam.setCommonVersion("1.0").setApplicationVersion("1.0").setRelationList(testApplication2ProdCommonRelations);
            backendApiHelper.createApplication2CommonRelation(createApplicationRelationParam, env);
            long t8 = System.currentTimeMillis();
            log.info(application + "应用切版-步骤7到步骤8的耗时：" + (t8 - t7));
            deployDetailV2.setResult("success");
        } catch (Exception e) {
            deployDetailV2.setResult("fail").setApiParam(null).setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(e.toString()).setErrorMessage(e.getMessage());
            // A failed step sets the app's process value to -1 before rethrowing. The
            // BusinessException wrapper means callers see one exception type whatever the backend
            // call threw.
            updateDeployLogAppProcess(application, id, new BigDecimal(-1));
            throw new BusinessException(e);
        } finally {
            // Each step record is inserted twice: once with result "start" before the work, and
            // again here with the final result. The stored time is replaced with the end time, and
            // the elapsed milliseconds are measured from the start time before it is overwritten.
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            insertDeployDetail(deployDetailV2);
        }

    }

    //恢复1.0版本数据标准应用
    private void restoreVersion1DataStandards(String application, String id, String env,
                                              List<JSONObject> publishDbMongoData) {
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date()).setContent(SwitchStepEnum.RESTORE_VERSION1_DATA.getStepName()).setResult("start").setApplication(application);
        insertDeployDetail(deployDetailV2);
        try {
            long t6 = System.currentTimeMillis();
            ApplicationCopyParam applicationCopyParam = new ApplicationCopyParam().setApplication(application).setOldVersion("2.0").setNewVersion("1.0")
                    .setPublishDbMongoData(publishDbMongoData);
            backendApiHelper.copyApplication(applicationCopyParam, env);
            long t7 = System.currentTimeMillis();
            log.info(application + "应用切版-步骤6到步骤7的耗时：" + (t7 - t6));
            deployDetailV2.setResult("success");
        } catch (Exception e) {
            deployDetailV2.setResult("fail").setApiParam(null).setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(e.toString()).setErrorMessage(e.getMessage());
            updateDeployLogAppProcess(application, id, new BigDecimal(-1));
            throw new BusinessException(e);
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            insertDeployDetail(deployDetailV2);
        }

    }

    //执行后续的任务
    private void excutePostprocessTasks(String application, String id, String env, List<String> tenantIdList,
                                        Object tenantVersionMap, Boolean commonApp) {
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date()).setContent(SwitchStepEnum.EXECUTE_POST_PROCESSING_TASKS.getStepName()).setResult("start").setApplication(application);
        insertDeployDetail(deployDetailV2);
        // executeContent is never assigned in this method, so a failure record always stores null
        // here.
        JSONObject executeContent = null;
        try {
            long t8 = System.currentTimeMillis();
            if (commonApp) {
                // Only common apps move their virtual-tenant relation. The 2.0/1.0 pairing is
                // deleted before the 1.0/1.0 pairing is merged.
                backendApiHelper.deleteCommonAppRelaWithVirtualTenant(application, "2.0", "1.0", env);
                backendApiHelper.mergeCommonAppRelaWithVirtualTenant(application, "1.0", "1.0", env);
            }
            backendApiHelper.mergeRelationBetweenTenantAndAppInVersionChange(tenantIdList, env, application, "2.0", tenantVersionMap);
            backendApiHelper.modifyTenantRelaWithNotMatchAppDataInSwitch(env, application, tenantIdList, commonApp);
            // This reads the current user's tenant from AthenaUserLocal, so it must run on a
            // thread where that user has been set.
            backendApiHelper.kmUpdateAppComponentList(env, application, "2.0", AthenaUserLocal.getUser().getTenantId());
            long t9 = System.currentTimeMillis();
            log.info(application + "应用切版-步骤8到步骤9的耗时：" + (t9 - t8));
            deployDetailV2.setResult("success");
        } catch (Exception e) {
            deployDetailV2.setResult("fail").setExecuteContent(executeContent).setApiParam(null).setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(e.toString()).setErrorMessage(e.getMessage());
            updateDeployLogAppProcess(application, id, new BigDecimal(-1));
            throw new BusinessException(e);
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            insertDeployDetail(deployDetailV2);
        }
    }

    //发布总线模板
    private void publishAdTemplate(String application, String id, String env, List<TenantUser> tenantUsers, String deployDbMapEnv) {
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date()).setContent(SwitchStepEnum.PUBLISH_ADTEMPLATE.getStepName()).setResult("start").setApplication(application);
        insertDeployDetail(deployDetailV2);
        Object executeContent = null;
        try {
            List<JSONObject> adTemplateList = queryDeployParamRecords(application, deployDbMapEnv, "adTemplate", null);
            executeContent = adTemplateList;
            // Having no ad templates counts as success, and the finally block still writes the
            // closing record. The "deployAdTemplateTenantId" records are then not marked "Delete".
            if (CollectionUtils.isEmpty(adTemplateList)) {
                deployDetailV2.setResult("success");
                return;
            }
            // Only the first Active record is consulted. It is treated as a map from template id
            // to an array of tenant ids.
            List<JSONObject> adTemplateTenantIdMap = queryDeployParamRecords(application, deployDbMapEnv, "deployAdTemplateTenantId", "Active");
            for (JSONObject adTemplate : adTemplateList) {
                AdTemplatePublishParam adTemplatePublishParam = new AdTemplatePublishParam();
                adTemplatePublishParam.setAdTemplate(adTemplate).setEnv(env).setCurrentUser(AthenaUserLocal.getUser()).setTenantUsers(tenantUsers)
                        .setNeedRouterKey(true);
                backendApiHelper.publishScDispatcherTemplate(adTemplatePublishParam);
                //同时传needRouterKey为true和false的总线
                adTemplatePublishParam.setNeedRouterKey(false);
                backendApiHelper.publishScDispatcherTemplate(adTemplatePublishParam);
                if (CollUtil.isNotEmpty(adTemplateTenantIdMap)) {
                    // The template id is converted with String.valueOf, so a missing id looks up
                    // the key "null".
                    JSONArray tenantIds = adTemplateTenantIdMap.get(0).getJSONArray(String.valueOf(adTemplate.get("id")));
                    if (CollUtil.isNotEmpty(tenantIds)) {
                        adTemplatePublishParam.setTenantIds(tenantIds.toJavaList(String.class));
                        // Tenant ids stay set on the reused param object. If a later template has
                        // no entry, it keeps the earlier template's list, but that list is only
                        // sent through disableTemplateAllVersion.
                        backendApiHelper.disableTemplateAllVersion(adTemplatePublishParam);
                    }
                }

            }
            // This runs only after every template has been published. If any publish fails, the
            // tenant-id records stay Active.
            updateDeployParamRecordsStatus(application, deployDbMapEnv, "deployAdTemplateTenantId", "Delete");
            deployDetailV2.setResult("success");
        } catch (Exception e) {
            deployDetailV2.setResult("fail").setExecuteContent(executeContent)
                    .setApiParam(null).setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(e.toString()).setErrorMessage(e.getMessage());
            updateDeployLogAppProcess(application, id, new BigDecimal(-1));
            throw new BusinessException(e);
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            insertDeployDetail(deployDetailV2);
        }
    }

    //发布tbb报表
    private void switchPublishTbb(String application, String id, String env, List<String> tenantIdList, String deployDbMapEnv) {
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date())
                .setContent(SwitchStepEnum.PUBLISH_TBB.getStepName() + "调用接口：/athena-deployer-service/deploy/tbbStatementPublish")
                .setResult("start").setApplication(application);
        insertDeployDetail(deployDetailV2);
        Object executeContent = null;
        try {
            List<JSONObject> tbbStatementList = queryDeployParamRecords(application, deployDbMapEnv, "tbb", null);
            if (CollectionUtil.isEmpty(tbbStatementList)) {
                deployDetailV2.setResult("success");
                return;
            }
            // This picks the newest "publish" deployLog for this env to choose the branch. If none
            // exists, the branch falls back to "develop".
            Sort sort = Sort.by(Sort.Direction.DESC, "date");
            Query query = new Query(Criteria.where("type").is("publish")
                    .and("deployParam.env").is(env)).with(sort);
            DeployLog deployLog = mongoTemplate.findOne(query, DeployLog.class, "deployLog");
            String branch = "develop";
            if (deployLog != null) {
                // A matching log without compileData would throw here, and that is recorded as a
                // warn like any other error.
                branch = deployLog.getCompileData().getString("branch");
            }
            executeContent = tbbStatementList;
            List<String> tbbCodes = tbbStatementList.stream().map(r -> {
                // resCode takes priority when present and not blank; otherwise the code is used.
                // For example, {resCode:" ", code:"R1"} yields "R1".
                if (r.containsKey("resCode") && StringUtils.isNotBlank(r.getString("resCode"))) {
                    return r.getString("resCode");
                } else {
                    return r.getString("code");

                }
            }).collect(Collectors.toList());
            JSONObject param = new JSONObject();
            param.put("token", AthenaUserLocal.getUser().getToken());
            param.put("tenantIdList", tenantIdList);
            param.put("appCode", application);
            param.put("env", env);
            param.put("reportList", tbbCodes);
            param.put("operate", "switch");
            backendApiHelper.tbbStatementPublish(param, branch, AthenaUserLocal.getUser().getToken());
            deployDetailV2.setResult("success");
        } catch (Exception e) {
            //warn 不再抛出异常
            deployDetailV2.setResult("warn").setExecuteContent(executeContent)
                    .setApiParam(null).setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(e.toString()).setErrorMessage(e.getMessage());
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            insertDeployDetail(deployDetailV2);
        }
    }

    //切版-授权步骤
    private void iamAuthorizationInSwitch(String application, String id, DeployParamV3 deployParam) {
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date())
                .setContent(SwitchStepEnum.IAM_AUTHORIZATION.getStepName() + "调用接口：/athena-deployer-service/tenant/authTenantUser")
                .setResult("start").setApplication(application);
        insertDeployDetail(deployDetailV2);
        try {
            DeployParamV2 deployParamV2;
            // The V3 param is converted to V2 through a JSON round trip. Only fields whose names
            // match in DeployParamV2 are carried over.
            deployParamV2 = JSON.parseObject(JSON.toJSONString(deployParam), DeployParamV2.class);
            backendApiHelper.authUser(deployParamV2, AthenaUserLocal.getUser().getToken(), deployParam.getEnv());
            deployDetailV2.setResult("success");
        } catch (Exception e) {
            deployDetailV2.setResult("fail").setFailMessage("iam授权失败").setApiParam(null).setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(e.toString()).setErrorMessage(e.getMessage());
            updateDeployLogAppProcess(application, id, new BigDecimal(-1));
            throw new BusinessException(e);
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            insertDeployDetail(deployDetailV2);
        }
    }

    //切版-gmc商品模块更新步骤
    private void gmcProductmoduleUpdate(String application, String id, String env, String deployDbMapEnv) {
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date())
                .setContent(SwitchStepEnum.GMC_PRODUCT_MODULE_UPDATE.getStepName() + "调用接口：/athena-deployer-service/tenant/updateGmcMoudle")
                .setResult("start").setApplication(application);
        insertDeployDetail(deployDetailV2);
        Object executeContent = null;
        try {
            List<JSONObject> list = policyParam(application, deployDbMapEnv);
            List<JSONObject> applications = queryDeployParamRecords(application, deployDbMapEnv, "application", null);
            // This assumes at least one "application" record exists. An empty list throws here and
            // fails the step.
            JSONObject appJson = applications.get(0);
            Boolean commonApp = appJson.getBoolean("commonApp");
            // A missing commonApp flag is treated as false.
            commonApp = commonApp == null ? false : commonApp;
            GmcUpdateParam gmcUpdateParam = new GmcUpdateParam().setTenantId(AthenaUserLocal.getUser().getTenantId())
                    .setAssignmentList(list).setToken(AthenaUserLocal.getUser().getToken()).setApplication(application).setEnv(env).setAppJson(appJson);
            executeContent = gmcUpdateParam;
            log.info("更新GMC商品:" + JSONObject.toJSONString(gmcUpdateParam));
            if (commonApp) {
                //通用应用传入版本参数
                gmcUpdateParam.setVersion("2.0");
                backendApiHelper.updateCommonGmcMoudle(gmcUpdateParam);
            } else {
                backendApiHelper.updateGmcMoudle(gmcUpdateParam);
            }
            deployDetailV2.setResult("success");
        } catch (Exception e) {
            deployDetailV2.setResult("fail").setFailMessage("gmc商品模块更新失败").setExecuteContent(executeContent)
                    .setApiParam(null).setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(e.toString()).setErrorMessage(e.getMessage());
            updateDeployLogAppProcess(application, id, new BigDecimal(-1));
            throw new BusinessException(e);
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            insertDeployDetail(deployDetailV2);
        }
    }


    //增量更新espAction
    private void incrementalUpdateEspAction(String application, String id, String env) {
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date())
                .setContent(SwitchStepEnum.INCREMENTAL_UPDATE_ESPACTION.getStepName() + "调用接口：/athena-deployer-service/action/incrementSwitchEspAction")
                .setResult("start").setApplication(application);
        insertDeployDetail(deployDetailV2);
        try {
            ResultBean<String> resultBean = backendApiHelper.incrementSwitchEspAction(env, id);
            // A non-zero result code is recorded as "warn" and the switch continues. Only an
            // exception fails the step. getCode is compared with equals against the Integer 0.
            if (resultBean.getCode().equals(0)) {
                deployDetailV2.setResult("success");
            } else {
                deployDetailV2.setResult("warn").setCause(resultBean.getMsg());
            }
        } catch (Exception e) {
            deployDetailV2.setResult("fail").setFailMessage("增量更新espAction失败").setApiParam(null)
                    .setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(e.toString()).setErrorMessage(e.getMessage());
            updateDeployLogAppProcess(application, id, new BigDecimal(-1));
            throw new BusinessException(e);
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            insertDeployDetail(deployDetailV2);
        }
    }

    /**
     * This step clears the km cache for the current user's tenant and then the atmc cache for the
     * env.
     */
    private void clearCacheInSwitch(String env, String id, String application) {
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setApplication(application)
                .setDeployNo(id).setTime(new Date()).setContent(SwitchStepEnum.CLEAR_CACHE.getStepName()).setResult("start");
        insertDeployDetail(deployDetailV2);
        try {
            // The cache resets are best-effort: any error is recorded as "warn" and is not
            // rethrown. If the km reset throws, the atmc reset is skipped.
            backendApiHelper.kmCacheReset(env, AthenaUserLocal.getUser().getTenantId());
            //清空atmc的redis缓存
            backendApiHelper.atmcCacheReset(env);
            deployDetailV2.setResult("success");
        } catch (Exception e) {
            deployDetailV2.setResult("warn").setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(e.toString()).setErrorMessage(e.getMessage());
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            insertDeployDetail(deployDetailV2);
        }
    }
}
