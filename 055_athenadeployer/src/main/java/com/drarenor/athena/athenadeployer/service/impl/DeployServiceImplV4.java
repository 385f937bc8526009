/*
 * Runs the task-table release and switch flows for an application and keeps the related Mongo
 * records in step. asyncDeployV4 and switch2ProdV4 first reconcile the DeployLog with the newest
 * DeployTask and run a pre-task node. They then hand each pending DeployTask, in order, to a node
 * from DeployTaskFactory, and stop when one is parked in waitingExecuteResult. That parked KM data
 * step is later resolved either by a changeKmDataPublishStatus callback or by checkTaskStatus
 * polling, and both update the task, its DeployDetailV2 step record and the DeployLog progress.
 * parseFileData unpacks compiled artifact files into typed lists and BSON documents, and
 * collectPublishDbMongoData with recordLatestDeployParam stores the latest deploy parameters per
 * application, env and type.
 */
package com.drarenor.athena.athenadeployer.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarenor.athena.athenadeployer.constant.DeployStepEnum;
import com.drarenor.athena.athenadeployer.dao.mongo.DeployDetailV2Dao;
import com.drarenor.athena.athenadeployer.dao.mongo.DeployLogDao;
import com.drarenor.athena.athenadeployer.dao.mongo.DeployParamRecordDao;
import com.drarenor.athena.athenadeployer.dao.mongo.DeployTaskDao;
import com.drarenor.athena.athenadeployer.dao.mongo.EnvDao;
import com.drarenor.athena.athenadeployer.domain.ApplicationData;
import com.drarenor.athena.athenadeployer.domain.ApplicationPO;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.DeployLog;
import com.drarenor.athena.athenadeployer.domain.Env;
import com.drarenor.athena.athenadeployer.domain.TenantUser;
import com.drarenor.athena.athenadeployer.domain.action.MultiLanguageDTO;
import com.drarenor.athena.athenadeployer.domain.base.BusinessException;
import com.drarenor.athena.athenadeployer.domain.compile.CompileParam;
import com.drarenor.athena.athenadeployer.domain.deploy.BsonInfo;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployDetailV2;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamRecord;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployTask;
import com.drarenor.athena.athenadeployer.domain.deploy.ParseCompileFileResult;
import com.drarenor.athena.athenadeployer.dto.deployer.ChangeDataPublishStatusReqDto;
import com.drarenor.athena.athenadeployer.enums.EnvOperateEnum;
import com.drarenor.athena.athenadeployer.http.BackendApiHelper;
import com.drarenor.athena.athenadeployer.http.DesignerApiHelper;
import com.drarenor.athena.athenadeployer.http.deployService.DeployServiceApiHelper;
import com.drarenor.athena.athenadeployer.http.deployService.dto.DataPublishStatusReqDto;
import com.drarenor.athena.athenadeployer.service.DeployServiceV3;
import com.drarenor.athena.athenadeployer.service.DeployServiceV4;
import com.drarenor.athena.athenadeployer.service.DeployerService;
import com.drarenor.athena.athenadeployer.service.PresetDataService;
import com.drarenor.athena.athenadeployer.service.deployTask.AbstractDeployTaskNode;
import com.drarenor.athena.athenadeployer.service.deployTask.DeployTaskFactory;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.DeployTaskTypeEnum;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.SwitchTaskTypeEnum;
import com.drarenor.athena.athenadeployer.utils.CurThreadInfoUtils;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

/**
 * 用deployTask表记录子任务状态和类型
 */
@Service
@Slf4j
public class DeployServiceImplV4 implements DeployServiceV4 {
    /**
     * Used to read the application type outside a private env, to fetch compiled data by code and
     * to trigger a compile.
     */
    @Autowired
    private DesignerApiHelper designerApiHelper;

    /**
     * Handles the whole release when the application type is 7, in place of the task-table flow.
     */
    @Autowired
    private DeployServiceV3 deployServiceV3;

    /**
     * Holds the ordered subtasks of one deploy, keyed by application and deploy number; their
     * status drives both execution loops.
     */
    @Autowired
    private DeployTaskDao deployTaskDao;

    /**
     * One DeployLog per application and deploy number; its result and process fields are what the
     * loops and KM status handlers reconcile.
     */
    @Autowired
    private DeployLogDao deployLogDao;

    /**
     * Supplies the pre-task nodes and the node that executes a given DeployTask for release or
     * switch.
     */
    @Autowired
    private DeployTaskFactory deployTaskFactory;

    /**
     * Unpacks a compiled artifact into the top-level files and directories that parseFileData
     * walks.
     */
    @Autowired
    private DeployerService deployerService;

    /**
     * Root folder of compiled zip files; parseFileData deletes
     * application/application_{version}.zip under it when it finishes.
     */
    @Value("${compile.zipPath}")
    private String compileZipPath;

    /**
     * Root folder of unpacked compiled data; the per-application folder under it is deleted after
     * parsing.
     */
    @Value("${compile.dataPath}")
    private String compileDataPath;

    /**
     * Step-level detail records, located later by application, deploy number and step content
     * text.
     */
    @Autowired
    private DeployDetailV2Dao deployDetailV2Dao;
    /**
     * Source of the kitSwitch preset that is merged into the published Mongo database list.
     */
    @Autowired
    private PresetDataService presetDataService;

    /**
     * Latest deploy parameters, stored one record per value under an application, env and type
     * key.
     */
    @Autowired
    private DeployParamRecordDao deployParamRecordDao;

    /**
     * Must be configured: asyncDeployV4 unboxes it, and when true the application type is read
     * from the request instead of the designer API.
     */
    @Value("${privateEnv}")
    private Boolean privateEnv;

    /**
     * Lists tenants per env so tenant ids can be resolved to sids.
     */
    @Autowired
    private BackendApiHelper backendApiHelper;

    /**
     * Injected through its setter; checkTaskStatus uses it to query KM task status in one batch
     * per env.
     */
    private DeployServiceApiHelper deployServiceApiHelper;

    @Autowired
    public void setDeployServiceApiHelper(DeployServiceApiHelper deployServiceApiHelper) {
        this.deployServiceApiHelper = deployServiceApiHelper;
    }

    private EnvDao envDao;

    @Autowired
    public void setEnvDao(EnvDao envDao) {
        this.envDao = envDao;
    }

