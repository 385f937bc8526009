/*
 * Publishes the ABI report statements of an application during deployment. createDeployTask
 * matches each ABI statement to its activity config by code and expands it into one entry per
 * resource id. It stores the entries, the resource ids and the current user compressed on the
 * task. At execution, the environment's deploy_service record picks the path: if its current-area
 * flag is true the entries are published one by one, otherwise the resource ids are synced in one
 * call. Each path records its own deploy detail and turns a failure into a warn result instead of
 * throwing.
 */
package com.drarenor.athena.athenadeployer.service.deployTask;

import cn.hutool.core.collection.CollUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarenor.athena.athenadeployer.domain.ApplicationData;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.Env;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployDetailV2;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployTask;
import com.drarenor.athena.athenadeployer.domain.deploy.ParseCompileFileResult;
import com.drarenor.athena.athenadeployer.service.EnvService;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.DeployTaskTypeEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Slf4j
@Component
public class AbiReportPublishTask extends AbstractDeployTaskNode<DeployTask> {

    @Autowired
    private EnvService envService;

    @Override
    DeployTask createDeployTask(DeployParamV3 deployParam, ParseCompileFileResult parseCompileFileResult) {
        List<JSONObject> statementList = parseCompileFileResult.getStatementList();
        if (CollUtil.isNotEmpty(statementList)) {
            List<JSONObject> abiStatementList = statementList.stream()
                    .filter(t -> isAbiStatement(t.getString("pattern"), t.getString("category")))
                    .collect(Collectors.toList());
            if (abiStatementList.isEmpty()) {
                return null;
            }
            List<JSONObject> activityConfigList = parseCompileFileResult.getActivityConfigList();
            // Without activity configs no statement could be matched by code, so no task is
            // created.
            if (CollectionUtils.isEmpty(activityConfigList)) {
                return null;
            }

            DeployTask deployTask = initDeployTask(deployParam);
            ApplicationData applicationData = deployParam.getApplicationDataList().get(0);
            AbiReportPublishParam abiReportPublishParam = new AbiReportPublishParam();
            abiReportPublishParam.setEnv(deployParam.getEnv());
            abiReportPublishParam.setApplication(applicationData.getApplication());
            abiReportPublishParam.setUser(AthenaUserLocal.getUser());
            List<String> resIds = new ArrayList<>();
            // The ISV code is fetched once and copied into every entry. The resIds list is
            // attached before the loop and then filled through getResIds().
            String isvCode = backendApiHelper.getIsvCode(AthenaUserLocal.getUser().getTenantId(), deployParam.getEnv());
            abiReportPublishParam.setResIds(resIds);

            for (JSONObject item : abiStatementList) {
                String code = item.getString("code");
                // Only the first config with an equal code is used. Every config must have a
                // non-null code, because equals is called on it.
                JSONObject activityConfig = activityConfigList.stream().filter(ac -> ac.getString("code").equals(code)).findFirst().orElse(null);
                // A statement with no matching config is skipped. If every statement is skipped,
                // the task is still returned, with empty lists.
                if (activityConfig == null) {
                    continue;
                }
                Map<String, String> resIdMap = deployServiceV4.getResidByAc(activityConfig);
                log.info("resIdMap:" + JSONObject.toJSONString(resIdMap));
                // Each resource id becomes its own entry, and no deduplication is done. Two
                // statements that map to the same resid "r1" give two entries and add "r1" twice
                // to resIds.
                for (String resId : resIdMap.values()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("isvCode", isvCode);
                    jsonObject.put("resid", resId);
                    jsonObject.put("tenantId", AthenaUserLocal.getUser().getTenantId());
                    jsonObject.put("token", AthenaUserLocal.getUser().getToken());
                    jsonObject.put("code", code);
                    jsonObject.put("appCode", applicationData.getApplication());
                    abiReportPublishParam.getAbiStatementList().add(jsonObject);
                    abiReportPublishParam.getResIds().add(resId);
                    log.info("abiReportPublishParam resIds:" + JSONObject.toJSONString(abiReportPublishParam.getResIds()));
                }
            }
            deployTask.compressSetPublishParam(abiReportPublishParam);
            return deployTask;
        }
        return null;
    }

    @Override
    protected void doDeployExecute(DeployTask task) {
        // Both calls always run, but each checks the same current-area flag in opposite ways, so
        // at most one of them does any work.
        log.info("AbiReportPublishTask executing");
        // 同步租戶下 RES 的 ABI
        syncAbi(task);
        // 執行發布動作
        publish(task);
    }

