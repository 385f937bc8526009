/*
 * Provides the shared base for deployment and switch task nodes. The final executeDeploy and
 * executeSwitch methods wrap the subclass hooks doDeployExecute and doSwitchExecute: they save the
 * task status through deployTaskDao and write a progress fraction to the deploy log. The class
 * also builds AuthParam payloads by comparing statement JSON against the IAM action list from
 * getAppIamActionModelInfo, and then sends them through individualIamAuth. Each remote step is
 * recorded as a DeployDetailV2 row that is created with result "start" and closed with its elapsed
 * time by finishUpdateDetail. Tenant lists are split into test (non-customer) and prod (customer)
 * tenants by matching the task env against tenant service ids.
 */
package com.drarenor.athena.athenadeployer.service.deployTask;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarenor.athena.athenadeployer.dao.mongo.ApplicationDao;
import com.drarenor.athena.athenadeployer.dao.mongo.DeployDetailV2Dao;
import com.drarenor.athena.athenadeployer.dao.mongo.DeployLogDao;
import com.drarenor.athena.athenadeployer.dao.mongo.DeployTaskDao;
import com.drarenor.athena.athenadeployer.dao.mongo.IamAuthInfoRecordDao;
import com.drarenor.athena.athenadeployer.domain.ApplicationData;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.DeployLog;
import com.drarenor.athena.athenadeployer.domain.IamAuthInfoRecord;
import com.drarenor.athena.athenadeployer.domain.TenantUser;
import com.drarenor.athena.athenadeployer.domain.action.MultiLanguageDTO;
import com.drarenor.athena.athenadeployer.domain.deploy.AdTemplatePublishParam;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployDetailV2;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployTask;
import com.drarenor.athena.athenadeployer.domain.deploy.GmcUpdateParam;
import com.drarenor.athena.athenadeployer.domain.deploy.IamAddPolicyParam;
import com.drarenor.athena.athenadeployer.domain.deploy.IamAssignmentAuthorizeParam;
import com.drarenor.athena.athenadeployer.domain.deploy.ParseCompileFileResult;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.Env;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.Node;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.TenantPipeLine;
import com.drarenor.athena.athenadeployer.dto.deployer.AdTemplatePublishInfoDto;
import com.drarenor.athena.dto.application.ApplicationInfoDto;
import com.drarenor.athena.domain.pagedesign.TenantInfo;
import com.drarenor.athena.athenadeployer.enums.EnvOperateEnum;
import com.drarenor.athena.athenadeployer.http.BackendApiHelper;
import com.drarenor.athena.athenadeployer.http.DesignerApiHelper;
import com.drarenor.athena.athenadeployer.http.deployService.DeployServiceApiHelper;
import com.drarenor.athena.athenadeployer.service.DeployServiceV4;
import com.drarenor.athena.athenadeployer.service.PresetDataService;
import com.drarenor.athena.athenadeployer.service.ReleasePipeLineService;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.DeployTaskTypeEnum;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.SwitchTaskTypeEnum;
import com.drarenor.athena.athenadeployer.utils.LogUtils;
import com.drarenor.athena.athenadeployer.utils.RedisCache;
import com.drarenor.athena.athenadeployer.utils.TenantPipelineHelper;
import com.drarenor.athena.athenadeployer.utils.UserHelpUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

/**
 * The type parameter T is the payload passed to the execute methods; the status and progress hooks
 * act only when that payload is a DeployTask instance. Subclasses override the null-returning
 * type, module and factory methods to plug in their own behaviour.
 */
@Slf4j
public abstract class AbstractDeployTaskNode<T> {

    @Autowired
    protected DeployServiceV4 deployServiceV4;

    @Autowired
    protected PresetDataService presetDataService;

    @Autowired
    protected DeployDetailV2Dao deployDetailV2Dao;

    @Autowired
    protected DeployLogDao deployLogDao;

    @Autowired
    protected DeployTaskDao deployTaskDao;

    @Autowired
    protected DeployTaskFactory deployTaskFactory;

    @Autowired
    protected DeployServiceApiHelper deployServiceApiHelper;

    @Autowired
    protected BackendApiHelper backendApiHelper;

    @Autowired
    protected RedisCache redisCache;

    @Autowired
    protected ApplicationDao applicationDao;

    /**
     * Private rather than protected; in this class it is read only by getPublishEnv to resolve the
     * tenant pipeline.
     */
    @Autowired
    private ReleasePipeLineService releasePipeLineService;

    @Autowired
    protected DesignerApiHelper designerApiHelper;

    /**
     * Injected through the setter below instead of field injection; createIamAuthInfoRecord reads
     * and writes IAM auth records through it.
     */
    protected IamAuthInfoRecordDao iamAuthInfoRecordDao;

    @Autowired
    public void setIamAuthInfoRecordDao(IamAuthInfoRecordDao iamAuthInfoRecordDao) {
        this.iamAuthInfoRecordDao = iamAuthInfoRecordDao;
    }

    public static String DEPLOY_PROCESS_KEY = "ATHENA_DEPLOYER_DEPLOY_PROCESS_V2__";
    /**
     * These pattern and category lists pair up in the isTbbStatement, isAbiStatement and
     * isCustomStatement checks. For example, pattern "STATEMENT" with category "STATEMENT" is a
     * TBB statement. Pattern "STATEMENT" with category "ABI-STATEMENT" is an ABI statement.
     * Pattern "MOBI-STATEMENT" with category "STATEMENT" is also TBB.
     */
    public static final List<String> PATTERN_TBB = Arrays.asList("STATEMENT", "MOBI-STATEMENT");
    public static final List<String> CATEGORY_TBB = Arrays.asList("STATEMENT");
    public static final List<String> PATTERN_ABI = Arrays.asList("STATEMENT");
    public static final List<String> CATEGORY_ABI = Arrays.asList("ABI-STATEMENT");
    public static final List<String> CATEGORY_CUSTOM = Arrays.asList("CUSTOM-STATEMENT-DETAIL", "CUSTOM-STATEMENT");
    public static final List<String> PATTERN_CUSTOM = Arrays.asList("STATEMENT");


    /**
     * Returns null by default; a subclass that builds deploy tasks overrides it and typically
     * starts from initDeployTask.
     */
    DeployTask createDeployTask(DeployParamV3 deployParam, ParseCompileFileResult parseCompileFileResult) {
        return null;
    }

    DeployTask createSwitchTask(DeployParamV3 deployParam) {
        return null;
    }

    /**
     * Defaults to null. Any subclass that reaches deployPostHandle, initDeployTask, the IAM detail
     * methods or initIndividualIamAuthSwitchTask must override it, because those methods
     * dereference the returned enum.
     */
    DeployTaskTypeEnum getDeployType() {
        return null;
    }

    /**
     * Defaults to null. Subclasses that run switch tasks must override it, because
     * switchPostHandle and initSwitchTask call methods on the result.
     */
    SwitchTaskTypeEnum getSwitchType() {
        return null;
    }

    /**
     * Defaults to null. The returned value becomes the moduleId on IAM authorize and add-policy
     * params, and on the action JSON built by the filterNeedAuth methods.
     */
    String getIamModuleId() {
        return null;
    }

    /**
     * Marks the task "executing" and saves it before doDeployExecute runs, so an observer sees the
     * step as in progress for its whole duration.
     */
    void deployPreHandle(T t) {
        if (t instanceof DeployTask) {
            updateTaskStatus("executing", (DeployTask) t);
        }
    }

    /**
     * Marks the task "success" and writes deploy progress as (ordinal + 1) / number of deploy
     * types, floored to two decimals.
     */
    void deployPostHandle(T t) {
        if (t instanceof DeployTask) {
            updateTaskStatus("success", (DeployTask) t);
            DeployTask deployTask = (DeployTask) t;
            // Worked example: if the enum had 8 constants and this type had ordinal 2, the result
            // is 3 / 8 = 0.375, floored to 0.37. The last type gives exactly 1.00.
            BigDecimal progress = new BigDecimal(getDeployType().ordinal() + 1).divide(new BigDecimal(DeployTaskTypeEnum.values().length),2, BigDecimal.ROUND_FLOOR);
            deployLogDao.updateProcessByApplicationAndId(deployTask.getApplication(),deployTask.getDeployNo(), progress);
        }
    }

    /**
     * Called only from the catch block of executeDeploy; it saves the task with status "fail"
     * before the exception is rethrown.
     */
    void deployTaskFailHandle(T t) {
        if (t instanceof DeployTask) {
            updateTaskStatus("fail", (DeployTask) t);
        }
    }

    void switchPreHandle(T t) {
        if (t instanceof DeployTask) {
            updateTaskStatus("executing", (DeployTask) t);
        }
    }

    /**
     * Mirrors deployPostHandle but takes the ordinal and constant count from SwitchTaskTypeEnum.
     * For example, a switch type with ordinal 0 among 4 constants gives 0.25.
     */
    void switchPostHandle(T t) {
        if (t instanceof DeployTask) {
            updateTaskStatus("success", (DeployTask) t);
            DeployTask deployTask = (DeployTask) t;
            BigDecimal progress = new BigDecimal(getSwitchType().ordinal() + 1).divide(new BigDecimal(SwitchTaskTypeEnum.values().length),2, BigDecimal.ROUND_FLOOR);
            deployLogDao.updateProcessByApplicationAndId(deployTask.getApplication(),deployTask.getDeployNo(), progress);
        }
    }

    void switchTaskFailHandle(T t) {
        if (t instanceof DeployTask) {
            updateTaskStatus("fail", (DeployTask) t);
        }
    }