    @Override
    public void asyncDeployV4(DeployParamV3 deployParam) {
        // Only the first ApplicationData is used; an empty list throws before anything is
        // recorded.
        ApplicationData applicationData = deployParam.getApplicationDataList().get(0);
        //查询当前制品是否是多语言海外版制品
        Integer appType = 0;
        // In a private env the type comes from the request's applicationInfoDto; otherwise it
        // comes from the designer API with the caller's token, and a missing application leaves
        // the default 0.
        if(privateEnv){
            appType = applicationData.getApplicationInfoDto().getAppType();
        }else{
            ApplicationPO applicationPO = designerApiHelper.getApplicationByCode(applicationData.getApplication(), deployParam.getCurrentUser().getToken());
            if(applicationPO!=null){
                appType = applicationPO.getAppType();
            }
        }
        
        // A null type or any type other than 7 goes through the task-table flow below; type 7 is
        // handed to the V3 service in the else branch.
        if (appType == null || 7 != appType) {
            // Any exception in this flow is logged with the deploy id and swallowed, so the caller
            // sees no error and the DeployLog is not marked failed here.
            try {
                String id = deployParam.getId();
                // The log is expected to exist; a null result fails on getResult and ends in the
                // catch below.
                DeployLog deployLog = deployLogDao.selectByApplicationAndDeployNo(applicationData.getApplication(), id);
                log.info("\u518d\u6b21\u67e5\u8be2\u7684deployLog\u7684\u72b6\u6001:" + deployLog.getResult());
                // An executing log means tasks were already started by an earlier run, so the
                // outcome is first taken from the newest task rather than starting over.
                if (StringUtils.equals(deployLog.getResult(), "executing")) {
                    DeployTask deployTask = deployTaskDao.selectLastOneByApplicationAndDeployNo(applicationData.getApplication(), id);
                    // No task at all, or a failed newest task, ends the deploy: a multilingual
                    // failure detail is inserted and the log is set to fail with process -1.
                    if (deployTask == null || StringUtils.equals(deployTask.getStatus(), "fail")) {
                        // Parsed into a map whose single key "content" holds the per-locale
                        // failure text for the detail record.
                        String failContent = "{\"content\":{\"en_US\":\"Release failed\",\"zh_CN\":\"\u53d1\u7248\u5931\u8d25\",\"zh_TW\":\"\u767c\u7248\u5931\u6557\"}}";
                        DeployDetailV2 fail = new DeployDetailV2().setDeployNo(id).setTime(new Date())
                                .setContent("\u53d1\u7248\u5931\u8d25").setResult("fail").setLang(JSONObject.parseObject(failContent, new TypeReference<Map<String, MultiLanguageDTO>>() {
                                })).setApplication(applicationData.getApplication());
                        deployDetailV2Dao.insert(fail);
                        deployLog.setResult("fail");
                        deployLog.setProcess(new BigDecimal(-1));
                        deployLogDao.save(deployLog);
                        return;
                    } else if (StringUtils.equals(deployTask.getStatus(), "success")) {
                        deployLog.setProcess(new BigDecimal(1));
                        deployLog.setResult("success");
                        deployLogDao.save(deployLog);
                        return;
                    } else if (StringUtils.equals(deployTask.getStatus(), "warn")) {
                        deployLog.setProcess(new BigDecimal(1));
                        deployLog.setResult("warn");
                        deployLogDao.save(deployLog);
                        return;
                    } else if (StringUtils.equals(deployTask.getStatus(), "waitingExecuteResult")) {
                        return;
                    }
                } else if (StringUtils.equals(deployLog.getResult(), "waiting")) {
                    AbstractDeployTaskNode preDeployNode = deployTaskFactory.getDeployPreTaskNode();
                    preDeployNode.executeDeploy(deployParam);
                } else {
                    // Any other log result, for example one already closed as fail or success,
                    // leaves the deploy untouched.
                    return;
                }

                // 按顺序取出任务
                DeployTask deployTask = null;
                // Each pass re-queries the first task still in waiting, executing or
                // waitingExecuteResult, so a node has to move its task out of waiting and
                // executing or the same task can be picked again.
                while (true) {
                    deployTask = deployTaskDao.selectFirstOneByApplicationAndDeployNoAndStatus(applicationData.getApplication(), deployParam.getId(), Arrays.asList("waiting", "executing", "waitingExecuteResult"));
                    // Stops when nothing is pending, or when a task already waits for an external
                    // result, so later tasks never run ahead of it.
                    if (deployTask == null || StringUtils.equals(deployTask.getStatus(), "waitingExecuteResult")) {
                        return;
                    }
                    CurThreadInfoUtils.setDeployTaskInfo(deployTask);
                    AbstractDeployTaskNode deployNode = deployTaskFactory.getDeployNode(deployTask);
                    // The node changes the status on this in-memory DeployTask; the check below
                    // reads that object and does not re-query the database.
                    deployNode.executeDeploy(deployTask);
                    if (StringUtils.equals(deployTask.getStatus(), "waitingExecuteResult")) {
                        break;
                    }
                }
                // Reached only after the break, so the task is non-null and parked; its type is
                // logged as the step being waited on.
                if (deployTask != null && StringUtils.equals(deployTask.getStatus(), "waitingExecuteResult")) {
                    log.info("\u7b49\u5f85\u6267\u884c\u7ed3\u679c\uff1a" + deployTask.getType());
                }
            } catch (Exception e) {
                log.error(deployParam.getId() + " \u6267\u884c\u53d1\u5e03\u5931\u8d25:" + e.getMessage(), e);
            }
        } else {
            // Type 7 bypasses the task table entirely.
            deployServiceV3.asyncDeployV2(deployParam);
        }
    }

    /**
     * 按任务顺序执行切板
     *
     * @param appSwitchParam
     */
    @Override
    public void switch2ProdV4(DeployParamV3 appSwitchParam) {
        // Only the first ApplicationData is used, as in the release flow.
        ApplicationData applicationData = appSwitchParam.getApplicationDataList().get(0);
        String id = appSwitchParam.getId();
        // Loaded before the try, so a missing log or a DAO error here propagates to the caller
        // instead of being logged and swallowed.
        DeployLog deployLog = deployLogDao.selectByApplicationAndDeployNo(applicationData.getApplication(), id);
        log.info("\u518d\u6b21\u67e5\u8be2\u7684deployLog\u7684\u72b6\u6001:" + deployLog.getResult());
        try {
            // Same reconciliation as the release flow: the newest task decides fail, success, warn
            // or a pending external result, and the log is closed to match.
            if (StringUtils.equals(deployLog.getResult(), "executing")) {
                DeployTask deployTask = deployTaskDao.selectLastOneByApplicationAndDeployNo(applicationData.getApplication(), id);
                if (deployTask == null || StringUtils.equals(deployTask.getStatus(), "fail")) {
                    // Same multilingual failure structure as the release path, with
                    // switch-specific text.
                    String failContent = "{\"content\":{\"en_US\":\"Cutting failure\",\"zh_CN\":\"\u5207\u677f\u5931\u8d25\",\"zh_TW\":\"\u5207\u7248\u5931\u6557\"}}";
                    DeployDetailV2 fail = new DeployDetailV2().setDeployNo(id).setTime(new Date())
                            .setContent("\u5207\u677f\u5931\u8d25").setResult("fail").setLang(JSONObject.parseObject(failContent, new TypeReference<Map<String, MultiLanguageDTO>>() {
                            })).setApplication(applicationData.getApplication());
                    deployDetailV2Dao.insert(fail);
                    deployLog.setResult("fail");
                    deployLog.setProcess(new BigDecimal(-1));
                    deployLogDao.save(deployLog);
                    return;
                } else if (StringUtils.equals(deployTask.getStatus(), "success")) {
                    deployLog.setResult("success");
                    deployLog.setProcess(new BigDecimal(1));
                    deployLogDao.save(deployLog);
                    return;
                } else if (StringUtils.equals(deployTask.getStatus(), "warn")) {
                    deployLog.setResult("warn");
                    deployLog.setProcess(new BigDecimal(1));
                    deployLogDao.save(deployLog);
                    return;
                } else if (StringUtils.equals(deployTask.getStatus(), "waitingExecuteResult")) {
                    return;
                }
            } else if (StringUtils.equals(deployLog.getResult(), "waiting")) {
                AbstractDeployTaskNode preDeployNode = deployTaskFactory.getSwitchPreTaskNode();
                preDeployNode.executeSwitch(appSwitchParam);
            } else {
                return;
            }

            // 按顺序取出任务
            DeployTask deployTask = null;
            // Same ordered pull as the release loop, but each task is run through the switch node
            // and executeSwitch.
            while (true) {
                deployTask = deployTaskDao.selectFirstOneByApplicationAndDeployNoAndStatus(applicationData.getApplication(), appSwitchParam.getId(), Arrays.asList("waiting", "executing", "waitingExecuteResult"));
                if (deployTask == null || StringUtils.equals(deployTask.getStatus(), "waitingExecuteResult")) {
                    return;
                }
                CurThreadInfoUtils.setDeployTaskInfo(deployTask);
                AbstractDeployTaskNode deployNode = deployTaskFactory.getSwitchNode(deployTask);
                // The switch node updates this task's in-memory status, and that status decides
                // whether the loop parks.
                deployNode.executeSwitch(deployTask);
                if (StringUtils.equals(deployTask.getStatus(), "waitingExecuteResult")) {
                    break;
                }
            }
            if (deployTask != null && StringUtils.equals(deployTask.getStatus(), "waitingExecuteResult")) {
                log.info("\u7b49\u5f85\u6267\u884c\u7ed3\u679c\uff1a" + deployTask.getType());
            }
        } catch (Exception e) {
            // Errors after loading the log are logged with the switch id and not rethrown.
            log.error(appSwitchParam.getId() + " \u6267\u884c\u5207\u677f\u5931\u8d25:" + e.getMessage(), e);
        }

    }