    private void publish(DeployTask task) {
        AbiReportPublishParam abiReportPublishParam = task.decompressGetPublishParam(new TypeReference<AbiReportPublishParam>() {
        });
        Env envObj = envService.queryByEnvAndModule(abiReportPublishParam.getEnv(), "deploy_service");
        Boolean currentArea = envObj.getCurrentArea();
        // A null flag counts as false, so publishing happens only when the flag is explicitly
        // true.
        if (currentArea == null || !currentArea) {
            return;
        }
        // The detail record is opened before the loop. The finally block closes it whether the
        // loop completes or throws.
        DeployDetailV2 deployDetailV2 = createStartDeployDetail(task.getType(),task.getDeployNo(), task.getApplication(), getDeployType().getContent(), getDeployType().getLang());
        try {
            List<JSONObject> abiStatementList = abiReportPublishParam.getAbiStatementList();
            // The first failing entry stops the loop. Entries after it are not published, and the
            // result becomes "warn".
            for (JSONObject jsonObject : abiStatementList) {
                backendApiHelper.abiStatementPublish(jsonObject, abiReportPublishParam.getUser().getToken(), abiReportPublishParam.getEnv());
            }
            deployDetailV2.setResult("success");
        } catch (Exception e) {
            deployDetailV2.setResult("warn").setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace()))).setCause(e.toString());
        } finally {
            finishUpdateDetail(deployDetailV2);
        }
    }

    private void syncAbi(DeployTask task) {
        AbiReportPublishParam abiReportPublishParam = task.decompressGetPublishParam(new TypeReference<AbiReportPublishParam>() {
        });
        Env envObj = envService.queryByEnvAndModule(abiReportPublishParam.getEnv(), "deploy_service");
        Boolean currentArea = envObj.getCurrentArea();
        // This runs only when publish would return early. For example, with the flag null and
        // resIds ["r1","r2"], both ids are sent in one syncAbi call.
        if (currentArea == null || !currentArea) {
            List<String> resIds = abiReportPublishParam.getResIds();
            // With no resource ids, no detail record is written at all.
            if (!resIds.isEmpty()) {
                DeployDetailV2 deployDetailV2 = createStartDeployDetail(task.getType(), task.getDeployNo(), task.getApplication(), getDeployType().getContent(), getDeployType().getLang());
                try {
                    AthenaUser user = abiReportPublishParam.getUser();
                    backendApiHelper.syncAbi(abiReportPublishParam.getEnv(), resIds, abiReportPublishParam.getApplication(), user.getToken(), user.getTenantId());
                    deployDetailV2.setResult("success");
                } catch (Exception e) {
                    deployDetailV2.setResult("warn").setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace()))).setCause(e.toString());
                } finally {
                    finishUpdateDetail(deployDetailV2);
                }
            }
        }
    }

    @Override
    DeployTaskTypeEnum getDeployType() {
        return DeployTaskTypeEnum.ABI_REPORT_PUBLISH;
    }

    @Override
    public Boolean deployCustomCreateDeployDetailFlag() {
        return true;
    }

    /**
     * This is the payload compressed onto the task and decoded again with a TypeReference. The
     * public getters and setters let fastjson serialize it in both directions. The user, including
     * its token, is stored inside it.
     */
    public static class AbiReportPublishParam {
        private String application;
        private String env;
        private AthenaUser user;
        /**
         * Both lists start empty rather than null, because createDeployTask adds to them through
         * the getters without setting them first.
         */
        private List<String> resIds = new ArrayList<>();
        private List<JSONObject> abiStatementList = new ArrayList<>();

        public List<JSONObject> getAbiStatementList() {
            return abiStatementList;
        }

        public void setAbiStatementList(List<JSONObject> abiStatementList) {
            this.abiStatementList = abiStatementList;
        }

        public String getApplication() {
            return application;
        }

        public void setApplication(String application) {
            this.application = application;
        }

        public String getEnv() {
            return env;
        }

        public void setEnv(String env) {
            this.env = env;
        }

        public AthenaUser getUser() {
            return user;
        }

        public void setUser(AthenaUser user) {
            this.user = user;
        }

        public List<String> getResIds() {
            return resIds;
        }

        public void setResIds(List<String> resIds) {
            this.resIds = resIds;
        }
    }
}