    /**
     * The order is pre-handle, then the subclass work, then post-handle. An exception from any of
     * the three, including a failed save in post-handle, lands in the catch, sets status "fail"
     * and is rethrown. The bare rethrow compiles without a throws clause because none of the calls
     * in the try declare checked exceptions.
     */
    public final void executeDeploy(T t) {
        try {
            deployPreHandle(t);
            doDeployExecute(t);
            deployPostHandle(t);
        } catch (Exception e) {
            log.error("executeDeploy异常:" + e.getMessage(), e);
            deployTaskFailHandle(t);
            throw e;
        }
    }

    /**
     * Same pre/do/post and fail-then-rethrow sequence as executeDeploy, but using the switch
     * hooks.
     */
    public final void executeSwitch(T t) {
        try {
            switchPreHandle(t);
            doSwitchExecute(t);
            switchPostHandle(t);
        } catch (Exception e) {
            log.error("executeSwitch异常:" + e.getMessage(), e);
            switchTaskFailHandle(t);
            throw e;
        }
    }

    /**
     * Default false; subclasses override it to return a different value for deploy runs.
     */
    public Boolean deployCustomCreateDeployDetailFlag() {
        return false;
    }
    
    public Boolean switchCustomCreateDeployDetailFlag() {
        return false;
    }
    
    /**
     * Default detail level string "fail"; subclasses may return another level.
     */
    public String deployDetailLevel() {
        return "fail";
    }

    /**
     * Empty by default, so a subclass that does not override it only produces the status
     * transitions and progress update.
     */
    protected void doDeployExecute(T t) {
    }

    protected void doSwitchExecute(T t) {
    }

    /**
     * Each call overwrites status and editDate and saves the whole task document, so any other
     * field the caller has changed on the object is persisted at the same moment.
     */
    void updateTaskStatus(String status, DeployTask deployTask) {
        deployTask.setStatus(status);
        deployTask.setEditDate(new Date());
        deployTaskDao.save(deployTask);
    }

    /**
     * Starts from the common task fields and then stamps the type and order from the subclass's
     * deploy type enum.
     */
    DeployTask initDeployTask(DeployParamV3 deployParam) {
        DeployTask deployTask = getDeployTask(deployParam);
        deployTask.setType(getDeployType().getType());
        deployTask.setOrder(getDeployType().getOrder());
        return deployTask;
    }

    DeployTask initSwitchTask(DeployParamV3 deployParam) {
        DeployTask deployTask = getDeployTask(deployParam);
        deployTask.setType(getSwitchType().getType());
        deployTask.setOrder(getSwitchType().getOrder());
        return deployTask;
    }

    /**
     * Reads only the first entry of applicationDataList, so an empty list throws
     * IndexOutOfBoundsException. New tasks start in status "waiting", carry creator and editor
     * "SYSTEM", and get the same timestamp for create and edit date apart from the few
     * milliseconds between the two Date constructions.
     */
    private DeployTask getDeployTask(DeployParamV3 deployParam) {
        DeployTask deployTask = new DeployTask();
        ApplicationData applicationData = deployParam.getApplicationDataList().get(0);
        deployTask.setApplication(applicationData.getApplication());
        deployTask.setDeployNo(deployParam.getId());
        deployTask.setStatus("waiting");
        deployTask.setEnv(deployParam.getEnv());
        deployTask.setCompileDataCode(applicationData.getCompileDataCode());
        deployTask.setTenantUsers(deployParam.getTenantUsers());
        deployTask.setEnvServiceId(deployParam.getEnvServiceId());
        deployTask.setApplicationInfoDto(applicationData.getApplicationInfoDto());
        deployTask.setCreateDate(new Date());
        deployTask.setEditDate(new Date());
        deployTask.setCreateBy("SYSTEM");
        deployTask.setEditBy("SYSTEM");
        return deployTask;
    }

    /**
     * A missing or null "commonApp" key in the compiled application JSON counts as false. A null
     * application object throws NullPointerException.
     */
    Boolean getCommonApp(ParseCompileFileResult parseCompileFileResult) {
        JSONObject application = parseCompileFileResult.getApplication();
        Boolean u9canCommiApp = Optional.ofNullable(application.getBoolean("commonApp")).orElse(false);
        return u9canCommiApp;
    }

    /**
     * Both values must match their lists; a null pattern or category gives false, because
     * List.contains(null) finds no null entries here.
     */
    Boolean isAbiStatement(String pattern, String category) {
        return CATEGORY_ABI.contains(category)
                && PATTERN_ABI.contains(pattern);
    }

    Boolean isTbbStatement(String pattern, String category){
        return CATEGORY_TBB.contains(category)
                && PATTERN_TBB.contains(pattern);
    }

    Boolean isCustomStatement(String pattern, String category){
        return CATEGORY_CUSTOM.contains(category)
                && PATTERN_CUSTOM.contains(pattern);
    }

    JSONObject getApplication(ParseCompileFileResult parseCompileFileResult) {
        JSONObject application = parseCompileFileResult.getApplication();
        return application;
    }

    /**
     * Looks only at the first ApplicationData; a missing ApplicationInfoDto counts as not
     * individual.
     */
    Boolean isIndividualApp(DeployParamV3 deployParam){
        ApplicationInfoDto applicationInfoDto = deployParam.getApplicationDataList().get(0).getApplicationInfoDto();
        return null != applicationInfoDto && applicationInfoDto.isIndividual();
    }

    /**
     * Records an "enable tenant authorization" detail row, then calls the IAM add-policy endpoint
     * for each param in list order. The first failure stops the loop, marks the row "fail" with
     * the stack trace, and rethrows. The finally block closes the row on both paths.
     */
    void iamAddPolicy(DeployTask task, AuthParam authParam) {
        Map<String, MultiLanguageDTO> orgLang = getDeployType().getLang();
        MultiLanguageDTO content = orgLang.get("content");
        // Prefixes the deploy type's localized content in three languages and parses the resulting
        // JSON text back into the language map stored on the detail row.
        String contentLang = String.format("{\"content\":{\"en_US\":\"%s Enable job tenant authorization\",\"zh_CN\":\"%s 开启作业租户授权\",\"zh_TW\":\"%s 開啟作業租戶授權\"}}", content.getEn_US(), content.getZh_CN(), content.getZh_TW());
        Map<String, MultiLanguageDTO> lang = JSONObject.parseObject(contentLang, new TypeReference<Map<String, MultiLanguageDTO>>() {});

        DeployDetailV2 deployDetailV2 = createStartDeployDetail(task.getType(), task.getDeployNo(), task.getApplication(), getDeployType().getContent() + " 开启作业租户授权", lang);
        List<IamAddPolicyParam> iamAddPolicyParam = authParam.getIamAddPolicyParam();
        try {
            for (IamAddPolicyParam addPolicyParam : iamAddPolicyParam) {
                backendApiHelper.iamAddPolicy(addPolicyParam);
            }
            deployDetailV2.setResult("success");
        }catch (Exception e){
            String message = "调IAM接口异常，失败原因:%s";
            String errorMsg = e.toString();
            // For agile task types this replaces the plain exception text with a structured log
            // line that includes the serialized AuthParam as input.
            errorMsg = getErrorMessage(message, task, "iamAddPolicy", LogUtils.AADC_500_0002, JSON.toJSONString(authParam), errorMsg);
            deployDetailV2.setResult("fail")
                    .setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(errorMsg);
            throw e;
        }finally {
            finishUpdateDetail(deployDetailV2);
        }
    }

    /**
     * Generates a 32-character message id from a UUID with its dashes removed. For task types
     * listed as agile, it returns LogUtils.buildAgileLog output that embeds the formatted message
     * and a prompt to quote that id. For other types the template is ignored and errorMsg is
     * returned unchanged.
     */
    protected String getErrorMessage(String message, DeployTask task, String step, String code, String input, String errorMsg) {
        String messageId = IdUtil.fastUUID().replace("-", "");
        List<String> agileTypes = DeployTaskTypeEnum.getAgileTypes();
        if (agileTypes.contains(task.getType())) {
            errorMsg = LogUtils.buildAgileLog(task.getApplication(), LogUtils.MODULE_AADC, step, code, input, String.format(message, errorMsg), String.format("请联系平台管理员，并提供消息序列号（%s）", messageId), messageId);
        }
        return errorMsg;
    }

    /**
     * Unlike iamAddPolicy, failures are collected per assignment instead of aborting. The loop
     * finishes, and the row becomes "warn" when anything failed, with no exception thrown to the
     * caller. For example, failures on codes A and B give the cause "A:timeout; B:denied".
     */
    void iamAssignmentAuthorize(DeployTask task, AuthParam authParam) {
        Map<String, MultiLanguageDTO> orgLang = getDeployType().getLang();
        MultiLanguageDTO content = orgLang.get("content");
        String contentLang = String.format("{\"content\":{\"en_US\":\"%s iam permission update\",\"zh_CN\":\"%s iam权限更新\",\"zh_TW\":\"%s iam權限更新\"}}", content.getEn_US(), content.getZh_CN(), content.getZh_TW());
        Map<String, MultiLanguageDTO> lang = JSONObject.parseObject(contentLang, new TypeReference<Map<String, MultiLanguageDTO>>() {});

        DeployDetailV2 deployDetailV2 = createStartDeployDetail(task.getType(), task.getDeployNo(), task.getApplication(), getDeployType().getContent() + " iam权限更新", lang);
        List<IamAssignmentAuthorizeParam> iamAssignmentAuthorizeParams = authParam.getIamAssignmentAuthorizeParams();
        try {
            List<String> errorCodeList = new ArrayList<>();
            for (IamAssignmentAuthorizeParam iamAssignmentAuthorizeParam : iamAssignmentAuthorizeParams) {
                try {
                    backendApiHelper.iamAssignmentAuthorize(iamAssignmentAuthorizeParam);
                }catch (Exception e){
                    // Builds each error entry as the assignment's "code", a colon, and the
                    // exception message; a missing code shows up as "null:...".
                    errorCodeList.add(iamAssignmentAuthorizeParam.getAssignment().getString("code")+":"+e.getMessage());
                }
            }
            if (!CollectionUtils.isEmpty(errorCodeList)) {
                String message = "调IAM接口异常，失败原因:%s";
                String errorMsg = String.join("; ", errorCodeList);
                errorMsg = getErrorMessage(message, task, "iamAssignmentAuthorize", LogUtils.AADC_500_0001, JSON.toJSONString(authParam), errorMsg);
                deployDetailV2.setResult("warn").setCause(errorMsg).setErrorMessage(errorMsg);
            } else {
                deployDetailV2.setResult("success");
            }
        }finally {
            finishUpdateDetail(deployDetailV2);
        }
    }