    /**
     * 根据app、env和type来查询发布记录
     *
     * @param application
     * @param env
     * @param type
     * @param status
     * @return
     */
    @Override
    public List<DeployParamRecord> queryDeployParamRecords(String application, String env, String type, String status) {
        // A missing application, env or type yields the shared immutable empty list without
        // touching the DAO.
        if (StringUtils.isEmpty(application)
                || StringUtils.isEmpty(env)
                || StringUtils.isEmpty(type)
        ) {
            return Collections.EMPTY_LIST;
        }
        // An empty status means records in every status are returned for that key.
        if (StringUtils.isEmpty(status)) {
            return deployParamRecordDao.selectByApplicationAndEnvAndType(application, env, type);
        }
        return deployParamRecordDao.selectByApplicationAndEnvAndTypeAndStatus(application, env, type, status);
    }

    @Override
    public void updateDeployParamRecordsStatus(String application, String env, String type, String status) {
        // Only records currently in status Active are rewritten, and each one is saved separately,
        // so a failure midway leaves some records changed and others not.
        List<DeployParamRecord> deployParamRecords = deployParamRecordDao.selectByApplicationAndEnvAndTypeAndStatus(application, env, type, "Active");
        if (deployParamRecords.isEmpty()) {
            return;
        }
        for (DeployParamRecord deployParamRecord : deployParamRecords) {
            deployParamRecord.setStatus(status);
            deployParamRecordDao.save(deployParamRecord);
        }
    }

    @Override
    public List<DeployLog> getNeedCheckDeployLog() {
        // Collects logs still in waiting or executing whose deployMode is new; logs in any other
        // state or mode are left out.
        List<DeployLog> res = deployLogDao.selectByResultsAndDeployMode(Arrays.asList("waiting", "executing"), "new");
        return res;
    }


    /*--------------------------------------------------------km datapublish start--------------------------------------------------------*/

    @Override
    public void changeKmDataPublishStatus(ChangeDataPublishStatusReqDto changeDataPublishStatusReqDto) {
        // Only a type equal to the PUBLISH operate takes the publish path; any other type,
        // including null, is handled as a switch.
        if (EnvOperateEnum.PUBLISH.getOperate().equals(changeDataPublishStatusReqDto.getType())) {
            publishTaskChange(changeDataPublishStatusReqDto);
        } else {
            switchTaskChange(changeDataPublishStatusReqDto);
        }
    }

    @Override
    public DeployTask getTask(String application, String type, String deployNo) {
        // The parameters are reordered for the DAO, which takes deploy number before type.
        return deployTaskDao.selectByApplicationAndDeployNoAndType(application, deployNo, type);
    }

    @Override
    public DeployLog getDeployLog(String application, String deployNo) {
        return deployLogDao.selectByApplicationAndDeployNo(application, deployNo);
    }

