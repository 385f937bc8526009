package com.drarenor.athena.athenadeployer.service.impl;

import cn.hutool.core.collection.CollUtil;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.Env;
import com.drarenor.athena.athenadeployer.domain.TenantUser;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.domain.deploy.ParseCompileFileResult;
import com.drarenor.athena.athenadeployer.service.DeployServiceV3;
import com.drarenor.athena.athenadeployer.service.EnvService;
import com.drarenor.athena.athenadeployer.utils.StandardParamsUtil;
import com.mongodb.client.FindIterable;
import com.mongodb.client.model.Filters;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * This service deploys a compiled application by pushing its parts to other services. Pages go to
 * lcdp-platform, assets to IAM, model-driven code and templates to their platforms, and the
 * progress step is recorded as each phase ends.
 */
@Service
@Slf4j
public class DeployServiceImplV3 implements DeployServiceV3 {
    @Autowired
    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate mongoTemplate;

    @Autowired
    private EnvService envService;

    @Autowired
    private StandardParamsUtil standardParamsUtil;

    /**
     * 通过其他服务部署应用
     * 授权和保存页面到lcdp-platform
     * 资产注册和授权到iam
     * 模型驱动代码保存到gmc
     *
     * @param commonApp     是否为通用应用, true:是, false:不是
     */
    private void deployAppUseOtherService(DeployParamV3 deployParam, String application, Boolean commonApp, ParseCompileFileResult parseCompileFileResult, List<TenantUser> tenantUsers,
                                          String env, String id, BigDecimal deployStepNo, List<String> tenantIdList, String compileDataCode) {
        // Tenant authorization for the application runs before any asset is published or
        // authorized.
        iamTenantAuthorize(application, deployParam);
        List<JSONObject> pageDesignList = parseCompileFileResult.getPageDesignList();
        List<JSONObject> dataEntryList = parseCompileFileResult.getDataEntryList();
        List<JSONObject> activityConfigList = parseCompileFileResult.getActivityConfigList();
        // The deletion that follows clears every needAuthorize record kept from the previous
        // deploy before any new ones are written. Without it, a resource type missing from this
        // compile would keep last deploy's list. Each key written later with
        // recordLatestDeployParam must also appear in that list.
        List<JSONObject> mobilePageDesignList = parseCompileFileResult.getMobilePageDesignList();

        //先删除数据库中缓存的上一次部署所记录的自定义数据
        delRecordLatestDeployParam(application, env, Arrays.asList("needAuthorizeTbbStatements", "needAuthorizeAbiStatements", "needAuthorizeDataEntrys", "needAuthorizestartProjects", "needAuthorizeOtherStatements", "needAuthorizeMobilePageDesigns", "needAuthorizeTriggerData", "needAuthorizeSceneData", "needAuthorizeStandardParamsData"));

        //保存页面到lcdp-platform
        if (CollUtil.isNotEmpty(pageDesignList)) {
            lcdpPublish(tenantUsers, env, id, application, pageDesignList);
        }
        //资产注册和授权到iam
        setProcess(id, application, new BigDecimal(4), deployStepNo);
        List<JSONObject> assignments = getAssignments(pageDesignList);
        // commonApp is unboxed here and in every later branch, so passing null throws a
        // NullPointerException. A common app registers assets through GMC first and then through
        // the common IAM calls. A non-common app authorizes directly per tenant.
        if (!commonApp) {
            iamAssignmentAuthorize(tenantUsers, env, id, application, "basicDataEntry", assignments);
        } else {
            commonUpdateGmc(env, id, application, assignments, parseCompileFileResult.getApplication());
            commonIamAssignmentAuthorize(tenantUsers, env, id, application, assignments);
        }
        tbbAuthorize(tenantUsers, env, id, application, pageDesignList);
        setProcess(id, application, new BigDecimal(5), deployStepNo);
        //模型驱动代码保存到gmc
        List<JSONObject> modelDrivenList = parseCompileFileResult.getModelDrivenList();
        // The API, model-driven and ad-platform metadata is deleted only after the model-driven
        // code has been published to GMC, and only when the compile contains model-driven entries.
        if (CollUtil.isNotEmpty(modelDrivenList)) {
            modelDrivenPublish(application, env, id, modelDrivenList, tenantUsers,parseCompileFileResult.getBranch());
            //删除api元数据
            deleteApiMetaData(application, env, id, modelDrivenList);
            //删除模型驱动元数据
            deleteModelDriven(application, env, id, modelDrivenList);
            //删除ad-platform元数据
            deleteActionMetaData(application, env, id, modelDrivenList);
        }
        setProcess(id, application, new BigDecimal(6), deployStepNo);

        //获取请求线程中部署动作的token
        AthenaUser user = AthenaUserLocal.getUser();
        // The token and tenantId come from the user bound to the current request thread. A null
        // user here throws a NullPointerException, so this method must run on a thread where
        // AthenaUserLocal has been set.
        String token = user.getToken();
        //获取请求线程中部署动作的tenantId
        String tenantId = user.getTenantId();

        List<JSONObject> kitAssignList = parseCompileFileResult.getKitAssignList();
        if (CollUtil.isNotEmpty(kitAssignList)) {
            log.info("kitAssign publish start");
            kitAssignPublish(application, env, id, kitAssignList, tenantUsers, token, tenantId);
        }
        setProcess(id, application, new BigDecimal(7), deployStepNo);
        //设计器mongo实例
        Bson filter = Filters.and(Filters.eq("code", application));
        // This reads the designer's application record from the "athenadesginer" database, not
        // from the deployer's own collections. Only the first document matching the application
        // code is used.
        FindIterable<Document> documents = mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("athenadesginer").getCollection("application").find(filter);
        Document first = documents.first();
        // appType is read as an Integer and null-checked before the comparison with 5. Comparing a
        // missing field would unbox null and throw. If no application document matches the code,
        // or appType is anything other than 5, the dataView, process and event publishes are
        // skipped.
        if (Objects.nonNull(first) && Objects.nonNull(first.getInteger("appType")) && first.getInteger("appType") == 5) {
            log.info("dataView publish start");
            dataViewPublish(application, env, id, tenantUsers, token, parseCompileFileResult.getCompileData(), parseCompileFileResult.getDataViewList(),parseCompileFileResult.getBranch());
            // Progress stays at step 7 after each of the three appType 5 publishes, so the step
            // number does not move ahead while they run.
            setProcess(id, application, new BigDecimal(7), deployStepNo);

            log.info("process publish start");
            processPublish(application, env, id, tenantUsers, token, tenantId, compileDataCode, parseCompileFileResult.getCompileData());
            setProcess(id, application, new BigDecimal(7), deployStepNo);

            log.info("event publish start");
            eventPublish(application, env, id, tenantUsers, token, tenantId, compileDataCode, parseCompileFileResult.getCompileData());
            setProcess(id, application, new BigDecimal(7), deployStepNo);
        }
        // 标准模板
        List<JSONObject> adTemplateList = parseCompileFileResult.getAdTemplateList();
        // 个案模板
        List<JSONObject> ucAdTemplateList = parseCompileFileResult.getUcAdTemplateList();
        if (CollUtil.isNotEmpty(adTemplateList) || CollUtil.isNotEmpty(ucAdTemplateList)) {
            // Template records are keyed by compileDataCode, while the statement, startProject,
            // data entry and mobile records are keyed by the deploy id. Both lists are recorded,
            // even when only one of them is non-empty.
            recordLatestDeployParam(application, env, compileDataCode, "adTemplate", adTemplateList);
            recordLatestDeployParam(application, env, compileDataCode, "ucAdTemplate", ucAdTemplateList);
            //发布模板
            adTemplatePublish(application, tenantUsers, env, id, adTemplateList);
            adTemplatePublish(application, tenantUsers, env, id, ucAdTemplateList);
            // Standard templates are published before case-specific templates, and the tenant
            // deploy info is written only after both publishes.
            recordAdTemplateTenantDeployInfo(application, tenantUsers, env, adTemplateList, ucAdTemplateList);
        }
        setProcess(id, application, new BigDecimal(8), deployStepNo);
        //资产注册和授权到iam
        List<JSONObject> startProjectList = parseCompileFileResult.getStartProjectList();
        if (CollUtil.isNotEmpty(startProjectList)) {
            // Only startProjects with a non-empty authorityPrefix take part in IAM authorization.
            // Entries without a prefix are neither authorized nor recorded.
            List<JSONObject> needAuthorizeStartProjects = startProjectList.stream().filter(t -> StringUtils.isNotEmpty(t.getString("authorityPrefix"))).collect(Collectors.toList());
            if (CollUtil.isNotEmpty(needAuthorizeStartProjects)) {
                if (!commonApp) {
                    iamAssignmentAuthorize(tenantUsers, env, id, application, "startProject", needAuthorizeStartProjects);
                } else {
                    commonUpdateGmc(env, id, application, needAuthorizeStartProjects, parseCompileFileResult.getApplication());
                    commonIamAssignmentAuthorize(tenantUsers, env, id, application, needAuthorizeStartProjects);
                }
                //发布记录本次需要系统授权的startProject
                List<JSONObject> needAuthorizeSysStartProjects = needAuthorizeStartProjects.stream().filter(data -> !isUcOrNot(data)).collect(Collectors.toList());
                // Only the standard entries, those where isUcOrNot is false, are recorded as
                // needing system authorization. Case-specific entries are authorized but not
                // recorded.
                recordLatestDeployParam(application, env, id, "needAuthorizestartProjects", needAuthorizeSysStartProjects);
            }
        }
        //资产注册和授权到iam
        List<JSONObject> statementList = parseCompileFileResult.getStatementList();
        if (CollUtil.isNotEmpty(statementList)) {
            //处理tbb
            List<JSONObject> tbbStatementList = statementList.stream().filter(t -> isTbbStatement(t.getString("pattern"), t.getString("category")))
                    .collect(Collectors.toList());
            if (CollUtil.isNotEmpty(tbbStatementList)) {
                recordLatestDeployParam(application, env, id, "tbb", tbbStatementList);
                // 标准tbb
                List<JSONObject> sysTbbStatementList = tbbStatementList.stream().filter(data -> !isUcOrNot(data)).collect(Collectors.toList());
                if (CollUtil.isNotEmpty(sysTbbStatementList)) {
                    // The boolean tells tbbStatementPublish whether the list is case-specific:
                    // false for standard tbb, true for case tbb. The string labels the batch.
                    tbbStatementPublish(deployParam, tenantIdList, env, application, sysTbbStatementList, token, false, "标准tbb", parseCompileFileResult.getBranch());
                }
                // 个案tbb
                List<JSONObject> ucTbbStatementList = tbbStatementList.stream().filter(this::isUcOrNot).collect(Collectors.toList());
                if (CollUtil.isNotEmpty(ucTbbStatementList)) {
                    tbbStatementPublish(deployParam, tenantIdList, env, application, ucTbbStatementList, token, true, "个案tbb", parseCompileFileResult.getBranch());
                }
                // The full tbb list is recorded under "tbb" before filtering. Only statements kept
                // by filterNeedAuthStatements against the activity configs are authorized.
                List<JSONObject> needAuthorizeTbbStatements = filterNeedAuthStatements(activityConfigList, tbbStatementList);
                List<JSONObject> needAuthorizeSysTbbStatements = needAuthorizeTbbStatements.stream().filter(data -> !isUcOrNot(data)).collect(Collectors.toList());
                List<JSONObject> needAuthorizeUcTbbStatements = needAuthorizeTbbStatements.stream().filter(this::isUcOrNot).collect(Collectors.toList());
                if (!commonApp) {
                    iamAssignmentAuthorize(tenantUsers, env, id, application, "report", needAuthorizeTbbStatements);
                    iamAddPolicy(tenantUsers, env, id, application, "report", needAuthorizeSysTbbStatements,needAuthorizeUcTbbStatements, token);
                } else {
                    commonUpdateGmc(env, id, application, needAuthorizeTbbStatements, parseCompileFileResult.getApplication());
                    commonIamAssignmentAuthorize(tenantUsers, env, id, application, needAuthorizeTbbStatements);
                    // On the common-app path only the standard statements get a policy, and the
                    // case-specific list is not passed. The non-common path passes both lists.
                    commonIamAddPolicy(tenantUsers, env, id, application, needAuthorizeSysTbbStatements, token);
                }
                //发布记录本次需要系统授权的TbbStatement
                recordLatestDeployParam(application, env, id, "needAuthorizeTbbStatements", needAuthorizeSysTbbStatements);
            }

            //处理abi
            List<JSONObject> abiStatementList = statementList.stream().filter(t -> isAbiStatement(t.getString("pattern"), t.getString("category"))).collect(
                    Collectors.toList());
            // syncAbi always runs when abi statements exist. The report publish itself is limited
            // by the current-area flag below.
            if (CollUtil.isNotEmpty(abiStatementList)) {
                syncAbi(id, application, env, activityConfigList, abiStatementList, token, tenantId);
                //仅在当前区域时发布abi报表
                Env envObj = this.envService.queryByEnvAndModule(env, "deploy_service");
                Boolean currentArea = envObj.getCurrentArea();
                // A null currentArea counts as false, so the abi reports are not published. The
                // Env lookup must return a record, because a null envObj throws here.
                if (currentArea != null && currentArea) {
                    abiStatementPublish(env, application, id, activityConfigList, abiStatementList);
                }
                List<JSONObject> needAuthorizeAbiStatements = filterNeedAuthStatements(activityConfigList, abiStatementList);
                List<JSONObject> needAuthorizeSysAbiStatements = needAuthorizeAbiStatements.stream().filter(data -> !isUcOrNot(data)).collect(Collectors.toList());
                List<JSONObject> needAuthorizeUcAbiStatements = needAuthorizeAbiStatements.stream().filter(this::isUcOrNot).collect(Collectors.toList());
                if (!commonApp) {
                    iamAssignmentAuthorize(tenantUsers, env, id, application, "report", needAuthorizeAbiStatements);
                    iamAddPolicy(tenantUsers, env, id, application, "report", needAuthorizeSysAbiStatements,needAuthorizeUcAbiStatements, token);
                } else {
                    commonUpdateGmc(env, id, application, needAuthorizeAbiStatements, parseCompileFileResult.getApplication());
                    commonIamAssignmentAuthorize(tenantUsers, env, id, application, needAuthorizeAbiStatements);
                    commonIamAddPolicy(tenantUsers, env, id, application, needAuthorizeSysAbiStatements, token);
                }
                //发布记录本次需要系统授权的sysAbiStatement
                recordLatestDeployParam(application, env, id, "needAuthorizeAbiStatements", needAuthorizeSysAbiStatements);
            }

            //处理其它报表
            List<JSONObject> otherStatementList = statementList.stream().filter(t -> !isAbiStatement(t.getString("pattern"), t.getString("category"))
                    && !isTbbStatement(t.getString("pattern"), t.getString("category"))).collect(
                    Collectors.toList());
            if (CollUtil.isNotEmpty(otherStatementList)) {
                List<JSONObject> needAuthorizeOtherStatements = filterNeedAuthStatements(activityConfigList, otherStatementList);
                // 标准其他报表
                List<JSONObject> needAuthorizeSysOtherStatements = needAuthorizeOtherStatements.stream().filter(data -> !isUcOrNot(data)).collect(Collectors.toList());
                // 个案其他报表
                List<JSONObject> needAuthorizeUcOtherStatements = needAuthorizeOtherStatements.stream().filter(this::isUcOrNot).collect(Collectors.toList());
                if (!commonApp) {
                    iamAssignmentAuthorize(tenantUsers, env, id, application, "report", needAuthorizeOtherStatements);
                    iamAddPolicy(tenantUsers, env, id, application, "report", needAuthorizeSysOtherStatements,  needAuthorizeUcOtherStatements, token);
                } else {
                    commonUpdateGmc(env, id, application, needAuthorizeOtherStatements, parseCompileFileResult.getApplication());
                    commonIamAssignmentAuthorize(tenantUsers, env, id, application, needAuthorizeOtherStatements);
                    commonIamAddPolicy(tenantUsers, env, id, application, needAuthorizeSysOtherStatements, token);
                }
                //发布记录本次需要系统授权的sysOtherStatement
                recordLatestDeployParam(application, env, id, "needAuthorizeOtherStatements", needAuthorizeSysOtherStatements);
            }
        }
        //处理数据录入
        List<JSONObject> needAuthorizeDataEntrys = filterNeedAuthStatements(activityConfigList, dataEntryList);
        if (CollUtil.isNotEmpty(needAuthorizeDataEntrys)) {
            // 标准数据录入
            List<JSONObject> needAuthorizeSysDataEntrys = needAuthorizeDataEntrys.stream().filter(data -> !isUcOrNot(data)).collect(Collectors.toList());
            // 个案数据录入
            List<JSONObject> needAuthorizeUcDataEntrys = needAuthorizeDataEntrys.stream().filter(this::isUcOrNot).collect(Collectors.toList());
            if (!commonApp) {
                iamAssignmentAuthorize(tenantUsers, env, id, application, "basicDataEntry", needAuthorizeDataEntrys);
                iamAddPolicy(tenantUsers, env, id, application, "basicDataEntry", needAuthorizeSysDataEntrys, needAuthorizeUcDataEntrys, token);
            } else {
                commonUpdateGmc(env, id, application, needAuthorizeDataEntrys, parseCompileFileResult.getApplication());
                commonIamAssignmentAuthorize(tenantUsers, env, id, application, needAuthorizeDataEntrys);
                commonIamAddPolicy(tenantUsers, env, id, application, needAuthorizeSysDataEntrys, token);
            }
            /** 发布记录本次需要系统授权的DataEntry **/
            recordLatestDeployParam(application, env, id, "needAuthorizeDataEntrys", needAuthorizeSysDataEntrys);
        }
        setProcess(id, application, new BigDecimal(9), deployStepNo);
        //处理移动端页面设计的授权
        List<JSONObject> needAuthorizeMobilePageDesigns = filterNeedAuthStatements(mobilePageDesignList, mobilePageDesignList);
        if (CollUtil.isNotEmpty(needAuthorizeMobilePageDesigns)) {
            // 标准移动端页面设计
            List<JSONObject> needAuthorizeSysMobilePageDesigns = needAuthorizeMobilePageDesigns.stream().filter(data -> !isUcOrNot(data)).collect(Collectors.toList());
            // 个案移动端页面设计
            List<JSONObject> needAuthorizeUcMobilePageDesigns = needAuthorizeMobilePageDesigns.stream().filter(this::isUcOrNot).collect(Collectors.toList());
            if (!commonApp) {
                //授权移动端页面设计
                iamAssignmentAuthorize(tenantUsers, env, id, application, "mobilePageDesign", needAuthorizeMobilePageDesigns);
                iamAddPolicy(tenantUsers, env, id, application, "mobilePageDesign", needAuthorizeSysMobilePageDesigns, needAuthorizeUcMobilePageDesigns, token);
            } else {
                commonUpdateGmc(env, id, application, needAuthorizeMobilePageDesigns, parseCompileFileResult.getApplication());
                commonIamAssignmentAuthorize(tenantUsers, env, id, application, needAuthorizeMobilePageDesigns);
                commonIamAddPolicy(tenantUsers, env, id, application, needAuthorizeSysMobilePageDesigns, token);
            }
            //发布记录本次需要系统授权的sysMobilePageDesign
            recordLatestDeployParam(application, env, id, "needAuthorizeMobilePageDesigns", needAuthorizeSysMobilePageDesigns);
        }

        //处理数据开发的授权
        List<JSONObject> triggerList = parseCompileFileResult.getTriggerList();
        // Product lines are collected only from triggers. When there are no triggers, the set
        // stays empty and the standard params built below start from an empty set.
        Set<String> productLines = new HashSet<>();
        if (CollUtil.isNotEmpty(triggerList)) {
            // 收集产品线信息
            standardParamsUtil.collectProductLines(triggerList, productLines);
            // Only triggers with a non-empty authorityPrefix and a viewType of "screen", "scene"
            // or "metric" are authorized, each under its own resource type. Every one of these
            // gets a policy with no case-specific list.
            List<JSONObject> screen = triggerList.stream().filter(trigger -> StringUtils.isNotEmpty(trigger.getString("authorityPrefix")) && StringUtils.equals("screen", trigger.getString("viewType")))
                    .collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(screen)) {
                iamAssignmentAuthorize(tenantUsers, env, id, application, "bigScreen", screen);
                iamAddPolicy(tenantUsers, env, id, application, "bigScreen", screen, new ArrayList<>(), token);
            }
            List<JSONObject> scene = triggerList.stream().filter(trigger -> StringUtils.isNotEmpty(trigger.getString("authorityPrefix")) && StringUtils.equals("scene", trigger.getString("viewType")))
                    .collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(scene)) {
                iamAssignmentAuthorize(tenantUsers, env, id, application, "scene", scene);
                iamAddPolicy(tenantUsers, env, id, application, "scene", scene, new ArrayList<>(), token);
            }
            List<JSONObject> metric = triggerList.stream().filter(trigger -> StringUtils.isNotEmpty(trigger.getString("authorityPrefix")) && StringUtils.equals("metric", trigger.getString("viewType")))
                    .collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(metric)) {
                iamAssignmentAuthorize(tenantUsers, env, id, application, "metric", metric);
                iamAddPolicy(tenantUsers, env, id, application, "metric", metric, new ArrayList<>(), token);
            }
            //发布记录本次需要系统授权的TriggerData
            recordLatestDeployParam(application, env, compileDataCode, "needAuthorizeTriggerData", triggerList);
        }

        /**
         * 授权标准参数 数据开发-》场景-》应用数据分类
         */
        List<JSONObject> standardParamsList = parseCompileFileResult.getStandardParamsList();
        if (!CollectionUtils.isEmpty(standardParamsList)) {
            // The compiled standard params list only decides whether this step runs. The entries
            // that are authorized and recorded are rebuilt from the collected product lines and
            // the application.
            List<JSONObject> standardParams = new ArrayList<>();
            standardParamsUtil.buildPrdLineStandardParams(standardParams, productLines, application);
            iamAssignmentAuthorize(tenantUsers, env, id, application, "appData", standardParams);
            iamAddPolicy(tenantUsers, env, id, application, "appData", standardParams, new ArrayList<>(), token);
            //发布记录本次需要系统授权的标准参数
            recordLatestDeployParam(application, env, compileDataCode, "needAuthorizeStandardParamsData", standardParams);
        }
        // Step 10 closes the deploy's progress. Steps 4 through 9 are set between the phases above
        // and always in ascending order.
        setProcess(id, application, new BigDecimal(10), deployStepNo);
    }

}