    /**
     * Same flow as iamAddPolicy but calls the common-app endpoint. The cause stored on failure is
     * the raw exception text, not passed through getErrorMessage.
     */
    void commonIamAddPolicy(DeployTask task, AuthParam authParam) {
        Map<String, MultiLanguageDTO> orgLang = getDeployType().getLang();
        MultiLanguageDTO content = orgLang.get("content");
        String contentLang = String.format("{\"content\":{\"en_US\":\"%s Enable job tenant authorization\",\"zh_CN\":\"%s 开启作业租户授权\",\"zh_TW\":\"%s 開啟作業租戶授權\"}}", content.getEn_US(), content.getZh_CN(), content.getZh_TW());
        Map<String, MultiLanguageDTO> lang = JSONObject.parseObject(contentLang, new TypeReference<Map<String, MultiLanguageDTO>>() {});

        DeployDetailV2 deployDetailV2 = createStartDeployDetail(task.getType(), task.getDeployNo(), task.getApplication(), getDeployType().getContent() + " 开启作业租户授权", lang);
        List<IamAddPolicyParam> iamAddPolicyParam = authParam.getIamAddPolicyParam();
        try {
            for (IamAddPolicyParam addPolicyParam : iamAddPolicyParam) {
                backendApiHelper.commonIamAddPolicy(addPolicyParam);
            }
            deployDetailV2.setResult("success");
        }catch (Exception e){
            deployDetailV2.setResult("fail")
                    .setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(e.toString());
            throw e;
        }finally {
            finishUpdateDetail(deployDetailV2);
        }
    }

    /**
     * Empty body; calling it has no effect.
     */
    void commonUpdateGmc(DeployTask task, AuthParam authParam) {

    }

    /**
     * There is no try/finally here. Per-assignment failures are caught inside the loop, and the
     * row is closed after the loop with "warn" when any failed and "success" otherwise.
     */
    void commonIamAssignmentAuthorize(DeployTask task, AuthParam authParam) {
        Map<String, MultiLanguageDTO> orgLang = getDeployType().getLang();
        MultiLanguageDTO content = orgLang.get("content");
        String contentLang = String.format("{\"content\":{\"en_US\":\"%s iam permission update\",\"zh_CN\":\"%s iam权限更新\",\"zh_TW\":\"%s iam權限更新\"}}", content.getEn_US(), content.getZh_CN(), content.getZh_TW());
        Map<String, MultiLanguageDTO> lang = JSONObject.parseObject(contentLang, new TypeReference<Map<String, MultiLanguageDTO>>() {});

        DeployDetailV2 deployDetailV2 = createStartDeployDetail(task.getType(), task.getDeployNo(), task.getApplication(), getDeployType().getContent() + " iam权限更新", lang);
        List<String> errorCodeList = new ArrayList<>();
        List<IamAssignmentAuthorizeParam> iamAssignmentAuthorizeParams = authParam.getIamAssignmentAuthorizeParams();
        for (IamAssignmentAuthorizeParam iamAssignmentAuthorizeParam : iamAssignmentAuthorizeParams) {
            try {
                backendApiHelper.commonIamAssignmentAuthorize(iamAssignmentAuthorizeParam);
            } catch (Exception e) {
                errorCodeList.add(iamAssignmentAuthorizeParam.getAssignment().getString("code")+":"+e.getMessage());
            }
        }
        if(!CollectionUtils.isEmpty(errorCodeList)){
            deployDetailV2.setResult("warn")
                    .setCause(String.join("; ", errorCodeList))
                    .setErrorMessage(String.join(";", errorCodeList));
        }else {
            deployDetailV2.setResult("success");
        }
        finishUpdateDetail(deployDetailV2);
    }

    /**
     * Builds the auth payload for a common app. The IAM application code is the source application
     * code for individual apps and the app's own code otherwise. One GMC update param and one
     * add-policy param receive every statement. An assignment-authorize param is added only when
     * the statement is new to IAM or its model id or path differs.
     */
    AuthParam commonStatementAuthParam(DeployParamV3 deployParam, List<JSONObject> assignmentList, ApplicationData applicationData, ParseCompileFileResult parseCompileFileResult){
        ApplicationInfoDto applicationInfoDto = applicationData.getApplicationInfoDto();
        String applicationCode = applicationInfoDto.isIndividual() ? applicationInfoDto.getSourceApplicationCode() : applicationInfoDto.getCode();

        AuthParam authParam = new AuthParam();
        // Relies on the thread-local user being set by the caller; a null user fails at
        // getTenantId below.
        AthenaUser user = AthenaUserLocal.getUser();
        authParam.setCommonApp(true);
        authParam.setUser(user);
        authParam.setApplication(applicationData.getApplication());
        authParam.setEnv(deployParam.getEnv());
        GmcUpdateParam gmcUpdateParam = new GmcUpdateParam();
        authParam.setGmcUpdateParam(gmcUpdateParam);
        IamAddPolicyParam iamAddPolicyParam = new IamAddPolicyParam();
        authParam.getIamAddPolicyParam().add(iamAddPolicyParam);
        gmcUpdateParam.setTenantId(user.getTenantId())
                .setToken( AthenaUserLocal.getUser().getToken())
                .setApplication(applicationCode)
                .setEnv(deployParam.getEnv())
                .setAppJson(parseCompileFileResult.getApplication())
                .setVersion("1.0");;
        iamAddPolicyParam.setToken( AthenaUserLocal.getUser().getToken())
                .setTenantUsers(deployParam.getTenantUsers())
                .setApplication(applicationCode)
                .setEnv(deployParam.getEnv());


        // Passing a null module id keeps every public IAM action for the app, keyed by the action
        // "id" that is matched against the statement "code".
        Map<String, JSONObject> actionCodeModleIdMap = getAppIamActionModelInfo(deployParam.getEnv(), applicationCode, null);

        for (JSONObject needAuthorizeStatement : assignmentList) {
            boolean isAbi = isAbiStatement(needAuthorizeStatement.getString("pattern"), needAuthorizeStatement.getString("category"));
            String modelId = needAuthorizeStatement.getString("modelId");
            String path = needAuthorizeStatement.getString("path");

            String actionCode = needAuthorizeStatement.getString("code");
            Set<String> actionCodes = actionCodeModleIdMap.keySet();
            String iamModelId = null;
            String iamPath = null;
            JSONObject action = actionCodeModleIdMap.get(actionCode);
            if (Objects.isNull(action) || action.size() == 0) {
                iamModelId = null;
                iamPath = null;
            }else {
                // An empty modelId from IAM is normalized to null so it compares equal to a
                // statement without a modelId.
                iamModelId = StrUtil.isEmpty(action.getString("modelId")) ? null:action.getString("modelId");
                // ABI语句 参数paths存储动作适用的路径
                JSONArray right = action.getJSONArray("paths");
                // IAM paths are joined with commas and compared to the statement path as one
                // string. For example, ["a","b"] becomes "a,b", and it matches only a statement
                // path of exactly "a,b".
                if(Objects.nonNull(right) && right.size()>0) {
                    List<String> stringList = JSONObject.parseArray(JSONObject.toJSONString(right), String.class);
                    iamPath=String.join(",", stringList);
                }
            }
            // 默认需要更新全局共同授权
            Boolean needUpsert = true;
            Boolean updateCommonAction = false;

            if (actionCodes.contains(actionCode)) {
                // Despite the names, these flags are true when the values are unchanged: both
                // null, or IAM's value equals the statement's. For example, statement "m1" with
                // IAM "m1" gives true, so needUpsert is false. Statement "m1" with IAM null gives
                // false and an update.
                boolean modelIdIsChange = (modelId == null && iamModelId == null) || (iamModelId != null && iamModelId.equals(modelId));
                boolean pathIsChange = (path == null && iamPath == null) || (iamPath != null && iamPath.equals(path));
                // Non-ABI statements are compared only on model id and ABI statements only on
                // path. A difference keeps needUpsert true and also flags updateCommonAction.
                if (!isAbi) { // 全局共同授权准备
                    if (modelIdIsChange) {
                        needUpsert = false;
                    }else { //执行更新全局共同授权数据
                        updateCommonAction = true;
                    }
                } else {    // abi全局共同授权准备
                    if (pathIsChange) {
                        needUpsert = false;
                    }else { //执行更新全局共同授权数据
                        updateCommonAction = true;
                    }
                }
            }
            // The same JSONObject instance is added to the GMC list, the assignment param and the
            // add-policy list. Changing it after this point changes all three.
            JSONObject statement = new JSONObject();
            statement.put("code", actionCode);
            statement.put("id", needAuthorizeStatement.get("id"));
            statement.put("lang", needAuthorizeStatement.get("lang"));
            statement.put("name", needAuthorizeStatement.get("name"));
            // Only TBB or custom statements get a "type" equal to their category. ABI statements
            // get the fixed type "ABI-STATEMENT" plus their path and no modelId.
            if (!isAbi) {
                statement.put("modelId", modelId);
                if (isTbbStatement(needAuthorizeStatement.getString("pattern"), needAuthorizeStatement.getString("category"))
                    || isCustomStatement(needAuthorizeStatement.getString("pattern"), needAuthorizeStatement.getString("category"))) {
                    statement.put("type", needAuthorizeStatement.getString("category"));
                }
            }
            statement.put("updateCommonAction", updateCommonAction);
            if (isAbi) {
                statement.put("type", "ABI-STATEMENT");
                statement.put("path", path);
            }
            gmcUpdateParam.getAssignmentList().add(statement);
            // Codes absent from IAM keep the default needUpsert=true, so every new action gets an
            // assignment-authorize param.
            if(needUpsert) {
                IamAssignmentAuthorizeParam iamAssignmentAuthorizeParam = new IamAssignmentAuthorizeParam();
                iamAssignmentAuthorizeParam.setEnv(deployParam.getEnv())
                        .setTenantUsers(deployParam.getTenantUsers())
                        .setCurrentUser(AthenaUserLocal.getUser())
                        .setApplication(applicationCode)
                        .setIndividual(applicationInfoDto != null ? applicationInfoDto.isIndividual():false);
                iamAssignmentAuthorizeParam.setAssignment(statement);
                authParam.getIamAssignmentAuthorizeParams().add(iamAssignmentAuthorizeParam);
            }
            iamAddPolicyParam.getAssignmentList().add(statement);
        }
        return authParam;
    }