    @Override
    public List<Env> getDeployServiceDomain(String appCode) {
        // Service ids are collected from this application's deploy logs; if there are none, envDao
        // is not queried and an empty mutable list is returned.
        Collection<String> serviceIds = deployLogDao.selectDeployServiceIdByApplication(appCode);
        if (!serviceIds.isEmpty()) {
            return envDao.selectUriByServiceIds(serviceIds);
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public void removeByDeployNoAndApplication(String application, String deployNo) {
        deployTaskDao.removeByDeployNoAndApplication(application, deployNo);
    }

    @Override
    public List<DeployTask> getWaitingResultTask() {
        // Returns every task across applications that is parked on an external KM result.
        return deployTaskDao.selectByStatus("waitingExecuteResult");
    }

    @Override
    public void checkTaskStatus(String env, List<DeployTask> deployTasks) {
        // A null or empty list makes no remote call.
        if (CollectionUtils.isEmpty(deployTasks)) {
            return;
        }
        //批量查询KM任务状态
        List<DataPublishStatusReqDto> dataPublishStatusReqDtos = deployTasks.stream().map(DataPublishStatusReqDto::create).collect(Collectors.toList());
        List<ChangeDataPublishStatusReqDto> res = deployServiceApiHelper.checkKmTaskStatus(env, dataPublishStatusReqDtos);
        for (ChangeDataPublishStatusReqDto cd : res) {
            // Results that are not finished are skipped, so their tasks stay in
            // waitingExecuteResult until a later check.
            if (!cd.isFinishStatus()) {
                continue;
            }
            // A result is matched to a task by deploy number equal to deployLogId and by
            // application; only the first match is updated, and results with no matching task are
            // ignored.
            for (DeployTask deployTask : deployTasks) {
                if (!deployTask.getDeployNo().equals(cd.getDeployLogId()) || !deployTask.getApplication().equals(cd.getApplication())) {
                    continue;
                }
                // The step content used to find the detail record comes from the task's own type
                // enum, while the callback path always uses the fixed KM step content.
                if (EnvOperateEnum.PUBLISH.getOperate().equals(cd.getType())) {
                    executePublishTaskChange(cd, deployTask, DeployTaskTypeEnum.getEnum(deployTask.getType()).getContent());
                } else {
                    executeSwitchTaskChange(cd, deployTask, SwitchTaskTypeEnum.getEnum(deployTask.getType()).getContent());
                }
                break;
            }
        }
    }

    @Override
    public void deployTaskClean(Date end) {
        // Removes tasks whose creation date is before the given time.
        deployTaskDao.removeByLtCreateDate(end);
        log.info("\u5df2\u6e05\u7406{}\u65f6\u95f4\u4e4b\u524d\u7684deployTask\u6570\u636e", end);
    }

    @Override
    public void deployDetailClean(Date end) {
        // Removes step detail records whose time is before the given time.
        deployDetailV2Dao.removeByLtTime(end);
        log.info("\u5df2\u6e05\u7406{}\u65f6\u95f4\u4e4b\u524d\u7684deployDetail\u6570\u636e", end);
    }

    private void switchTaskChange(ChangeDataPublishStatusReqDto changeDataPublishStatusReqDto) {
        // Finds the switch-side KM data task for the callback's application and deploy number; a
        // missing task fails on the status check below.
        DeployTask deployTask = deployTaskDao.selectSwitchDataPublishTaskByApplicationAndDeployNo(changeDataPublishStatusReqDto.getApplication(), changeDataPublishStatusReqDto.getDeployLogId());
        // A callback that arrives while the task is still executing is rejected with
        // IllegalArgumentException and nothing is updated, so the sender has to retry after the
        // node has parked the task.
        Assert.isTrue(!"executing".equals(deployTask.getStatus()), "\u5f53\u524d\u4efb\u52a1\u72b6\u6001\u8fd8\u662fexecuting\uff0c\u7b49\u72b6\u6001\u53d8\u5316\u518d\u66f4\u65b0");
        //根据任务状态更新部署记录/详情
        executeSwitchTaskChange(changeDataPublishStatusReqDto, deployTask, SwitchTaskTypeEnum.KM_DATA_SWITCH.getContent());
    }

    private void executeSwitchTaskChange(ChangeDataPublishStatusReqDto changeDataPublishStatusReqDto, DeployTask deployTask, String content) {
        // The detail record found here is the one written when the step started, so its time field
        // holds the step's start time.
        DeployLog deployLog = deployLogDao.selectByApplicationAndDeployNo(changeDataPublishStatusReqDto.getApplication(), changeDataPublishStatusReqDto.getDeployLogId());
        DeployDetailV2 deployDetailV2 = deployDetailV2Dao.selectOneByApplicationAndDeployNoAndContent(changeDataPublishStatusReqDto.getApplication(), changeDataPublishStatusReqDto.getDeployLogId(), content);
        // The remote status is copied onto the task as given, whatever value it has.
        deployTask.setStatus(changeDataPublishStatusReqDto.getStatus());
        deployTask.setEditDate(new Date());
        deployTaskDao.save(deployTask);
        Date curDateTime = new Date();
        // Execution time is the current time minus the stored start time, and the time is then
        // reset to now; with a start of 10:00:00.000 and now 10:00:02.500 the value is 2500.
        deployDetailV2.setExecuteTimeMills(curDateTime.getTime() - deployDetailV2.getTime().getTime()).setTime(curDateTime);
        deployDetailV2.setResult(changeDataPublishStatusReqDto.getStatus());
        if ("success".equals(changeDataPublishStatusReqDto.getStatus())) {
            // Progress is (ordinal of KM_DATA_PUBLISH + 1) divided by the number of
            // DeployTaskTypeEnum values, floored to two decimals; with ordinal 3 and 9 values it
            // is 4/9, which gives 0.44.
            BigDecimal progress = new BigDecimal(DeployTaskTypeEnum.KM_DATA_PUBLISH.ordinal() + 1).divide(new BigDecimal(DeployTaskTypeEnum.values().length), 2, BigDecimal.ROUND_FLOOR);
            deployLog.setProcess(progress);
            deployLogDao.save(deployLog);
        } else if ("warn".equals(changeDataPublishStatusReqDto.getStatus())) {
            BigDecimal progress = new BigDecimal(DeployTaskTypeEnum.KM_DATA_PUBLISH.ordinal() + 1).divide(new BigDecimal(DeployTaskTypeEnum.values().length), 2, BigDecimal.ROUND_FLOOR);
            deployLog.setProcess(progress);
            deployLogDao.save(deployLog);
            setDeployDetailErrorLog(changeDataPublishStatusReqDto, deployDetailV2);
        } else {
            // The stack stored with the error is the local stack of this handler, built from a new
            // exception whose message is the JSON of the remote logs.
            RuntimeException runtimeException = new RuntimeException(JSONObject.toJSONString(changeDataPublishStatusReqDto.getLogs()));
            deployLog.setResult("fail");
            deployDetailV2.setCause(JSONObject.toJSONString(changeDataPublishStatusReqDto.getLogs())).setErrorStack(JSON.parseArray(JSON.toJSONString(runtimeException.getStackTrace())));
            deployLogDao.save(deployLog);
        }
        // The updated detail is written with insert, not save.
        deployDetailV2Dao.insert(deployDetailV2);
    }

    private void publishTaskChange(ChangeDataPublishStatusReqDto changeDataPublishStatusReqDto) {
        // Finds the release-side KM data task; the rest mirrors the switch callback.
        DeployTask deployTask = deployTaskDao.selectDeployDataPublishTaskByApplicationAndDeployNo(changeDataPublishStatusReqDto.getApplication(), changeDataPublishStatusReqDto.getDeployLogId());
        // As in the switch path, the update is refused while the task is still executing.
        Assert.isTrue(!"executing".equals(deployTask.getStatus()), "\u5f53\u524d\u4efb\u52a1\u72b6\u6001\u8fd8\u662fexecuting\uff0c\u7b49\u72b6\u6001\u53d8\u5316\u518d\u66f4\u65b0");
        executePublishTaskChange(changeDataPublishStatusReqDto, deployTask, DeployTaskTypeEnum.KM_DATA_PUBLISH.getContent());
    }

    private void executePublishTaskChange(ChangeDataPublishStatusReqDto changeDataPublishStatusReqDto, DeployTask deployTask, String content) {
        DeployLog deployLog = deployLogDao.selectByApplicationAndDeployNo(changeDataPublishStatusReqDto.getApplication(), changeDataPublishStatusReqDto.getDeployLogId());
        // The detail is found by the step content passed in, so the content must match the text
        // used when the step record was created.
        DeployDetailV2 deployDetailV2 = deployDetailV2Dao.selectOneByApplicationAndDeployNoAndContent(changeDataPublishStatusReqDto.getApplication(), changeDataPublishStatusReqDto.getDeployLogId(), content);
        deployTask.setStatus(changeDataPublishStatusReqDto.getStatus());
        deployTask.setEditDate(new Date());
        deployTaskDao.save(deployTask);
        Date curDateTime = new Date();
        // Execution time and timestamp are derived in the same way as in the switch handler: now
        // minus the stored start time, then the time reset to now.
        deployDetailV2.setExecuteTimeMills(curDateTime.getTime() - deployDetailV2.getTime().getTime()).setTime(curDateTime);
        deployDetailV2.setResult(changeDataPublishStatusReqDto.getStatus());
        // Success and warn both set progress to (KM_DATA_PUBLISH ordinal + 1) divided by the count
        // of DeployTaskTypeEnum values, floored to two decimals.
        if ("success".equals(changeDataPublishStatusReqDto.getStatus())) {
            deployLog.setProcess(new BigDecimal(DeployTaskTypeEnum.KM_DATA_PUBLISH.ordinal() + 1).divide(new BigDecimal(DeployTaskTypeEnum.values().length), 2, BigDecimal.ROUND_FLOOR));
            deployLogDao.save(deployLog);
        } else if ("warn".equals(changeDataPublishStatusReqDto.getStatus())) {
            deployLog.setProcess(new BigDecimal(DeployTaskTypeEnum.KM_DATA_PUBLISH.ordinal() + 1).divide(new BigDecimal(DeployTaskTypeEnum.values().length), 2, BigDecimal.ROUND_FLOOR));
            deployLogDao.save(deployLog);
            setDeployDetailErrorLog(changeDataPublishStatusReqDto, deployDetailV2);
        } else {
            // On failure only the result changes; the process value is kept and the remote logs
            // become the detail's cause and stack.
            deployLog.setResult("fail");
            setDeployDetailErrorLog(changeDataPublishStatusReqDto, deployDetailV2);
            deployLogDao.save(deployLog);
        }
        deployDetailV2Dao.insert(deployDetailV2);
    }

    private void setDeployDetailErrorLog(ChangeDataPublishStatusReqDto changeDataPublishStatusReqDto, DeployDetailV2 deployDetailV2) {
        // The cause is the JSON of the remote logs, and the error stack is the serialized stack
        // trace of a new exception created here.
        RuntimeException runtimeException = new RuntimeException(JSONObject.toJSONString(changeDataPublishStatusReqDto.getLogs()));
        deployDetailV2.setCause(JSONObject.toJSONString(changeDataPublishStatusReqDto.getLogs())).setErrorStack(JSON.parseArray(JSON.toJSONString(runtimeException.getStackTrace())));
    }

    private void setProgress(ChangeDataPublishStatusReqDto changeDataPublishStatusReqDto) {

    }


    @Override
    public boolean isUcOrNot(JSONObject data) {
        // True only when tenantId is present and not SYSTEM; parseFileData uses the same rule to
        // split adTemplate rows.
        return null != data.getString("tenantId") && !"SYSTEM".equals(data.getString("tenantId"));
    }

    @Override
    public List<TenantUser> getTenantUsersByTenantId(String application, String tenantId, String token, String env) {
        // The tenantId argument is a semicolon-separated list, so "t1;t2" causes two tenant
        // lookups; a null argument fails here.
        String[] ucTenantIdList = tenantId.split(";");
        List<TenantUser> ucTenantUsers = new ArrayList<>();
        //sid现在是在所有租户中查询获取的
        for (String ti : ucTenantIdList) {
            JSONObject jsonObject = backendApiHelper.allTenant(token, ti, env);
            // A response with no code or a code other than 200 skips that tenant silently.
            if (jsonObject.getInteger("code") == null || 200 != jsonObject.getInteger("code")) {
                continue;
            }
            // The returned tenant list is searched for the entry whose id equals this tenant.
            List<JSONObject> data = jsonObject.getJSONArray("data").toJavaList(JSONObject.class);
            // When no entry matches, an empty object stands in, so the sid is null and the tenant
            // is skipped with a warning.
            Long sid = data.stream()
                    .filter(da -> ti.equals(da.getString("id")))
                    .findFirst()
                    .orElse(new JSONObject()).getLong("sid");
            if (null == sid) {
                log.warn(application + "\u5e94\u7528\u53d1\u5e03\u4e2a\u6848\u6570\u636e\u65f6\u79df\u6237\uff1a" + ti + "\u5728\u5f53\u524d\u53d1\u5e03\u73af\u5883\u672a\u627e\u5230\u5bf9\u5e94sid\uff01");
                continue;
            }
            // Each resolved tenant is added with option 1 and its sid; unresolved tenants are
            // absent from the result.
            ucTenantUsers.add(new TenantUser().setTenantId(ti).setOption(1).setTenantSid(sid));
        }
        return ucTenantUsers;
    }

    @Override
    public List<JSONObject> filterNeedAuthStatements(List<JSONObject> activityConfigList, List<JSONObject> statementList) {
        // 筛选对应activityConfig中配置了authorityPrefix的statement
        List<JSONObject> needAuthorizeTbbStatements = statementList.stream().filter(tbbStatement -> {
            // Each statement is paired with the first activityConfig that has the same code, and
            // kept only if that config has a non-blank authorityPrefix. An activityConfig without
            // a code fails the comparison, statement order is kept, and the cost is one scan of
            // configs per statement.
            JSONObject activityConfigObj = activityConfigList.stream().filter(activityConfig -> activityConfig.getString("code").equals(tbbStatement.getString("code")))
                    .findFirst().orElse(new JSONObject());
            String authorityPrefix = activityConfigObj.getString("authorityPrefix");
            return StrUtil.isNotBlank(authorityPrefix);
        }).collect(Collectors.toList());
        return needAuthorizeTbbStatements;
    }

    @Override
    public Map<String, String> getResidByAc(JSONObject activityConfig) {
        // The lookup path is pages, then condition-detail, then extendedFields; a missing level
        // yields an empty map.
        JSONObject pages = activityConfig.getJSONObject("pages");
        Map<String, String> extendedFields = new HashMap<>();
        if (!ObjectUtils.isEmpty(pages)
                && !ObjectUtils.isEmpty(pages.get("condition-detail"))) {
            // The cast assumes condition-detail is a map; any other value type throws
            // ClassCastException.
            Map<String, Object> condition_detail = (Map<String, Object>) pages.get("condition-detail");
            if (!ObjectUtils.isEmpty(condition_detail)) {
                // Without extendedFields a fresh empty map is returned at once.
                if (!condition_detail.containsKey("extendedFields")) {
                    return new HashMap<>();
                }
                // The defaults below are put into the map taken from activityConfig, not into a
                // copy.
                extendedFields = (Map<String, String>) condition_detail.get("extendedFields");
                // Locale keys that are missing fall back to the base resid; with only
                // STATEMENT__resid = R1, all three locale keys become R1, while keys already
                // present are kept.
                if (extendedFields.containsKey("STATEMENT__resid")) {
                    String defaultResid = extendedFields.get("STATEMENT__resid");
                    if (!extendedFields.containsKey("STATEMENT__resid_en_US")) {
                        extendedFields.put("STATEMENT__resid_en_US", defaultResid);
                    }
                    if (!extendedFields.containsKey("STATEMENT__resid_zh_CN")) {
                        extendedFields.put("STATEMENT__resid_zh_CN", defaultResid);
                    }
                    if (!extendedFields.containsKey("STATEMENT__resid_zh_TW")) {
                        extendedFields.put("STATEMENT__resid_zh_TW", defaultResid);
                    }
                }
            }
        }
        // Only the base and three locale resid keys are returned, so other extendedFields entries
        // are dropped.
        Map<String, String> returnExtendedFields = new HashMap<>();
        if (extendedFields.containsKey("STATEMENT__resid")) {
            returnExtendedFields.put("STATEMENT__resid", extendedFields.get("STATEMENT__resid"));
        }
        if (extendedFields.containsKey("STATEMENT__resid_en_US")) {
            returnExtendedFields.put("STATEMENT__resid_en_US", extendedFields.get("STATEMENT__resid_en_US"));
        }
        if (extendedFields.containsKey("STATEMENT__resid_zh_CN")) {
            returnExtendedFields.put("STATEMENT__resid_zh_CN", extendedFields.get("STATEMENT__resid_zh_CN"));
        }
        if (extendedFields.containsKey("STATEMENT__resid_zh_TW")) {
            returnExtendedFields.put("STATEMENT__resid_zh_TW", extendedFields.get("STATEMENT__resid_zh_TW"));
        }
        return returnExtendedFields;
    }

    @Override
    public ParseCompileFileResult parseFileData(String deployNo, String application, String compileDataCode, JSONObject compileData) {
        // Declared outside the try so the finally block can build the zip file name; it stays null
        // if anything fails before the version is read.
        String compileVersion = null;
        try {

            // The result starts with the compileData as passed in, which may be null, and is given
            // the fetched data below.
            ParseCompileFileResult parseCompileFileResult = new ParseCompileFileResult().setCompileData(compileData);

            // When no compiled data is passed, it is fetched by code with the current user's
            // token, so a user must be bound to the thread.
            if ((null == compileData)) {
                compileData = designerApiHelper.queryCompiledDataByCode(compileDataCode, AthenaUserLocal.getUser().getToken());// 查询编译结果
            }
            compileVersion = compileData.getString("version");
            // 解编译结果
            File[] compiledDataFiles = deployerService.getCompiledDataFiles(application, compileData);
            parseCompileFileResult.setCompileData(compileData);

            // 解编译bson
            List<String> cqlList = new ArrayList<>();
            List<BsonInfo> bsonInfoList = new ArrayList<>();
            List<JSONObject> pageDesignList = new ArrayList<>();
            List<JSONObject> modelDrivenList = new ArrayList<>();
            List<JSONObject> sysAdTemplateList = new ArrayList<>();
            List<JSONObject> ucAdTemplateList = new ArrayList<>();
            List<JSONObject> activityConfigList = new ArrayList<>();
            List<JSONObject> statementList = new ArrayList<>();
            List<JSONObject> dataEntryList = new ArrayList<>();
            List<JSONObject> kitAssignList = new ArrayList<>();
            List<JSONObject> startProjectList = new ArrayList<>();
            List<JSONObject> synonymList = new ArrayList<>();
            List<JSONObject> classificationList = new ArrayList<>();
            List<JSONObject> standardParamsList = new ArrayList<>();
            List<JSONObject> mobilePageDesignList = new ArrayList<>();
            List<JSONObject> triggerList = new ArrayList<>();
            List<JSONObject> dataViewList = new ArrayList<>();
            List<JSONObject> processList = new ArrayList<>();
            List<JSONObject> applicationConfigList = new ArrayList<>();
            List<JSONObject> assetConfigList = new ArrayList<>();
            List<JSONObject> assetConfigCollectList = new ArrayList<>();
            List<JSONObject> boardList = new ArrayList<>();
            List<JSONObject> aimEventList = new ArrayList<>();
            List<JSONObject> aimSceneList = new ArrayList<>();
            List<JSONObject> assetDefinitionList = new ArrayList<>();
            List<JSONObject> assetRelationList = new ArrayList<>();
            List<JSONObject> datasetV2List = new ArrayList<>();
            List<JSONObject> nounKnowledgeList = new ArrayList<>();
            List<JSONObject> habitKnowledgeList = new ArrayList<>();
            JSONObject mobileDslCodes = null;
            JSONObject espActionEnumKeyList = new JSONObject();
            JSONObject appJson = new JSONObject();

            // Maps each database to its collection names, filled only for databases other than
            // athenadesigner, designer and cypher.
            Map<String /*dbName*/, Set<String>/*collectionNameList*/> collectionInfo = new HashMap<>();
            for (File compileDataFile : compiledDataFiles) {
                if (compileDataFile.isDirectory()) {
                    // 项目可能使用到的数据库：
                    String dbName = compileDataFile.getName();
                    Set<String> collectionNameList = new HashSet<>();
                    // In cypher every line of every file is a statement, with the {athena_version}
                    // placeholder replaced by 1.0.
                    if ("cypher".equals(dbName)) {
                        File[] files = compileDataFile.listFiles();
                        for (File file : files) {
                            // .DS_Store entries are skipped here and in each folder below.
                            if (".DS_Store".equals(file.getName())) {
                                continue;
                            }
                            List<String> data = FileUtil.readLines(file, Charset.forName("utf-8"));
                            for (String line : data) {
                                line = line.replaceAll("\\{athena_version}", "1.0");
                                cqlList.add(line);
                            }
                        }
                    } else {
                        File[] files = compileDataFile.listFiles();
                        for (File file : files) {
                            if (file.isDirectory()) {
                                String collectionName = file.getName();
                                File[] dataFile = file.listFiles();
                                // The athenadesigner and designer databases are not turned into
                                // BSON; each line is parsed as JSON and routed into a list by
                                // collection name, and collections not listed below are dropped.
                                if ("athenadesigner".equals(dbName) || "designer".equals(dbName)) {
                                    for (File f : dataFile) {
                                        if (".DS_Store".equals(f.getName())) {
                                            continue;
                                        }
                                        List<String> data = FileUtil.readLines(f, Charset.forName("utf-8"));
                                        for (String line : data) {
                                            JSONObject jsonObject = JSON.parseObject(line);
                                            if ("pageDesign".equals(collectionName)) {
                                                pageDesignList.add(jsonObject);
                                            } else if ("adTemplate".equals(collectionName)) {
                                                // Rows with a tenantId other than SYSTEM are
                                                // tenant-specific templates; rows without a tenantId
                                                // count as system templates.
                                                String tenantId = jsonObject.getString("tenantId");
                                                if (null != tenantId && !tenantId.equals("SYSTEM")) {
                                                    ucAdTemplateList.add(jsonObject);
                                                } else {
                                                    sysAdTemplateList.add(jsonObject);
                                                }
                                            } else if ("neo4jActivity".equals(collectionName) && ("STATEMENT".equals(jsonObject.getString("pattern")) || "MOBI-STATEMENT".equals(jsonObject.getString("pattern")))) {
                                                statementList.add(jsonObject);
                                            } else if ("neo4jActivity".equals(collectionName) && "DATA_ENTRY".equals(jsonObject.getString("pattern"))) {
                                                dataEntryList.add(jsonObject);
                                            } else if ("modelDriven".equals(collectionName)) {
                                                modelDrivenList.add(jsonObject);
                                            } else if ("espActionEnumKey".equals(collectionName)) {
                                                // A single object, not a list, so when several lines
                                                // exist the last one read wins; mobileDslCodes
                                                // behaves the same way.
                                                espActionEnumKeyList = jsonObject;
                                            } else if ("kitAssign".equals(collectionName)) {
                                                kitAssignList.add(jsonObject);
                                            } else if ("agiledata_synonym".equals(collectionName)) {
                                                synonymList.add(jsonObject);
                                            } else if ("agiledata_scene_trigger".equals(collectionName)) {
                                                triggerList.add(jsonObject);
                                            } else if ("agiledata_classification".equals(collectionName)) {
                                                classificationList.add(jsonObject);
                                            } else if ("applicationConfig".equals(collectionName)) {
                                                applicationConfigList.add(jsonObject);
                                            } else if ("assetConfig".equals(collectionName)) {
                                                assetConfigList.add(jsonObject);
                                            } else if ("assetConfigCollect".equals(collectionName)) {
                                                assetConfigCollectList.add(jsonObject);
                                            } else if ("aim_event".equals(collectionName)) {
                                                aimEventList.add(jsonObject);
                                            } else if ("aim_scene".equals(collectionName)) {
                                                aimSceneList.add(jsonObject);
                                            } else if ("mobileDslCodesDto".equals(collectionName)) {
                                                mobileDslCodes = jsonObject;
                                            } else if ("agiledatainquiry_knowledge_base_noun".equals(collectionName)) {
                                                //version统一写为字符串1.0
                                                jsonObject.put("version", "1.0");
                                                nounKnowledgeList.add(jsonObject);
                                            } else if ("agiledatainquiry_knowledge_base_habit".equals(collectionName)) {
                                                jsonObject.put("version", "1.0");
                                                habitKnowledgeList.add(jsonObject);
                                            } else if ("assetDefinition".equals(collectionName)) {
                                                assetDefinitionList.add(jsonObject);
                                            } else if ("assetRelation".equals(collectionName)) {
                                                assetRelationList.add(jsonObject);
                                            }
                                        }
                                    }
                                } else {
                                    // Every other database keeps all its collections as BSON
                                    // documents, and some collections are also collected as JSON
                                    // for later steps.
                                    collectionNameList.add(collectionName);
                                    List<Document> documentList = new ArrayList<>();
                                    for (File f : dataFile) {
                                        if (".DS_Store".equals(f.getName())) {
                                            continue;
                                        }
                                        List<String> data = FileUtil.readLines(f, Charset.forName("utf-8"));

                                        // This is a separate if, not part of the else-if chain
                                        // below, so activityConfigs rows are also collected here.
                                        if ("activityConfigs".equals(collectionName)) {
                                            for (String line : data) {
                                                JSONObject jsonObject = JSON.parseObject(line);
                                                activityConfigList.add(jsonObject);
                                            }
                                        }
                                        if ("mobilePageDesign".equals(collectionName)) {
                                            for (String line : data) {
                                                JSONObject jsonObject = JSON.parseObject(line);
                                                mobilePageDesignList.add(jsonObject);
                                            }
                                        } else if ("project".equals(collectionName)) {
                                            for (String line : data) {
                                                JSONObject jsonObject = JSON.parseObject(line);
                                                // Only projects with manualAble explicitly true are
                                                // kept; a missing or false flag skips the row.
                                                Boolean manualAble = jsonObject.getBoolean("manualAble");
                                                if (manualAble == null || !manualAble) {
                                                    continue;
                                                }
                                                startProjectList.add(jsonObject);
                                            }
                                        } else if ("dataView".equals(collectionName)) {
                                            for (String line : data) {
                                                JSONObject jsonObject = JSON.parseObject(line);
                                                dataViewList.add(jsonObject);
                                            }
                                        } else if ("process".equals(collectionName)) {
                                            for (String line : data) {
                                                JSONObject jsonObject = JSON.parseObject(line);
                                                processList.add(jsonObject);
                                            }
                                        } else if ("application".equals(collectionName)) {
                                            // Only the first line of each application file is
                                            // read, and a later file overwrites an earlier one; an
                                            // empty file throws.
                                            appJson = JSON.parseObject(data.get(0));
                                        } else if ("agiledata_standard_params".equals(collectionName)) {
                                            for (String line : data) {
                                                JSONObject jsonObject = JSON.parseObject(line);
                                                standardParamsList.add(jsonObject);
                                            }
                                        } else if ("agiledata_board_info".equals(collectionName)) {
                                            for (String line : data) {
                                                JSONObject jsonObject = JSON.parseObject(line);
                                                boardList.add(jsonObject);
                                            }
                                        }else if ("agiledatainquiry_data_set".equals(collectionName)) {
                                            for (String line : data) {
                                                JSONObject jsonObject = JSON.parseObject(line);
                                                datasetV2List.add(jsonObject);
                                            }
                                        }
                                        // Every line, whatever the collection, becomes a Document:
                                        // _id and isMigrate are removed, and namespace,
                                        // application, compile version and version 1.0 are stamped
                                        // on it.
                                        for (String line : data) {
                                            Document document = Document.parse(line);
                                            document.remove("_id");
                                            document.remove("isMigrate");
                                            document.put("athena_namespace", application);
                                            document.put("compileVersion", compileVersion);
                                            document.put("application", application);
                                            document.put("version", "1.0");
                                            documentList.add(document);
                                        }
                                    }
                                    // One BsonInfo per collection folder, holding the documents
                                    // from all its files.
                                    BsonInfo bsonInfo = new BsonInfo()
                                            .setDbName(dbName)
                                            .setCollectionName(collectionName)
                                            .setDocumentList(documentList);
                                    bsonInfoList.add(bsonInfo);
                                }
                            }
                        }
                    }

                    // Designer and cypher folders are excluded because they produce no BSON
                    // collections.
                    if (!"athenadesigner".equals(dbName) && !"designer".equals(dbName) && !"cypher".equals(dbName)) {
                        collectionInfo.put(dbName, collectionNameList);
                    }
                }
            }
            // System templates are stored as the adTemplate list, and tenant templates are stored
            // separately.
            parseCompileFileResult
                    .setCqlList(cqlList)
                    .setBsonInfoList(bsonInfoList)
                    .setStatementList(statementList)
                    .setDataEntryList(dataEntryList)
                    .setActivityConfigList(activityConfigList)
                    .setAdTemplateList(sysAdTemplateList)
                    .setPageDesignList(pageDesignList)
                    .setCollectionInfo(collectionInfo)
                    .setModelDrivenList(modelDrivenList)
                    .setKitAssignList(kitAssignList)
                    .setStartProjectList(startProjectList)
                    .setEspActionEnumKey(espActionEnumKeyList)
                    .setUcAdTemplateList(ucAdTemplateList)
                    .setApplication(appJson)
                    .setSynonymList(synonymList)
                    .setStandardParamsList(standardParamsList)
                    .setBranch(compileData.getString("branch"))
                    .setTriggerList(triggerList)
                    .setDataViewList(dataViewList)
                    .setProcessList(processList)
                    .setMobilePageDesignList(mobilePageDesignList)
                    .setApplicationConfigList(applicationConfigList)
                    .setAssetConfigList(assetConfigList)
                    .setAssetConfigCollectList(assetConfigCollectList)
                    .setBoardList(boardList)
                    .setAimEventList(aimEventList)
                    .setAimSceneList(aimSceneList)
                    .setMobileDslCodes(mobileDslCodes)
                    .setClassificationList(classificationList)
                    .setDatasetV2List(datasetV2List)
                    .setNounKnowledgeList(nounKnowledgeList)
                    .setHabitKnowledgeList(habitKnowledgeList)
                    .setAssetDefinitionList(assetDefinitionList)
                    .setAssetRelationList(assetRelationList);
            return parseCompileFileResult;
        } finally {
            // Runs on success and on failure, so the unpacked folder and the zip are removed
            // either way and a caller cannot read them after parsing.
            FileUtil.del(compileDataPath + File.separator + application + File.separator);
            FileUtil.del(StrUtil.format(compileZipPath + File.separator + application + File.separator + application + "_{}.zip", compileVersion));
        }
    }

    @Override
    public void collectPublishDbMongoData(String env, String application, List<BsonInfo> bsonInfoList, String compileDataCode, JSONObject compileAppData) {
        //收集dbName,collectionName
        List<JSONObject> publishDbMongoData = getPublishDbMongoData(bsonInfoList);
        // Only application type 4 merges in the kitSwitch preset; other types publish just their
        // own databases.
        if (!ObjectUtils.isEmpty(compileAppData.getInteger("appType")) && 4 == compileAppData.getInteger("appType")) {
            //知识包发布,收集presetData中的能力切板数据
            List<JSONObject> kitDbMongoData = getKitPublishDbMongoData();
            // The merge runs only when both lists are non-empty, so with no parsed BSON the kit
            // databases are not added at all.
            if (!CollectionUtils.isEmpty(publishDbMongoData) && !CollectionUtils.isEmpty(kitDbMongoData)) {
                List<JSONObject> same = new ArrayList<>();
                //如果找到同一库，把kitDbMongoData中的collectionName集合和publishDbMongoData中的合并
                for (JSONObject dataMongo : publishDbMongoData) {
                    for (JSONObject kitMongo : kitDbMongoData) {
                        // For a database present in both lists, the kit collection names are
                        // appended and duplicates removed, keeping first occurrence order. That
                        // kit entry is then marked for removal, and the kit databases left over
                        // are appended as new entries.
                        if (StringUtils.equals(dataMongo.getString("dbName"), kitMongo.getString("dbName"))) {
                            final JSONArray collectionNames = dataMongo.getJSONArray("collectionName");
                            JSONArray kitCollectionNames = kitMongo.getJSONArray("collectionName");
                            collectionNames.addAll(kitCollectionNames);
                            final List<Object> collect = collectionNames.stream().distinct().collect(Collectors.toList());
                            dataMongo.put("collectionName", collect);
                            same.add(kitMongo);
                        }
                    }
                }
                //去掉已经合并的同一库
                kitDbMongoData.removeAll(same);
                //kitDbMongoData剩余的是publishDbMongoData中没有的数据库，合并到编译制品中
                publishDbMongoData.addAll(kitDbMongoData);
            }
        }
        //把应用信息和publishDbMongoData存入数据库
        compileAppData.put("commonApp",Optional.ofNullable(compileAppData.getBoolean("commonApp")).orElse(false));
        // commonApp defaults to false before storing, and the application record and the database
        // list each replace the earlier records of their type for this application and env.
        recordLatestDeployParam(application, env, compileDataCode, "application", Arrays.asList(compileAppData));
        recordLatestDeployParam(application, env, compileDataCode, "publishDbMongoData", publishDbMongoData);
    }

    @Override
    public String getCompileDataCode(DeployParamV3 deployParam) {
        String id = deployParam.getId();
        // Only the first ApplicationData is compiled.
        ApplicationData applicationData = deployParam.getApplicationDataList().get(0);
        String application = applicationData.getApplication();
        String description = applicationData.getDescription();
        String branch = applicationData.getBranch();
        // A start record is inserted before compiling so the step is visible while the compile
        // runs; its time is later used to measure duration.
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date())
                .setContent(DeployStepEnum.COMPILE.getStepName() + application).setResult("start").setApplication(application);
        deployDetailV2Dao.insert(deployDetailV2);
        String compileDataCode;
        try {
            // A blank description is replaced by the current time followed by a fixed suffix.
            CompileParam compileParam = new CompileParam().setApplication(application).setBranch(branch).setDescription(StrUtil.isBlank(description) ? DateUtil.now() + "\u7f16\u8bd1" : description);
            compileDataCode = designerApiHelper.compile(compileParam, AthenaUserLocal.getUser().getToken());// 触发制品编译，获取制品信息
            deployDetailV2.setResult("success");
        } catch (Exception e) {
            // On failure the stack, cause and message are recorded and the error is rethrown
            // wrapped in a BusinessException, after the finally block has written the record.
            deployDetailV2.setResult("fail").setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace()))).setCause(e.toString()).setCause(e.toString()).setErrorMessage(e.getMessage());
            throw new BusinessException(e);
        } finally {
            // Runs on both outcomes: the duration is measured from the start time, the time is set
            // to now, and the record is inserted again.
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            deployDetailV2Dao.insert(deployDetailV2);
        }
        return compileDataCode;
    }

    private static long calculateExecuteMills(Date time) {
        Date now = new Date();
        // Milliseconds from the given time to now; a start at 12:00:00.000 measured at
        // 12:00:01.200 gives 1200.
        long mills = now.getTime() - time.getTime();
        return mills;
    }

    @Override
    public void recordLatestDeployParam(String appCode, String env, String compileDataCode, String type, List<JSONObject> values) {
        // A missing application, env, compile code or type makes the call a no-op, and existing
        // records are kept.
        if (StringUtils.isEmpty(appCode)
                || StringUtils.isEmpty(env)
                || StringUtils.isEmpty(compileDataCode)
                || StringUtils.isEmpty(type)
        ) {
            return;
        }
        // Existing records for the key are removed before the values are checked, so an empty or
        // null list clears the key.
        deployParamRecordDao.removeByApplicationAndEnvAndType(appCode, env, type);
        if (CollUtil.isEmpty(values)) {
            return;
        }
        // One record per value, all sharing the same compile code; three values give three
        // records.
        for (JSONObject value : values) {
            DeployParamRecord record = new DeployParamRecord()
                    .setApplication(appCode)
                    .setEnv(env)
                    .setCompileDataCode(compileDataCode)
                    .setType(type)
                    .setValue(value)
                    ;
            deployParamRecordDao.insert(record);
        }

    }

    @Override
    public void delRecordLatestDeployParam(String appCode, String env, List<String> typeList) {
        // A missing application or env, or an empty type list, makes the call a no-op.
        if (StringUtils.isEmpty(appCode)
                || StringUtils.isEmpty(env)
                || CollUtil.isEmpty(typeList)
        ) {
            return;
        }
        deployParamRecordDao.removeByApplicationAndEnvAndTypeList(appCode, env, typeList);
    }

    private List<JSONObject> getKitPublishDbMongoData() {
        List<JSONObject> publishDbMongoData = new ArrayList<>();
        //查询presetData中key为kitSwitch的数据
        Object o = presetDataService.getObjByKey("kitSwitch");
        // Round-tripping through JSON turns whatever object the preset service returns into a
        // JSONArray whose elements can be read as JSONObjects.
        JSONArray objects = JSONObject.parseObject(JSON.toJSONString(o), JSONArray.class);
        for (int i = 0; i < objects.size(); i++) {
            publishDbMongoData.add(objects.getJSONObject(i));
        }
        return publishDbMongoData;
    }


    private List<JSONObject> getPublishDbMongoData(List<BsonInfo> bsonInfoList) {
        List<HashMap<String, Object>> re = new ArrayList<>();
        // Collection names are grouped in a set per database, so a collection that appears twice
        // is listed once.
        HashMap<String, Set<String>> dbAndCollection = new HashMap<>();
        //以dbName分组
        bsonInfoList.forEach(
                bsonInfo -> {
                    if (null != dbAndCollection.get(bsonInfo.getDbName())) {
                        dbAndCollection.get(bsonInfo.getDbName()).add(bsonInfo.getCollectionName());
                    } else {
                        Set<String> collection = new HashSet<>();
                        collection.add(bsonInfo.getCollectionName());
                        dbAndCollection.put(bsonInfo.getDbName(), collection);
                    }
                }
        );
        //构造成{dbName:"",collectionName:[""]}结构
        for (Map.Entry<String, Set<String>> entry : dbAndCollection.entrySet()) {
            HashMap<String, Object> temp = new HashMap<>();
            temp.put("dbName", entry.getKey());
            temp.put("collectionName", entry.getValue());
            re.add(temp);
        }
        // The JSON round trip turns each set into a JSONArray, which collectPublishDbMongoData
        // reads with getJSONArray and extends with addAll.
        return JSONArray.parseArray(JSON.toJSONString(re),JSONObject.class);
    }
}
