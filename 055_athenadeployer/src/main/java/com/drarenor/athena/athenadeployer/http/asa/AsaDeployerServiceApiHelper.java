/*
 * Sends ASA agent deployments and version switches to a deployer service whose base URL is looked
 * up per environment, then follows their progress over server-sent events. When the target region
 * differs from the current one, deploy first runs a cross-area small-model deployment and stops if
 * that step fails. The inner handler turns each progress message into a DeployDetailV2 record. On
 * a fail or finish message it also sets the deployLog result and may close the shared
 * compiled-data file; on finish it updates the assistant project's beta or commercial model map.
 * updateDeployLogResult and insertDeployDetail are shared by the cross-area path and the handler.
 */
package com.drarenor.athena.athenadeployer.http.asa;

import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.constant.PreLoadData;
import com.drarenor.athena.athenadeployer.dao.mongo.DeployDetailV2Dao;
import com.drarenor.athena.athenadeployer.domain.AssistantProjectModelPO;
import com.drarenor.athena.athenadeployer.domain.AssistantProjectPO;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.DeployLog;
import com.drarenor.athena.athenadeployer.domain.TenantUser;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployDetailV2;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployTask;
import com.drarenor.athena.athenadeployer.http.DesignerApiHelper;
import com.drarenor.athena.athenadeployer.http.sse.SSEClient;
import com.drarenor.athena.athenadeployer.http.sse.SSEListener;
import com.drarenor.athena.athenadeployer.http.sse.SSEMsgHandler;
import com.drarenor.athena.athenadeployer.service.DmcService;
import com.drarenor.athena.athenadeployer.utils.CurThreadInfoUtils;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Slf4j
@Component
public class AsaDeployerServiceApiHelper {

    /**
     * Model type code looked for in the modelInfo "modelTypes" list; List.contains compares with
     * Integer equals, so the stored values must be Integers.
     */
    private static final Integer MODEL_TYPE_NLU = 2;

    private static final Integer MODEL_TYPE_ES = 3;

    /**
     * Used for the deployLog upserts; it names the same bean as deployerMongoTemplate, which the
     * handler uses to read DeployLog.
     */
    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate mongoTemplate;

    @Autowired
    private DeployDetailV2Dao deployDetailV2Dao;

    @Autowired
    private PreLoadData preLoadData;

    @Autowired
    private DmcService dmcService;

    @Resource
    private DesignerApiHelper designerApiHelper;

    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate deployerMongoTemplate;

    /**
     * Looks up the base URL under the key env + "-asa_deploy_service", e.g. "test" gives key
     * "test-asa_deploy_service", using the full env string including any suffix.
     */
    private String initEnv(String env) {
        Map<String, String> envUrl = preLoadData.getEnvUrl();
        return envUrl.get(env + "-asa_deploy_service");
    }