    /**
     * Variant of commonStatementAuthParam where assignmentList holds all statements and
     * needAuthStatements holds the subset that requires authorization, matched by "code". Each
     * statement carries regardlessAuth, which is true when its code is not in that subset. Only
     * the subset is added to the add-policy list.
     */
    AuthParam commonAllStatementAuthParam(DeployParamV3 deployParam, List<JSONObject> assignmentList, List<JSONObject> needAuthStatements, ApplicationData applicationData, ParseCompileFileResult parseCompileFileResult){
        ApplicationInfoDto applicationInfoDto = applicationData.getApplicationInfoDto();
        String applicationCode = applicationInfoDto.isIndividual() ? applicationInfoDto.getSourceApplicationCode() : applicationInfoDto.getCode();
        AuthParam authParam = new AuthParam();
        AthenaUser user = AthenaUserLocal.getUser();
        authParam.setCommonApp(true);
        authParam.setUser(user);
        authParam.setApplication(applicationData.getApplication());
        authParam.setEnv(deployParam.getEnv());
        GmcUpdateParam gmcUpdateParam = new GmcUpdateParam();
        authParam.setGmcUpdateParam(gmcUpdateParam);
        IamAddPolicyParam iamAddPolicyParam = new IamAddPolicyParam();
        authParam.getIamAddPolicyParam().add(iamAddPolicyParam);
        gmcUpdateParam.setTenantId(user.getTenantId())
                .setToken( AthenaUserLocal.getUser().getToken())
                .setApplication(applicationCode)
                .setEnv(deployParam.getEnv())
                .setAppJson(parseCompileFileResult.getApplication())
                .setVersion("1.0");;
        iamAddPolicyParam.setToken( AthenaUserLocal.getUser().getToken())
                .setTenantUsers(deployParam.getTenantUsers())
                .setApplication(applicationCode)
                .setEnv(deployParam.getEnv());

        Set<String> needAuthCodes = needAuthStatements.stream().map(j -> j.getString("code")).collect(Collectors.toSet());

        Map<String, JSONObject> actionCodeModleIdMap = getAppIamActionModelInfo(deployParam.getEnv(), applicationCode, null);

        for (JSONObject authStatement : assignmentList) {
            boolean isAbi = isAbiStatement(authStatement.getString("pattern"), authStatement.getString("category"));
            String modelId = authStatement.getString("modelId");
            String path = authStatement.getString("path");

            String actionCode = authStatement.getString("code");
            // A code missing from needAuthStatements is marked as needing no authorization.
            Boolean regardlessAuth = !needAuthCodes.contains(actionCode); //无需授权

            Set<String> actionCodes = actionCodeModleIdMap.keySet();
            String iamModelId = null;
            String iamPath = null;
            Boolean iamRegardlessAuth = null;
            JSONObject action = actionCodeModleIdMap.get(actionCode);
            if (Objects.isNull(action) || action.size() == 0) {
                iamModelId = null;
                iamPath = null;
                iamRegardlessAuth = null;
            }else {
                iamModelId = StrUtil.isEmpty(action.getString("modelId")) ? null:action.getString("modelId");
                iamRegardlessAuth = action.getBoolean("regardlessAuth");
                // ABI语句 参数paths存储动作适用的路径
                JSONArray right = action.getJSONArray("paths");
                if(Objects.nonNull(right) && right.size()>0) {
                    List<String> stringList = JSONObject.parseArray(JSONObject.toJSONString(right), String.class);
                    iamPath=String.join(",", stringList);
                }
            }
            // 默认需要更新全局共同授权
            Boolean needUpsert = true;
            Boolean updateCommonAction = false;
            if (actionCodes.contains(actionCode)) {
                boolean modelIdIsNoChange = (modelId == null && iamModelId == null) || (iamModelId != null && iamModelId.equals(modelId));
                boolean pathIsNoChange = (path == null && iamPath == null) || (iamPath != null && iamPath.equals(path));
                // A null IAM flag, from a missing action or missing key, never equals the Boolean
                // here, so such actions always count as changed. For example, regardlessAuth=false
                // with IAM null leads to an upsert.
                boolean regardlessAuthIsNoChange = regardlessAuth.equals(iamRegardlessAuth);
                // A statement is skipped only when model id, path and regardlessAuth all match
                // IAM, for ABI and non-ABI statements alike.
                if (modelIdIsNoChange && pathIsNoChange && regardlessAuthIsNoChange) {
                    needUpsert = false;
                }else { //执行更新全局共同授权数据
                    updateCommonAction = true;
                }
            }
            JSONObject statement = new JSONObject();
            statement.put("code", actionCode);
            statement.put("id", authStatement.get("id"));
            statement.put("lang", authStatement.get("lang"));
            statement.put("name", authStatement.get("name"));
            statement.put("regardlessAuth", regardlessAuth);
            statement.put("updateCommonAction", updateCommonAction);
            if (!isAbi) {
                statement.put("modelId", modelId);
                if (isTbbStatement(authStatement.getString("pattern"), authStatement.getString("category"))
                    || isCustomStatement(authStatement.getString("pattern"), authStatement.getString("category"))) {
                    statement.put("type", authStatement.getString("category"));
                }
            }
            if (isAbi) {
                statement.put("type", "ABI-STATEMENT");
                statement.put("path", path);
            }
            gmcUpdateParam.getAssignmentList().add(statement);
            if(needUpsert) {
                IamAssignmentAuthorizeParam iamAssignmentAuthorizeParam = new IamAssignmentAuthorizeParam();
                iamAssignmentAuthorizeParam.setEnv(deployParam.getEnv())
                        .setTenantUsers(deployParam.getTenantUsers())
                        .setCurrentUser(AthenaUserLocal.getUser())
                        .setApplication(applicationCode)
                        .setIndividual(applicationInfoDto != null ? applicationInfoDto.isIndividual():false);
                iamAssignmentAuthorizeParam.setAssignment(statement);
                authParam.getIamAssignmentAuthorizeParams().add(iamAssignmentAuthorizeParam);
            }
            // The add-policy payload holds just the statements that need authorization, while the
            // GMC list keeps all of them.
            if (needAuthCodes.contains(actionCode)) {
                iamAddPolicyParam.getAssignmentList().add(statement);
            }
        }
        return authParam;
    }

    /**
     * Builds the payload for a standard app. IAM actions are looked up by the app's own
     * application code filtered to moduleId. Unchanged actions are skipped with continue, so no
     * param is produced for them. The add-policy param lists only non-UC statements, with just
     * code and name.
     */
    AuthParam standardStatementAuthParam(DeployParamV3 deployParam, List<JSONObject> assignmentList, ApplicationData applicationData, String moduleId) {
        AuthParam authParam = new AuthParam();
        AthenaUser user = AthenaUserLocal.getUser();
        authParam.setCommonApp(false);
        authParam.setUser(user);
        authParam.setApplication(applicationData.getApplication());
        authParam.setEnv(deployParam.getEnv());
        ApplicationInfoDto applicationInfoDto = applicationData.getApplicationInfoDto();
        // sysStatements keeps the statements that deployServiceV4.isUcOrNot rejects; they alone
        // feed the add-policy param at the end.
        List<JSONObject> sysStatements = assignmentList.stream().filter(data -> !deployServiceV4.isUcOrNot(data)).collect(Collectors.toList());
        Map<String, JSONObject> actionCodeModleIdMap = getAppIamActionModelInfo(deployParam.getEnv(), applicationData.getApplication(), moduleId);
        for (JSONObject needAuthorizeAbiStatement : assignmentList) {
            boolean isAbi = isAbiStatement(needAuthorizeAbiStatement.getString("pattern"), needAuthorizeAbiStatement.getString("category"));
            String modelId = needAuthorizeAbiStatement.getString("modelId");
            String path = needAuthorizeAbiStatement.getString("path");

            String actionCode = needAuthorizeAbiStatement.getString("code");
            Set<String> actionCodes = actionCodeModleIdMap.keySet();
            String iamModelId = null;
            String iamPath = null;

            JSONObject action = actionCodeModleIdMap.get(actionCode);
            if (Objects.isNull(action) || action.size() == 0) {
                iamModelId = null;
                iamPath = null;
            } else {
                iamModelId = StrUtil.isEmpty(action.getString("modelId")) ? null:action.getString("modelId");
                // ABI语句 参数paths存储动作适用的路径
                JSONArray right = action.getJSONArray("paths");
                if(Objects.nonNull(right) && right.size()>0) {
                    List<String> stringList = JSONObject.parseArray(JSONObject.toJSONString(right), String.class);
                    iamPath=String.join(",", stringList);
                }
            }
            Boolean updateCommonAction = false;
            // For app types 6 and 12 the comparison is bypassed. Every statement is sent with
            // updateCommonAction=true, even if IAM already has identical data.
            if (applicationInfoDto != null && (Objects.equals(applicationInfoDto.getAppType(),6) || Objects.equals(applicationInfoDto.getAppType(),12))) {
                updateCommonAction = true;
            } else if (actionCodes.contains(actionCode)) {
                boolean modelIdIsChange = (modelId == null && iamModelId == null) || (iamModelId != null && iamModelId.equals(modelId));
                boolean pathIsChange = (path == null && iamPath == null) || (iamPath != null && iamPath.equals(path));
                if (!isAbi) {
                    if (modelIdIsChange) {
                        // Unchanged non-ABI actions produce nothing at all here, unlike the common
                        // variant, which still lists them for GMC.
                        continue;
                    }
                    //执行更新全局共同授权数据
                    updateCommonAction = true;
                } else {
                    if (pathIsChange) {
                        continue;
                    }
                    //执行更新全局共同授权数据
                    updateCommonAction = true;
                }
            }
            IamAssignmentAuthorizeParam iamAssignmentAuthorizeParam = new IamAssignmentAuthorizeParam();
            iamAssignmentAuthorizeParam.setEnv(deployParam.getEnv());
            iamAssignmentAuthorizeParam.setTenantUsers(deployParam.getTenantUsers());
            iamAssignmentAuthorizeParam.setCurrentUser(AthenaUserLocal.getUser());
            iamAssignmentAuthorizeParam.setApplication(applicationData.getApplication());
            // The module id on the param comes from getIamModuleId(); the moduleId argument only
            // filters the IAM action lookup.
            iamAssignmentAuthorizeParam.setModuleId(getIamModuleId());
            iamAssignmentAuthorizeParam.setIndividual(applicationInfoDto != null ? applicationInfoDto.isIndividual():false);
            JSONObject assignment = new JSONObject();
            assignment.put("code", actionCode);
            assignment.put("tenantId", needAuthorizeAbiStatement.get("tenantId"));
            assignment.put("name", needAuthorizeAbiStatement.get("name"));
            if (!isAbi) {
                assignment.put("modelId", modelId);
                if (isTbbStatement(needAuthorizeAbiStatement.getString("pattern"), needAuthorizeAbiStatement.getString("category"))
                        || isCustomStatement(needAuthorizeAbiStatement.getString("pattern"), needAuthorizeAbiStatement.getString("category"))) {
                    assignment.put("type", needAuthorizeAbiStatement.getString("category"));
                }
            }
            // modelId is written again for every statement, so ABI assignments also carry a
            // modelId key, which may be null.
            assignment.put("modelId", modelId);
            if (StringUtils.isNotEmpty(needAuthorizeAbiStatement.getString("parentId"))) {
                assignment.put("parentId", needAuthorizeAbiStatement.get("parentId"));
            }
            assignment.put("updateCommonAction", updateCommonAction);

            if (isAbi) {
                assignment.put("type", "ABI-STATEMENT");
                assignment.put("path", path);
            }
            iamAssignmentAuthorizeParam.setAssignment(assignment);
            // For UC statements, the tenant users are replaced by the users of the statement's own
            // tenantId, fetched with the current user's token.
            if (deployServiceV4.isUcOrNot(assignment)) {
                List<TenantUser> users = deployServiceV4.getTenantUsersByTenantId(applicationData.getApplication(), assignment.getString("tenantId"), user.getToken(), deployParam.getEnv());
                iamAssignmentAuthorizeParam.setTenantUsers(users);
            }
            authParam.getIamAssignmentAuthorizeParams().add(iamAssignmentAuthorizeParam);
        }

        // No add-policy param is created when every statement is UC, so iamAddPolicy then iterates
        // an empty list.
        if (CollUtil.isNotEmpty(sysStatements)) {
            IamAddPolicyParam iamAddPolicyParam = new IamAddPolicyParam();
            iamAddPolicyParam.setToken(user.getToken()).setTenantUsers(deployParam.getTenantUsers()).setApplication(applicationData.getApplication())
                    .setModuleId(getIamModuleId())
                    .setEnv(deployParam.getEnv()).setIndividual(applicationInfoDto != null ? applicationInfoDto.isIndividual():false);
            sysStatements.forEach(sysStatement -> {
                JSONObject statement = new JSONObject();
                statement.put("code", sysStatement.get("code"));
                statement.put("name", sysStatement.get("name"));
                iamAddPolicyParam.getAssignmentList().add(statement);
            });
            authParam.getIamAddPolicyParam().add(iamAddPolicyParam);
        }
        return authParam;
    }

    /**
     * Combines the standard flow with the regardlessAuth handling of commonAllStatementAuthParam.
     * The IAM application code is the source code for individual apps. sysStatements come from
     * needAuthStatements only. A statement is skipped when model id, path and regardlessAuth all
     * match. The app-type override is not applied here.
     */
    AuthParam standardAllStatementAuthParam(DeployParamV3 deployParam, List<JSONObject> assignmentList, List<JSONObject> needAuthStatements, ApplicationData applicationData, String moduleId) {
        ApplicationInfoDto applicationInfoDto = applicationData.getApplicationInfoDto();
        String applicationCode = applicationInfoDto.isIndividual() ? applicationInfoDto.getSourceApplicationCode() : applicationInfoDto.getCode();
        AuthParam authParam = new AuthParam();
        AthenaUser user = AthenaUserLocal.getUser();
        authParam.setCommonApp(false);
        authParam.setUser(user);
        authParam.setApplication(applicationData.getApplication());
        authParam.setEnv(deployParam.getEnv());
        List<JSONObject> sysStatements = needAuthStatements.stream().filter(data -> !deployServiceV4.isUcOrNot(data)).collect(Collectors.toList());
        Set<String> needAuthCodes = needAuthStatements.stream().map(j -> j.getString("code")).collect(Collectors.toSet());
        Map<String, JSONObject> actionCodeModleIdMap = getAppIamActionModelInfo(deployParam.getEnv(), applicationCode, moduleId);
        for (JSONObject statement : assignmentList) {
            boolean isAbi = isAbiStatement(statement.getString("pattern"), statement.getString("category"));
            String modelId = statement.getString("modelId");
            String path = statement.getString("path");

            String actionCode = statement.getString("code");
            // True when the statement's code is absent from needAuthStatements; this value is
            // compared with IAM's regardlessAuth and also sent in the assignment.
            Boolean regardlessAuth = !needAuthCodes.contains(actionCode); //无需授权

            Set<String> actionCodes = actionCodeModleIdMap.keySet();
            String iamModelId = null;
            String iamPath = null;
            Boolean iamRegardlessAuth = null;
            JSONObject action = actionCodeModleIdMap.get(actionCode);
            if (Objects.isNull(action) || action.size() == 0) {
                iamModelId = null;
                iamPath = null;
                iamRegardlessAuth = null;
            } else {
                iamModelId = StrUtil.isEmpty(action.getString("modelId")) ? null:action.getString("modelId");
                iamRegardlessAuth = action.getBoolean("regardlessAuth");
                // ABI语句 参数paths存储动作适用的路径
                JSONArray right = action.getJSONArray("paths");
                if(Objects.nonNull(right) && right.size()>0) {
                    List<String> stringList = JSONObject.parseArray(JSONObject.toJSONString(right), String.class);
                    iamPath=String.join(",", stringList);
                }
            }
            Boolean updateCommonAction = false;
            if (actionCodes.contains(actionCode)) {
                boolean modelIdIsNoChange = (modelId == null && iamModelId == null) || (iamModelId != null && iamModelId.equals(modelId));
                boolean pathIsNoChange = (path == null && iamPath == null) || (iamPath != null && iamPath.equals(path));
                boolean regardlessAuthIsNoChange = regardlessAuth.equals(iamRegardlessAuth);
                if (modelIdIsNoChange && pathIsNoChange && regardlessAuthIsNoChange) {
                    continue;
                }else { //执行更新全局共同授权数据
                    updateCommonAction = true;
                }
            }
            IamAssignmentAuthorizeParam iamAssignmentAuthorizeParam = new IamAssignmentAuthorizeParam();
            iamAssignmentAuthorizeParam.setEnv(deployParam.getEnv());
            iamAssignmentAuthorizeParam.setTenantUsers(deployParam.getTenantUsers());
            iamAssignmentAuthorizeParam.setCurrentUser(AthenaUserLocal.getUser());
            iamAssignmentAuthorizeParam.setApplication(applicationCode);
            iamAssignmentAuthorizeParam.setModuleId(getIamModuleId());
            iamAssignmentAuthorizeParam.setIndividual(applicationInfoDto != null ? applicationInfoDto.isIndividual():false);
            JSONObject assignment = new JSONObject();
            assignment.put("code", actionCode);
            assignment.put("tenantId", statement.get("tenantId"));
            assignment.put("name", statement.get("name"));
            assignment.put("regardlessAuth", regardlessAuth);
            if (!isAbi) {
                assignment.put("modelId", modelId);
                if (isTbbStatement(statement.getString("pattern"), statement.getString("category"))
                        || isCustomStatement(statement.getString("pattern"), statement.getString("category"))) {
                    assignment.put("type", statement.getString("category"));
                }
            }
            assignment.put("modelId", modelId);
            if (StringUtils.isNotEmpty(statement.getString("parentId"))) {
                assignment.put("parentId", statement.get("parentId"));
            }
            assignment.put("updateCommonAction", updateCommonAction);

            if (isAbi) {
                assignment.put("type", "ABI-STATEMENT");
                assignment.put("path", path);
            }
            iamAssignmentAuthorizeParam.setAssignment(assignment);
            if (deployServiceV4.isUcOrNot(assignment)) {
                // The tenant lookup for UC statements uses the resolved IAM application code
                // rather than the task's application name.
                List<TenantUser> users = deployServiceV4.getTenantUsersByTenantId(applicationCode, assignment.getString("tenantId"), user.getToken(), deployParam.getEnv());
                iamAssignmentAuthorizeParam.setTenantUsers(users);
            }
            authParam.getIamAssignmentAuthorizeParams().add(iamAssignmentAuthorizeParam);
        }

        if (CollUtil.isNotEmpty(sysStatements)) {
            IamAddPolicyParam iamAddPolicyParam = new IamAddPolicyParam();
            iamAddPolicyParam.setToken(user.getToken()).setTenantUsers(deployParam.getTenantUsers()).setApplication(applicationCode)
                    .setModuleId(getIamModuleId())
                    .setEnv(deployParam.getEnv()).setIndividual(applicationInfoDto != null ? applicationInfoDto.isIndividual():false);
            sysStatements.forEach(sysStatement -> {
                JSONObject statement = new JSONObject();
                statement.put("code", sysStatement.get("code"));
                statement.put("name", sysStatement.get("name"));
                iamAddPolicyParam.getAssignmentList().add(statement);
            });
            authParam.getIamAddPolicyParam().add(iamAddPolicyParam);
        }
        return authParam;
    }