    /**
     * Builds a JSON body from the arguments plus the current user and opens an SSE request;
     * everything after the request is sent is done by AsaSSEMsgHandler as progress messages
     * arrive.
     */
    public void deploy(String application, JSONObject compiledData, List<TenantUser> tenantUsers, JSONArray tenantIdList, String env, String deployNo, String currentEnv, JSONObject modelInfo) {
        // Region is the text before the first '-', e.g. "prod-east" gives "prod"; an env with no
        // dash is used whole.
        String destEnv = env.split("-")[0];
        String asaDeployerServiceDomain = initEnv(env);
        //跨区部署
        if (!currentEnv.equalsIgnoreCase(destEnv)) {
            boolean crossDeploySuccess = crossDeploy(application, env, deployNo, modelInfo, destEnv);
            // crossDeployNlu has already saved a fail detail and marked deployLog fail, so
            // returning here just skips the main deploy.
            if (!crossDeploySuccess) {
                return;
            }
        }
        //部署asa智能体
        String deployApiUrl = asaDeployerServiceDomain + (asaDeployerServiceDomain.contains("km-deployer-service") ? "/km-deployer-service/asaDeploy" : "/asa-deployer-service/deploy");

        Map<String, Object> param = new HashMap<>();
        param.put("application", application);
        param.put("compiledData", compiledData);
        param.put("tenantUsers", tenantUsers);
        param.put("tenantIdList", tenantIdList);
        param.put("currentUser", AthenaUserLocal.getUser());
        param.put("deployNo", deployNo);
        param.put("currentEnv", currentEnv);
        // The service gets only the region, while the handler keeps the full env, which is the key
        // later written into the beta and commercial model maps.
        param.put("env", destEnv);
        param.put("modelInfo", modelInfo);

        try {
            AsaSSEMsgHandler msgHandler = new AsaSSEMsgHandler();
            msgHandler.setApplication(application);
            msgHandler.setDeployNo(deployNo);
            msgHandler.setCompiledData(compiledData);
            msgHandler.setIamToken(AthenaUserLocal.getUser().getToken());
            msgHandler.setEnv(env);
            // Only deploy turns this on; switchVersion leaves it false, so the handler's
            // closeShareFile does nothing there.
            msgHandler.setCloseShareFile(true);
            msgHandler.setDmcService(dmcService);

            SSEListener sseListener = new SSEListener(msgHandler);
            SSEClient.executeAsaSSE(deployApiUrl, AthenaUserLocal.getUser().getToken(), sseListener, JSON.toJSONString(param), AthenaUserLocal.getUser().getTenantId());
        } catch (Exception e) {
            // Checked exceptions from the SSE call are rethrown unchecked, so callers see any
            // connection failure as a RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * 跨区部署
     * @param application
     * @param env
     * @param deployNo
     * @param modelInfo
     * @param destEnv
     */
    private boolean crossDeploy(String application, String env, String deployNo, JSONObject modelInfo, String destEnv) {
        // Without model info there is nothing to move across regions, so the main deploy goes
        // ahead.
        if (modelInfo == null || modelInfo.isEmpty()) {
            return true;
        }
        @SuppressWarnings("unchecked")
        List<Integer> modelTypes = modelInfo.getObject("modelTypes", List.class);
        // Starting mode; crossDeployNlu raises it to "test&prod" when the model is already the
        // assistant's production model.
        String deployMode = "test";
        //小模型跨区部署
        if (modelTypes.contains(MODEL_TYPE_NLU)) {
            // Stops on the first failed step; a successful NLU step falls through to true.
            boolean nluDeploySucc = crossDeployNlu(application, env, deployNo, modelInfo, destEnv, deployMode);
            if(!nluDeploySucc){
                return nluDeploySucc;
            }
        }
        return true;
    }

    /**
     * 小模型跨区部署
     *
     * @param application
     * @param env
     * @param deployNo
     * @param modelInfo
     * @param destEnv
     * @param deployMode
     */
    private boolean crossDeployNlu(String application, String env, String deployNo, JSONObject modelInfo, String destEnv, String deployMode) {
        // Built before the remote call so the finally block can save it whether the call succeeds
        // or fails.
        DeployDetailV2 deployDetailV2 = new DeployDetailV2()
                .setDeployNo(deployNo)
                .setTime(new Date())
                .setApplication(application)
                .setContent("小模型跨区部署");

        String modelCode = modelInfo.getString("modelCode");
        // Asks the target environment for version "2.0" of the assistant; if its
        // aiProject.modelCode equals the model being deployed, e.g. both "m1", the mode becomes
        // "test&prod".
        JSONObject assistant = queryAssistant(application, "2.0", env);
        if (assistant != null) {
            JSONObject assistantAiProject = assistant.getJSONObject("aiProject");
            if (assistantAiProject != null) {
                String prodModelCode = assistantAiProject.getString("modelCode");
                if (modelCode.equals(prodModelCode)) {
                    deployMode = "test&prod";
                }
            }
        }
        String log_status = "success";
        JSONObject crossAreaDeployInfo = new JSONObject();
        crossAreaDeployInfo.put("projectCode", application);
        crossAreaDeployInfo.put("modelCode", modelCode);
        crossAreaDeployInfo.put("deployArea", destEnv);
        crossAreaDeployInfo.put("deployMode", deployMode);
        try {
            // Any exception from the designer call is treated as failure of the whole cross-area
            // step.
            designerApiHelper.nluCrossAreaDeploy(crossAreaDeployInfo, AthenaUserLocal.getUser().getToken());
            // 将消息保存到DeployDetailV2
            deployDetailV2.setResult(log_status);
        } catch (Exception e) {
            log.error("cross area deploy failed", e);
            log_status = "fail";
            deployDetailV2.setResult(log_status)
                    .setErrorStack(e.getStackTrace())
                    .setErrorMessage(e.getMessage());
            // 更新DeployLog的结果状态
            this.updateDeployLogResult(application, deployNo, log_status);
            return false;
        } finally {
            // 将消息保存到DeployDetailV2
            this.insertDeployDetail(deployDetailV2);
        }
        return true;
    }

    /**
     * 更新DeployLog的结果状态
     *
     * @param application
     * @param deployNo
     * @param result
     */
    private void updateDeployLogResult(String application, String deployNo, String result) {
        Update update = new Update();
        update.set("result", result);
        // Upsert matches on application plus deployNo; with no match it creates a deployLog
        // document holding just those fields and result, otherwise it sets result on the first
        // match.
        mongoTemplate.upsert(new Query(Criteria.where("application").is(application).and("deployNo").is(deployNo)), update, "deployLog");
    }

    // 保存部署详情
    private void insertDeployDetail(DeployDetailV2 deployDetailV2) {
        // Tags the detail with the current thread's deploy task type when one exists; otherwise
        // taskType is left unset.
        DeployTask deployTaskInfo = CurThreadInfoUtils.getDeployTaskInfo();
        if (deployTaskInfo != null) {
            deployDetailV2.setTaskType(deployTaskInfo.getType());
        }
        deployDetailV2Dao.insert(deployDetailV2);
    }

    /**
     * Same flow as deploy but hits the switchVersion path and sends the neo4j node key JSON; no
     * compiledData is set, and closeShareFile stays false.
     */
    public void switchVersion(String application, List<TenantUser> tenantUsers, JSONArray tenantIdList, String env, String deployNo, JSONObject neo4jNodeKeyJson) {
        String asaDeployerServiceDomain = initEnv(env);
        //切换asa智能体版本
        String deployApiUrl = asaDeployerServiceDomain + (asaDeployerServiceDomain.contains("km-deployer-service") ? "/km-deployer-service/asaDeploy/switchVersion" : "/asa-deployer-service/deploy/switchVersion");

        Map<String, Object> param = new HashMap<>();
        param.put("tenantIdList", tenantIdList);
        param.put("tenantUsers", tenantUsers);
        param.put("application", application);
        param.put("currentUser", AthenaUserLocal.getUser());
        param.put("deployNo", deployNo);
        param.put("neo4jNodeKeyJson", neo4jNodeKeyJson);
        // Sends only the region part of env, as deploy does.
        param.put("env",env.split("-")[0]);

        try {
            AsaSSEMsgHandler msgHandler = new AsaSSEMsgHandler();
            msgHandler.setApplication(application);
            msgHandler.setDeployNo(deployNo);
            msgHandler.setIamToken(AthenaUserLocal.getUser().getToken());
            msgHandler.setEnv(env);

            SSEListener sseListener = new SSEListener(msgHandler);
            SSEClient.executeAsaSSE(deployApiUrl, AthenaUserLocal.getUser().getToken(), sseListener, JSON.toJSONString(param),AthenaUserLocal.getUser().getTenantId());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Synchronous JSON POST; the parsed response is returned as is, and crossDeployNlu reads
     * aiProject from its top level.
     */
    public JSONObject queryAssistant(String application, String version, String env) {
        String asaDeployerServiceDomain = initEnv(env);
        String queryAssistantApiUrl = asaDeployerServiceDomain + (asaDeployerServiceDomain.contains("km-deployer-service") ? "/km-deployer-service/assistant/queryAssistant" : "/asa-deployer-service/assistant/queryAssistant");
        Map<String, Object> param = new HashMap<>();
        param.put("assistantCode", application);
        param.put("version", version);
        String response = HttpUtil.createPost(queryAssistantApiUrl)
                .body(JSON.toJSONString(param))
                .header("Content-Type", "application/json")
                .execute()
                .body();
        JSONObject responseObj = JSON.parseObject(response);
        return responseObj;
    }


    /**
     * Non-static inner class so it can reach the outer insertDeployDetail, updateDeployLogResult,
     * designerApiHelper and deployerMongoTemplate; the Lombok setters are what deploy and
     * switchVersion use to configure it.
     */
    @Data
    class AsaSSEMsgHandler implements SSEMsgHandler {

        private DmcService dmcService;

        private String application;

        private String deployNo;

        private JSONObject compiledData;

        private boolean closeShareFile;
        private String iamToken;
        private String env;

        @Override
        public void handleMsg(String data) {
            // Only messages prefixed "process:" are handled; any other SSE data is ignored.
            if (data != null && data.startsWith("process:")) {
                log.info(data);
                boolean isFail = false;//是否失败
                boolean isFinish = false;//是否最后
                // Offset 8 is the length of "process:", leaving just the JSON payload.
                String detailData = data.substring(8, data.length());
                JSONObject processInfo = JSONObject.parseObject(detailData);
                // 将消息保存到DeployDetailV2
                DeployDetailV2 deployDetailV2 = new DeployDetailV2()
                        .setDeployNo(processInfo.getString("deployNo"))
                        .setTime(processInfo.getDate("time"))
                        .setApplication(processInfo.getString("application"));
                Long executeTimeMills = processInfo.getLong("executeTimeMills");
                if(executeTimeMills!=null){
                    deployDetailV2.setExecuteTimeMills(executeTimeMills);
                }
                // Known results are start, success, fail, warn and finish; any other value still
                // saves a detail with only deployNo, time, application and optional execute time.
                String result = processInfo.getString("result");
                //中间执行过程,包含：开始执行、执行成功
                if ("start".equals(result) || "success".equals(result)) {
                    deployDetailV2.setResult(result)
                            .setContent(processInfo.getString("content"));
                    JSONArray contentDetail = processInfo.getJSONArray("contentDetail");
                    if (contentDetail != null) {
                        List<String> contentDetails = new ArrayList<>();
                        for (int i = 0; i < contentDetail.size(); i++) {
                            contentDetails.add(contentDetail.getString(i));
                        }
                        deployDetailV2.setContentDetail(contentDetails);
                    }
                } else if ("fail".equals(result)) {
                    isFail = true;
                    deployDetailV2.setResult(result)
                            .setErrorStack(processInfo.get("errorStack"))
                            .setCause(processInfo.getString("cause"))
                            .setErrorMessage(processInfo.getString("errorMessage"));
                } else if ("warn".equals(result)) {
                    deployDetailV2.setResult(result)
                            .setFailMessage(processInfo.getString("failMessage"))
                            .setCause(processInfo.getString("cause"))
                            .setErrorMessage(processInfo.getString("errorMessage"));
                } else if ("finish".equals(result)) {
                    isFinish = true;
                    deployDetailV2.setResult(result).setContent(processInfo.getString("content"));
                    JSONArray contentDetail = processInfo.getJSONArray("contentDetail");
                    if (contentDetail != null) {
                        List<String> contentDetails = new ArrayList<>();
                        for (int i = 0; i < contentDetail.size(); i++) {
                            contentDetails.add(contentDetail.getString(i));
                        }
                        deployDetailV2.setContentDetail(contentDetails);
                    }
                }
                //保存详细信息
                insertDeployDetail(deployDetailV2);

                // A fail message ends the deploy: the log is marked fail and the shared file is
                // released.
                if (isFail) {
                    //更新部署日志的结果
                    updateDeployLogResult(application, deployNo, "fail");
                    //关闭公共文件
                    closeShareFile();
                }

                // On finish, the log is marked success, then the assistant project's model maps
                // are updated for env.
                if (isFinish) {
                    //更新部署日志的结果
                    updateDeployLogResult(application, deployNo, "success");
                    //动作助手部署成功后设置commercialModel/betaModel
                    AssistantProjectPO assistantProjectPO = designerApiHelper.getProjectByAssistantCode(application, iamToken);
                    if (assistantProjectPO != null) {
                        String projectCode = assistantProjectPO.getProjectCode();
                        AssistantProjectModelPO assistantProjectModelPO = designerApiHelper.getModel(projectCode, iamToken);
                        if (Objects.nonNull(assistantProjectModelPO)) {
                            Criteria criteria = Criteria.where("deployNo").is(deployNo);
                            Query query = new Query(criteria);
                            // Looks up the deploy log by deployNo alone to learn whether this run
                            // was a publish or a switch.
                            DeployLog deployLog = deployerMongoTemplate.findOne(query, DeployLog.class, "deployLog");
                            if ("publish".equals(deployLog.getType())) {
                                String modelCode = assistantProjectModelPO.getModelCode();
                                // A publish records the project's current model code as the beta
                                // model for env, reusing the existing map when it is non-empty.
                                Map<String, String> betaModel = CollectionUtils.isEmpty(assistantProjectPO.getBetaModel()) ? new HashMap<>() : assistantProjectPO.getBetaModel();
                                betaModel.put(env, modelCode);
                                assistantProjectPO.setBetaModel(betaModel);
                                designerApiHelper.updateProject(assistantProjectPO,iamToken);
                            } else if ("switch".equals(deployLog.getType())) {
                                Map<String, String> betaModel = assistantProjectPO.getBetaModel();
                                Map<String, String> commercialModel = Objects.nonNull(assistantProjectPO.getCommercialModel()) ? assistantProjectPO.getCommercialModel() : new HashMap<>();
                                // A switch promotes the beta model for env to commercial;
                                // MapUtils.getString gives null when betaModel is null or lacks
                                // env, so the commercial entry becomes null.
                                commercialModel.put(env, MapUtils.getString(betaModel, env));
                                assistantProjectPO.setCommercialModel(commercialModel);
                                designerApiHelper.updateProject(assistantProjectPO,iamToken);
                            }
                        }
                    }
                    //关闭公共文件
                    closeShareFile();
                }
            }
        }

        /**
         * Runs only when dmcService is set and the flag is on; any error, including a null
         * compiledData, is logged rather than thrown, so message handling carries on.
         */
        private void closeShareFile() {
            if (dmcService != null && closeShareFile) {
                try {
                    String compiledDataShareKeyId = compiledData.getString("compiledDataShareKeyId");
                    if (StrUtil.isNotEmpty(compiledDataShareKeyId)) {
                        dmcService.closeShareFile(compiledDataShareKeyId);
                    }
                } catch (Exception ex) {
                    log.error("Close share file error.", ex);
                }
            }
        }
    }
}