    /**
     * Selects the common or standard IAM endpoints from the payload's commonApp flag, which must
     * be non-null because it is unboxed. Assignment authorization always runs. Add-policy runs
     * only when testTenants is non-empty, so the switch path, which passes null, never adds
     * policies.
     */
    protected void individualIamAuth(DeployTask task, AuthParam authParam, List<TenantUser> testTenants) {
        if (authParam.getCommonApp()) {
            commonIamAssignmentAuthorize(task, authParam);
            if (CollUtil.isNotEmpty(testTenants)) {
                commonIamAddPolicy(task, authParam);
            }
        } else {
            iamAssignmentAuthorize(task, authParam);
            if (CollUtil.isNotEmpty(testTenants)) {
                iamAddPolicy(task, authParam);
            }
        }
    }

    /**
     * Finds the publish env for this service in the app's pipeline, then the last publish log
     * there, then this deploy type's task under that deploy number. Returns null when no such task
     * exists. A missing publish log throws NullPointerException. The new switch task reuses the
     * publish task's stored param.
     */
    protected DeployTask initIndividualIamAuthSwitchTask(DeployParamV3 deployParam) {
        ApplicationData applicationData = deployParam.getApplicationDataList().get(0);
        Env env = getPublishEnv(applicationData.getApplication(), deployParam.getEnvServiceId());
        DeployLog lastPublishLog = deployLogDao.findLastPublishLog(EnvOperateEnum.PUBLISH.getOperate(), env.getEnv(), applicationData.getApplication());
        DeployTask lastDeployTask = deployTaskDao.selectByApplicationAndDeployNoAndType(applicationData.getApplication(), lastPublishLog.getDeployNo(), getDeployType().getType());
        if (lastDeployTask == null) {
            return null;
        }
        List<TenantUser> publishTenantUsers = lastDeployTask.getTenantUsers();
        DeployTask switchTask = initSwitchTask(deployParam);
        List<TenantUser> switchTenantUsers = switchTask.getTenantUsers();
        // Copies tenantSid from the publish task onto switch tenants with the same tenantId. With
        // duplicate ids, the last match in the publish list wins.
        for (TenantUser switchTenantUser : switchTenantUsers) {
            for (TenantUser publishTenantUser : publishTenantUsers) {
                if (switchTenantUser.getTenantId().equals(publishTenantUser.getTenantId())) {
                    switchTenantUser.setTenantSid(publishTenantUser.getTenantSid());
                }
            }
        }
        switchTask.setPublishParam(lastDeployTask.getPublishParam());
        return switchTask;
    }

    /**
     * Restores the AuthParam saved at publish time, retargets every assignment param at the prod
     * (customer) tenants, and authorizes them without any add-policy call. It returns early when
     * the stored payload has no assignment params.
     */
    protected void individualAuthSwitch(DeployTask task) {
        AuthParam basicDataEntryAuthParam = task.decompressGetPublishParam(new TypeReference<AuthParam>() {
        });
        List<TenantUser> prodTenants = getProdTenants(task);
        List<IamAssignmentAuthorizeParam> iamAssignmentAuthorizeParams = basicDataEntryAuthParam.getIamAssignmentAuthorizeParams();
        iamAssignmentAuthorizeParams.forEach(i -> i.setTenantUsers(prodTenants));
        List<String> codes = iamAssignmentAuthorizeParams.stream().map(i -> i.getAssignment().getString("code")).collect(Collectors.toList());
        // The list is empty only when there are no params; null codes still count as entries.
        if (codes.isEmpty()) {
            return;
        }
        individualIamAuth(task, basicDataEntryAuthParam, null);
    }

    /**
     * Retargets both add-policy and assignment params at the test tenants before sending. When no
     * test tenants match, assignment authorization still runs against the empty tenant list, but
     * add-policy is skipped by individualIamAuth.
     */
    protected void individualIamAuthPublish(DeployTask task) {
        AuthParam authParam = task.decompressGetPublishParam(new TypeReference<AuthParam>() {
        });
        List<TenantUser> testTenants = getTestTenants(task);
        List<IamAddPolicyParam> iamAddPolicyParam = authParam.getIamAddPolicyParam();
        iamAddPolicyParam.forEach(i -> i.setTenantUsers(testTenants));
        List<IamAssignmentAuthorizeParam> iamAssignmentAuthorizeParams = authParam.getIamAssignmentAuthorizeParams();
        iamAssignmentAuthorizeParams.forEach(i -> i.setTenantUsers(testTenants));
        List<String> codes = iamAssignmentAuthorizeParams.stream().map(i -> i.getAssignment().getString("code")).collect(Collectors.toList());
        if (codes.isEmpty()) {
            return;
        }
        individualIamAuth(task, authParam, testTenants);
    }

    /**
     * Keeps one record per application and env, created on first use with the source application
     * code. The list for the given type is rebuilt from scratch as code × tenant pairs, using test
     * tenants for PUBLISH and prod tenants otherwise. An unrecognized type leaves every list
     * untouched but still saves the edit info.
     */
    protected void createIamAuthInfoRecord(DeployTask task, String type, EnvOperateEnum operateEnum) {
        IamAuthInfoRecord iamAuthInfoRecord = iamAuthInfoRecordDao.selectByApplicationAndEnv(task.getApplication(), task.getEnv());
        AuthParam authParam = task.decompressGetPublishParam(new TypeReference<AuthParam>() {
        });
        List<IamAssignmentAuthorizeParam> iamAssignmentAuthorizeParams = authParam.getIamAssignmentAuthorizeParams();
        List<String> codes = iamAssignmentAuthorizeParams.stream().map(i -> i.getAssignment().getString("code")).collect(Collectors.toList());
        // Returning here also skips creating the record, so a record exists only after a payload
        // with at least one assignment has been seen.
        if (codes.isEmpty()) {
            return;
        }
        if (iamAuthInfoRecord == null) {
            ApplicationInfoDto applicationInfoDto = task.getApplicationInfoDto();
            iamAuthInfoRecord = IamAuthInfoRecord.create(task.getApplication(), applicationInfoDto.getSourceApplicationCode(), task.getEnv());
            iamAuthInfoRecordDao.insert(iamAuthInfoRecord);
        }
        List<TenantUser> tenants = operateEnum == EnvOperateEnum.PUBLISH ? getTestTenants(task) : getProdTenants(task);
        if ("dataEntry".equals(type)) {
            recodeAuthInfo(tenants, codes, iamAuthInfoRecord.getDataEntry());
        } else if ("tbbReport".equals(type)) {
            recodeAuthInfo(tenants, codes, iamAuthInfoRecord.getTbbReport());
        }else if ("abiReport".equals(type)) {
            recodeAuthInfo(tenants, codes, iamAuthInfoRecord.getAbiReport());
        }else if ("otherReport".equals(type)) {
            recodeAuthInfo(tenants, codes, iamAuthInfoRecord.getOtherReport());
        }else if ("startProject".equals(type)) {
            recodeAuthInfo(tenants, codes, iamAuthInfoRecord.getStartProject());
        }
        UserHelpUtils.fillEditInfo(iamAuthInfoRecord);
        iamAuthInfoRecordDao.save(iamAuthInfoRecord);
    }

    /**
     * Keys actions by their "id", so with duplicate ids the later action replaces the earlier one.
     * A null or empty action list yields an empty map, which makes every statement look new to the
     * builders above. The moduleId filter uses exact string equality.
     */
    protected Map<String, JSONObject> getAppIamActionModelInfo(String env, String appCode, String moduleId) {
        Map<String, JSONObject> actionModelInfo = new HashMap<>();
        List<JSONObject> actionList = deployServiceApiHelper.getIamPublicActions(env, appCode);
        if (CollUtil.isNotEmpty(actionList)) {
            if (moduleId == null) {
                actionList.forEach(action -> actionModelInfo.put(action.getString("id"), action));
            } else {
                actionList.forEach(action -> {
                    if (moduleId.equals(action.getString("moduleId"))) {
                        actionModelInfo.put(action.getString("id"), action);
                    }
                });
            }
        }
        return actionModelInfo;
    }

    /**
     * Converts non-UC statements into the IAM action shape: the statement code becomes "id", the
     * module id is this node's, and regardlessAuth is false.
     */
    List<JSONObject> filterNeedAuthSysStatements(List<JSONObject> needAuthorizeStatements) {
        return needAuthorizeStatements.stream().filter(data -> !deployServiceV4.isUcOrNot(data)).map(data -> {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", data.getString("code"));
            jsonObject.put("name", data.getString("name"));
            jsonObject.put("lang", data.getJSONObject("lang"));
            jsonObject.put("moduleId", getIamModuleId());
            jsonObject.put("regardlessAuth", false);
            return jsonObject;
        }).collect(Collectors.toList());
    }

    /**
     * needAuthStatementList is expected in the converted action shape, since it is matched on "id"
     * against each statement's "code". For example, need-auth ids {A} and statements A and B yield
     * only B, marked regardlessAuth=true.
     */
    List<JSONObject> filterNoNeedAuthStatements(List<JSONObject> abiStatementList, List<JSONObject> needAuthStatementList) {
        Set<String> needAuthCode = needAuthStatementList.stream().map(j -> j.getString("id")).collect(Collectors.toSet());
        return abiStatementList.stream().filter(data -> !needAuthCode.contains(data.getString("code"))).map(data -> {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", data.getString("code"));
            jsonObject.put("name", data.getString("name"));
            jsonObject.put("lang", data.getJSONObject("lang"));
            jsonObject.put("moduleId", getIamModuleId());
            jsonObject.put("regardlessAuth", true);
            return jsonObject;
        }).collect(Collectors.toList());
    }

    /**
     * Same conversion as filterNeedAuthSysStatements, but copies the statement's "condition" into
     * "iamCondition" and sets no regardlessAuth.
     */
    List<JSONObject> filterNeedAuthSysDataAsk(List<JSONObject> needAuthorizeStatements) {
        return needAuthorizeStatements.stream().filter(data -> !deployServiceV4.isUcOrNot(data)).map(data -> {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", data.getString("code"));
            jsonObject.put("name", data.getString("name"));
            jsonObject.put("lang", data.getJSONObject("lang"));
            jsonObject.put("moduleId", getIamModuleId());
            jsonObject.put("iamCondition", data.get("condition"));
            return jsonObject;
        }).collect(Collectors.toList());
    }

    /**
     * iamCondition is looked up in the raw map by statement code; codes missing from the map get
     * null.
     */
    List<JSONObject> filterNeedAuthSysDataEntry(List<JSONObject> needAuthorizeStatements, Map map) {
        return needAuthorizeStatements.stream().filter(data -> !deployServiceV4.isUcOrNot(data)).map(data -> {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", data.getString("code"));
            jsonObject.put("name", data.getString("name"));
            jsonObject.put("lang", data.getJSONObject("lang"));
            jsonObject.put("moduleId", getIamModuleId());
            jsonObject.put("regardlessAuth", false);
            jsonObject.put("iamCondition", map.get(data.getString("code")));
            return jsonObject;
        }).collect(Collectors.toList());
    }

    /**
     * Returns elapsed milliseconds from the given start time to now; a start time in the future
     * gives a negative value.
     */
    protected Long calculateExecuteMills(Date time) {
        Date now = new Date();
        long mills = now.getTime() - time.getTime();
        return mills;
    }

    /**
     * The detail's time field holds the start time until this call. Elapsed time must be computed
     * before setTime overwrites it with the end time. The closed row is then passed to
     * insertDeployDetail, the same call that stored the start row.
     */
    protected void finishUpdateDetail(DeployDetailV2 deployDetailV2) {
        long mills = calculateExecuteMills(deployDetailV2.getTime());
        deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
        insertDeployDetail(deployDetailV2);
    }

    /**
     * Records an assistant-publish step using the caller-supplied label texts, then calls the
     * publish endpoint with the app's display name. A failure marks the row "fail" and is rethrown
     * after the finally block closes the row.
     */
    protected void assistantPublish(String application, String env, DeployTask task, String cn, String tw, String us, String userId, String version) {
        String name = task.getApplicationInfoDto().getName();
        String v5ContentLang = String.format("{\"content\":{\"en_US\":\"%s :Nana Assistant Launch\",\"zh_CN\":\"%s :娜娜助理发布\",\"zh_TW\":\"%s :娜娜助理發佈\"}}", us, cn, tw);
        Map<String, MultiLanguageDTO> v5Lang = JSONObject.parseObject(v5ContentLang, new TypeReference<Map<String, MultiLanguageDTO>>() {});
        DeployDetailV2 deployDetailV5 = createStartDeployDetail(task.getType(), task.getDeployNo(), task.getApplication(), getDeployType().getContent() + "-娜娜助理发布", v5Lang);
        try {
            backendApiHelper.assistantPublish(application, env, name, userId, version);
            deployDetailV5.setResult("success");
        }catch (Exception e){
            String message = "娜娜助理发布接口异常，失败原因:%s";
            String errorMsg = e.toString();
            errorMsg = getErrorMessage(message, task, "assistantPublish", LogUtils.AADC_500_0007, "", errorMsg);
            deployDetailV5.setResult("fail")
                    .setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(errorMsg);
            throw e;
        }finally {
            finishUpdateDetail(deployDetailV5);
        }
    }

    /**
     * Failures in the back-URI push are recorded as "warn" and swallowed. The finally block still
     * closes the row before the method returns.
     */
    protected void syncBackUri(String appType, String env, DeployTask task, String cn, String tw, String us) {
        String lang = String.format("{\"content\":{\"en_US\":\"%s :Sync BackUri To Iam\",\"zh_CN\":\"%s :权限回调地址推送\",\"zh_TW\":\"%s :權限回調地址推送\"}}", us, cn, tw);
        Map<String, MultiLanguageDTO> langMap = JSONObject.parseObject(lang, new TypeReference<Map<String, MultiLanguageDTO>>() {});
        DeployDetailV2 deployDetailV5 = createStartDeployDetail(task.getType(), task.getDeployNo(), task.getApplication(), getDeployType().getContent() + "-权限回调地址推送", langMap);
        try {
            backendApiHelper.syncBackUri(task.getApplication(), appType, env);
            deployDetailV5.setResult("success");
        }catch (Exception e){
            String message = "调IAM接口异常，失败原因:%s";
            String errorMsg = e.toString();
            errorMsg = getErrorMessage(message, task, "syncBackUri", LogUtils.AADC_500_0007, "", errorMsg);
            deployDetailV5.setResult("warn")
                    .setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(errorMsg);
            return;
        }finally {
            finishUpdateDetail(deployDetailV5);
        }
    }

    /**
     * A failed data-push call marks the row "fail" but does not propagate, so the calling task
     * continues and can still end in success.
     */
    protected void syncPushData(DeployTask task, List<TenantUser> tenantUsers, String tenantId, String version, String env, String cn, String tw, String us) {
        String kmContentLang = String.format("{\"content\":{\"en_US\":\"%s :Sync Metric Scene Screen Dataset Info\",\"zh_CN\":\"%s :通知KM推送数据\",\"zh_TW\":\"%s :通知km推送數據\"}}", us, cn, tw);
        Map<String, MultiLanguageDTO> kmLang = JSONObject.parseObject(kmContentLang, new TypeReference<Map<String, MultiLanguageDTO>>() {});
        DeployDetailV2 deployDetailV4 = createStartDeployDetail(task.getType(), task.getDeployNo(), task.getApplication(), getDeployType().getContent() + "-通知KM推送数据", kmLang);
        try {
            backendApiHelper.syncPushData(task.getApplication(), env, tenantUsers, tenantId, version);
            deployDetailV4.setResult("success");
        }catch (Exception e){
            String message = "调KM接口异常，失败原因:%s";
            String errorMsg = e.toString();
            errorMsg = getErrorMessage(message, task, "syncPushData", LogUtils.AADC_500_0007, "", errorMsg);
            deployDetailV4.setResult("fail")
                    .setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(errorMsg);
            return;
        }finally {
            finishUpdateDetail(deployDetailV4);
        }
    }

    /**
     * Deprecated overload that takes its language map from the deploy type instead of the caller,
     * and uses null when no deploy type is defined.
     */
    @Deprecated
    protected DeployDetailV2 createStartDeployDetail(String taskType, String deployNo, String application, String content) {
        DeployTaskTypeEnum deployType = getDeployType();
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(deployNo)
                .setTime(new java.util.Date())
                .setContent(content)
                .setResult("start")
                .setTaskType(taskType)
                .setLang(deployType != null ? getDeployType().getLang() : null)
                .setApplication(application);
        insertDeployDetail(deployDetailV2);
        return deployDetailV2;
    }

    /**
     * Stores the row right away with result "start" and the current time, which finishUpdateDetail
     * later turns into the step's duration.
     */
    protected DeployDetailV2 createStartDeployDetail(String taskType, String deployNo, String application, String content, Map<String, MultiLanguageDTO> lang) {
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(deployNo)
                .setTime(new java.util.Date())
                .setContent(content)
                .setResult("start")
                .setTaskType(taskType)
                .setLang(lang)
                .setApplication(application);
        insertDeployDetail(deployDetailV2);
        return deployDetailV2;
    }

    /**
     * Throws NullPointerException if no pipeline node matches envServiceId; otherwise returns that
     * node's env for the PUBLISH operation.
     */
    protected Env getPublishEnv(String application, String envServiceId) {
        TenantPipeLine tenantPipeLine = releasePipeLineService.queryTenantPipelineByApplication(application);
        Node node = TenantPipelineHelper.findNodeByServiceId(tenantPipeLine, envServiceId);
        Env env = node.getEnvByOperate(EnvOperateEnum.PUBLISH.getOperate());
        return env;
    }

    /**
     * Keeps the task's tenant users whose tenant appears among the app's tenant infos for this
     * env, where the env must start with the info's serviceId. Only tenants whose customerTenant
     * flag is null or false are kept. For example, env "abc_test" matches serviceId "abc". Tenants
     * with no matching info are dropped, and the first matching info decides.
     */
    protected <E> List<TenantUser> getTestTenants(DeployTask task) {
        ApplicationInfoDto applicationInfoDto = task.getApplicationInfoDto();
        List<TenantInfo> useTenantInfos = applicationInfoDto.getUseTenantInfos();
        List<TenantUser> tenantUsers = task.getTenantUsers();
        String env = task.getEnv();
        List<TenantInfo> allTenantInfos = useTenantInfos.stream().filter(t -> env.startsWith(t.getServiceId())).collect(Collectors.toList());
        log.info("allTenantInfos:" + JSONObject.toJSONString(allTenantInfos));
        tenantUsers = tenantUsers.stream().filter(t -> {
            for (TenantInfo allTenantInfo : allTenantInfos) {
                if (allTenantInfo.getTenantId().equals(t.getTenantId())) {
                    return allTenantInfo.getCustomerTenant() == null || !allTenantInfo.getCustomerTenant();
                }
            }
            return false;
        }).collect(Collectors.toList());
        log.info("testTenantUsers:" + JSONObject.toJSONString(tenantUsers));
        return tenantUsers;
    }

    /**
     * Same selection as getTestTenants, but keeps only tenants whose customerTenant flag is
     * explicitly true, so a tenant whose flag is null counts as test, not prod.
     */
    protected List<TenantUser> getProdTenants(DeployTask task) {
        ApplicationInfoDto applicationInfoDto = task.getApplicationInfoDto();
        List<TenantInfo> useTenantInfos = applicationInfoDto.getUseTenantInfos();
        List<TenantUser> tenantUsers = task.getTenantUsers();
        String env = task.getEnv();
        List<TenantInfo> allTenantInfos = useTenantInfos.stream().filter(t -> env.startsWith(t.getServiceId())).collect(Collectors.toList());
        tenantUsers = tenantUsers.stream().filter(t -> {
            for (TenantInfo allTenantInfo : allTenantInfos) {
                if (allTenantInfo.getTenantId().equals(t.getTenantId())) {
                    return allTenantInfo.getCustomerTenant() != null && allTenantInfo.getCustomerTenant();
                }
            }
            return false;
        }).collect(Collectors.toList());
        return tenantUsers;
    }

    /**
     * Clears the list in place and refills it with one entry per code and tenant, grouped by code.
     * For example, 2 codes and 3 tenants give 6 entries. The list must be mutable and owned by the
     * record being saved.
     */
    protected static void recodeAuthInfo(List<TenantUser> tenants, List<String> codes, List<IamAuthInfoRecord.AuthInfo> authInfoList) {
        authInfoList.clear();
        for (String code : codes) {
            for (TenantUser tenantUser : tenants) {
                IamAuthInfoRecord.AuthInfo authInfo = new IamAuthInfoRecord.AuthInfo();
                authInfo.setCode(code);
                authInfo.setTenantId(tenantUser.getTenantId());
                authInfoList.add(authInfo);
            }
        }
    }

    protected void insertDeployDetail(DeployDetailV2 deployDetailV2) {
        deployDetailV2Dao.insert(deployDetailV2);
    }

    /**
     * Builds the cross product of tenants and templates without setting isCustom. For example, 2
     * tenants and 3 templates give 6 records, and either input empty gives an empty list.
     */
    protected List<AdTemplatePublishInfoDto> generatePublishRecord(List<String> tenantIds, List<JSONObject> adTemplateList) {
        List<AdTemplatePublishInfoDto> res = new ArrayList<>();
        if (CollectionUtils.isEmpty(tenantIds) || CollectionUtils.isEmpty(adTemplateList)) {
            return res;
        }
        for (String tenantId : tenantIds) {
            for (JSONObject jsonObject : adTemplateList) {
                AdTemplatePublishInfoDto adTemplatePublishInfoDto = new AdTemplatePublishInfoDto();
                adTemplatePublishInfoDto.setId(jsonObject.getString("id"));
                adTemplatePublishInfoDto.setTenantId(tenantId);
                res.add(adTemplatePublishInfoDto);
            }
        }
        return res;
    }

    /**
     * Groups stop requests by template id, in separate maps for standard (isCustom 0) and
     * individual templates, merging tenant ids into one set per id. For example, (t1,R1,0),
     * (t2,R1,0) and (t1,R1,1) produce one standard call for R1 with {t1,t2} and one individual
     * call with {t1}. A null isCustom throws NullPointerException.
     */
    protected void stopAdTemplate(List<AdTemplatePublishInfoDto> stopInfo, String env){
        HashMap<String, AdTemplatePublishParam> standard = new HashMap<>();
        HashMap<String, AdTemplatePublishParam> individual = new HashMap<>();
        //遍历每个租户、每个报表id，按标准\个性化报表，分别整合调用停用接口入参：key:报表id，value:报表id、租户id集合等
        for (AdTemplatePublishInfoDto adTemplatePublishInfoDto : stopInfo) {
            String tenantId = adTemplatePublishInfoDto.getTenantId();
            String id = adTemplatePublishInfoDto.getId();
            AdTemplatePublishParam adTemplatePublishParam = new AdTemplatePublishParam();
            adTemplatePublishParam.setCurrentUser(AthenaUserLocal.getUser());
            adTemplatePublishParam.setEnv(env);
            adTemplatePublishParam.setIsCustom(adTemplatePublishInfoDto.getIsCustom());
            JSONObject adTemplate = new JSONObject();
            adTemplate.put("id", id);
            adTemplatePublishParam.setAdTemplate(adTemplate);
            if (adTemplatePublishInfoDto.getIsCustom().equals(0)){
                if (!standard.containsKey(id)) {
                    adTemplatePublishParam.setTenantIds(new HashSet<>());
                    standard.put(id, adTemplatePublishParam);
                } else {
                    // For an id already seen, the freshly built param is discarded, so the first
                    // record per id supplies env, user and isCustom.
                    adTemplatePublishParam = standard.get(id);
                }
                adTemplatePublishParam.getTenantIds().add(tenantId);
            }else {
                if (!individual.containsKey(id)) {
                    adTemplatePublishParam.setTenantIds(new HashSet<>());
                    individual.put(id, adTemplatePublishParam);
                } else {
                    adTemplatePublishParam = individual.get(id);
                }
                adTemplatePublishParam.getTenantIds().add(tenantId);
            }
        }
        standard.values()
                .forEach(a -> backendApiHelper.disableTemplateAllVersion(a));
        individual.values()
                .forEach(a -> backendApiHelper.disableTemplateAllVersion(a));
    }

    /**
     * Holds the payload that the builder methods assemble and that the task methods restore with
     * decompressGetPublishParam. The list fields start empty so builders can add to them directly
     * without null checks.
     */
    public static class AuthParam{
        /**
         * Unboxed by individualIamAuth, so every stored payload needs it set; all four builder
         * methods set it explicitly.
         */
        private Boolean commonApp;
        private String application;
        private List<TenantUser> tenantUsers = new ArrayList<>();
        private String env;
        private AthenaUser user;
        private List<IamAssignmentAuthorizeParam> iamAssignmentAuthorizeParams = new ArrayList<>();
        private List<IamAddPolicyParam> iamAddPolicyParam = new ArrayList<>();
        private List<JSONObject> needAuthorizeSys = new ArrayList<>();
        private GmcUpdateParam gmcUpdateParam;

        public List<JSONObject> getNeedAuthorizeSys() {
            return needAuthorizeSys;
        }

        public void setNeedAuthorizeSys(List<JSONObject> needAuthorizeSys) {
            this.needAuthorizeSys = needAuthorizeSys;
        }

        public GmcUpdateParam getGmcUpdateParam() {
            return gmcUpdateParam;
        }

        public void setGmcUpdateParam(GmcUpdateParam gmcUpdateParam) {
            this.gmcUpdateParam = gmcUpdateParam;
        }

        public AthenaUser getUser() {
            return user;
        }

        public void setUser(AthenaUser user) {
            this.user = user;
        }

        public List<IamAddPolicyParam> getIamAddPolicyParam() {
            return iamAddPolicyParam;
        }

        public void setIamAddPolicyParam(List<IamAddPolicyParam> iamAddPolicyParam) {
            this.iamAddPolicyParam = iamAddPolicyParam;
        }

        public List<IamAssignmentAuthorizeParam> getIamAssignmentAuthorizeParams() {
            return iamAssignmentAuthorizeParams;
        }

        public void setIamAssignmentAuthorizeParams(List<IamAssignmentAuthorizeParam> iamAssignmentAuthorizeParams) {
            this.iamAssignmentAuthorizeParams = iamAssignmentAuthorizeParams;
        }

        public Boolean getCommonApp() {
            return commonApp;
        }

        public void setCommonApp(Boolean commonApp) {
            this.commonApp = commonApp;
        }

        public String getApplication() {
            return application;
        }

        public void setApplication(String application) {
            this.application = application;
        }

        public List<TenantUser> getTenantUsers() {
            return tenantUsers;
        }

        public void setTenantUsers(List<TenantUser> tenantUsers) {
            this.tenantUsers = tenantUsers;
        }

        public String getEnv() {
            return env;
        }

        public void setEnv(String env) {
            this.env = env;
        }
    }
}
