/*
 * Publishes TBB report statements to the report backend during deploy and republishes them with
 * operate "switch" during switch. Deploy creation cuts each TBB statement down to resCode, code
 * and tenantId. These are packed into a TbbReportPublishParam together with env, application, the
 * current user, tenant users and branch. Execution records the statements under "tbb", publishes
 * non-UC reports in one call for all deploy tenants, and publishes each UC report in its own call
 * for its own tenants. It then closes a deploy detail as "success" or "warn". Switch creation
 * reads the "tbb" records back for the publish environment, and switch execution sends them using
 * the branch of the last publish log.
 */
package com.drarenor.athena.athenadeployer.service.deployTask;

import cn.hutool.core.collection.CollUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarenor.athena.athenadeployer.domain.ApplicationData;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.DeployLog;
import com.drarenor.athena.athenadeployer.domain.TenantUser;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployDetailV2;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamRecord;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployTask;
import com.drarenor.athena.athenadeployer.domain.deploy.ParseCompileFileResult;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.Env;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.DeployTaskTypeEnum;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.SwitchTaskTypeEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class TbbReportPublishTask extends AbstractDeployTaskNode<DeployTask> {
    @Override
    DeployTask createDeployTask(DeployParamV3 deployParam, ParseCompileFileResult parseCompileFileResult) {
        List<JSONObject> statementList = parseCompileFileResult.getStatementList();

        if (CollUtil.isEmpty(statementList)) {
            return null;
        }

        List<JSONObject> tbbStatementList = statementList.stream().filter(t -> isTbbStatement(t.getString("pattern"), t.getString("category"))).collect(Collectors.toList());

        if (CollUtil.isEmpty(tbbStatementList)) {
            return null;
        }

        ApplicationData applicationData = deployParam.getApplicationDataList().get(0);
        DeployTask deployTask = initDeployTask(deployParam);

        // Only these three keys are kept; a key missing from the statement is stored with a null
        // value.
        List<JSONObject> statements = tbbStatementList.stream().map(o -> {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("resCode", o.get("resCode"));
            jsonObject.put("code", o.get("code"));
            jsonObject.put("tenantId", o.get("tenantId"));
            return jsonObject;
        }).collect(Collectors.toList());
        TbbReportPublishParam tbbReportPublishParam = new TbbReportPublishParam();
        tbbReportPublishParam.setEnv(deployParam.getEnv());
        tbbReportPublishParam.setApplication(applicationData.getApplication());
        // The user is captured now, so deploy execution uses this saved token rather than
        // whichever user the executing thread has.
        tbbReportPublishParam.setUser(AthenaUserLocal.getUser());
        tbbReportPublishParam.setTbbStatementList(statements);
        tbbReportPublishParam.setTenantUsers(deployParam.getTenantUsers());
        tbbReportPublishParam.setBranch(parseCompileFileResult.getBranch());
        deployTask.compressSetPublishParam(tbbReportPublishParam);
        return deployTask;
    }

    @Override
    DeployTask createSwitchTask(DeployParamV3 deployParam) {
        ApplicationData applicationData = deployParam.getApplicationDataList().get(0);

        Env publishEnv = getPublishEnv(applicationData.getApplication(), deployParam.getEnvServiceId());
        List<DeployParamRecord> tbbRecord = deployServiceV4.queryDeployParamRecords(applicationData.getApplication(), publishEnv.getEnv(), "tbb", null);

        if (tbbRecord.isEmpty()) {
            return null;
        }

        // resCode is preferred when present and not blank, otherwise code is used. For example,
        // {resCode:" ", code:"R1"} gives "R1". doDeployExecute uses isEmpty instead, so there a
        // whitespace-only resCode would be kept.
        List<String> code = tbbRecord.stream().map(r -> {
            JSONObject value = r.getValue();
            if (value.containsKey("resCode") && StringUtils.isNotBlank(value.getString("resCode"))) {
                return value.getString("resCode");
            } else {
                return value.getString("code");
            }
        }).collect(Collectors.toList());

        List<TenantUser> tenantUsers = deployParam.getTenantUsers();
        DeployTask deployTask = initSwitchTask(deployParam);
        TbbReportSwitchParam tbbReportSwitchParam = new TbbReportSwitchParam();
        tbbReportSwitchParam.setUser(AthenaUserLocal.getUser());
        tbbReportSwitchParam.setAppCode(applicationData.getApplication());
        tbbReportSwitchParam.setEnv(deployParam.getEnv());
        tbbReportSwitchParam.setReportList(code);
        // Tenants come from the tenant users on the switch request, not from the tenantId saved on
        // each statement.
        tbbReportSwitchParam.setTenantIdList(tenantUsers.stream().map(TenantUser::getTenantId).collect(Collectors.toList()));
        deployTask.compressSetPublishParam(tbbReportSwitchParam);
        return deployTask;
    }

    @Override
    protected void doDeployExecute(DeployTask task) {
        log.info("TbbReportPublishTask executing");
        // The detail is started with the deploy type's content and lang, and the finally block
        // below always closes it once the try is entered.
        DeployDetailV2 deployDetailV2 = createStartDeployDetail(task.getType(), task.getDeployNo(), task.getApplication(),
                getDeployType().getContent(), getDeployType().getLang());
        TbbReportPublishParam tbbReportPublishParam = task.decompressGetPublishParam(new TypeReference<TbbReportPublishParam>() {
        });
        String application = tbbReportPublishParam.getApplication();
        String env = tbbReportPublishParam.getEnv();
        String token = tbbReportPublishParam.getUser().getToken();
        String branch = tbbReportPublishParam.getBranch();
        List<String> tenantIdList = tbbReportPublishParam.getTenantUsers().stream().map(TenantUser::getTenantId).collect(Collectors.toList());

        List<JSONObject> tbbStatementList = tbbReportPublishParam.getTbbStatementList();

        // Statements are recorded before any publish call, so the "tbb" records that
        // createSwitchTask reads exist even if publishing later fails.
        deployServiceV4.recordLatestDeployParam(application, env, task.getCompileDataCode(), "tbb", tbbStatementList);

        // Any exception in either group ends the remaining publishes and marks the detail "warn"
        // instead of propagating.
        try {
            //1.非 uc 的报表，按部署租户一次发布
            List<JSONObject> sysTbbStatementList = tbbStatementList.stream().filter(data -> !deployServiceV4.isUcOrNot(data)).collect(Collectors.toList());
            if (CollUtil.isNotEmpty(sysTbbStatementList)) {
                List<String> resCodes = new ArrayList<>();
                for (JSONObject tbbStatement : sysTbbStatementList) {
                    String resCode = tbbStatement.getString("resCode");
                    // isEmpty falls back to code only when resCode is null or "".
                    if (StringUtils.isEmpty(resCode)) {
                        resCode = tbbStatement.getString("code");
                    }
                    resCodes.add(resCode);
                }

                // All non-UC reports go in one request, with the full tenant id list of the
                // deploy.
                JSONObject param = new JSONObject();
                param.put("token", token);
                param.put("appCode", application);
                param.put("env", env);
                param.put("tenantIds", tenantIdList);
                param.put("reportList", resCodes);
                param.put("operate", "publish");
                backendApiHelper.tbbStatementPublish(param, branch, token);
            }

            //2.uc 的报表，逐个按报表自带的租户 id 发布
            List<JSONObject> ucTbbStatementList = tbbStatementList.stream().filter(deployServiceV4::isUcOrNot).collect(Collectors.toList());
            if (CollUtil.isNotEmpty(ucTbbStatementList)) {
                for (JSONObject ucTbbStatement : ucTbbStatementList) {
                    JSONObject param = new JSONObject();
                    param.put("token", token);
                    param.put("appCode", application);
                    param.put("env", env);
                    param.put("operate", "publish");

                    String resCode = ucTbbStatement.getString("resCode");
                    if (StringUtils.isEmpty(resCode)) {
                        resCode = ucTbbStatement.getString("code");
                    }

                    param.put("reportList", Collections.singletonList(resCode));
                    // tenantId is split on semicolons, so "t1;t2" gives ["t1","t2"]. A null
                    // tenantId throws here, and the catch below turns that into a "warn" result.
                    param.put("tenantIds", ucTbbStatement.getString("tenantId").split(";"));
                    backendApiHelper.tbbStatementPublish(param, branch, token);
                }
            }

            deployDetailV2.setResult("success");
        } catch (Exception e) {
            // The stack trace is serialized into a JSON array and the exception's toString is kept
            // as the cause.
            deployDetailV2.setResult("warn")
                    .setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(e.toString());
        } finally {
            finishUpdateDetail(deployDetailV2);
        }
    }

    @Override
    protected void doSwitchExecute(DeployTask task) {
        TbbReportSwitchParam tbbReportSwitchParam = task.decompressGetPublishParam(new TypeReference<TbbReportSwitchParam>() {
        });
        JSONObject param = new JSONObject();
        param.put("token", tbbReportSwitchParam.getUser().getToken());
        // The switch request uses the key "tenantIdList", where the deploy request uses
        // "tenantIds".
        param.put("tenantIdList", tbbReportSwitchParam.getTenantIdList());
        param.put("appCode", tbbReportSwitchParam.getAppCode());
        param.put("env", tbbReportSwitchParam.getEnv());
        param.put("reportList", tbbReportSwitchParam.getReportList());
        param.put("operate", "switch");
        // The branch comes from the compile data of the last "publish" log for this env and
        // application. It falls back to "develop" when no such log exists.
        DeployLog deployLog = deployLogDao.findLastPublishLog("publish", tbbReportSwitchParam.getEnv(), task.getApplication());
        String branch = "develop";
        if (deployLog != null) {
            branch = deployLog.getCompileData().getString("branch");
        }
        // The token is read from the user saved in the param, not the current thread user.
        backendApiHelper.tbbStatementPublish(param, branch, tbbReportSwitchParam.getUser().getToken());
    }

    @Override
    DeployTaskTypeEnum getDeployType() {
        return DeployTaskTypeEnum.TBB_REPORT_PUBLISH;
    }

    @Override
    SwitchTaskTypeEnum getSwitchType() {
        return SwitchTaskTypeEnum.TBB_REPORT_SWITCH;
    }

    @Override
    public Boolean deployCustomCreateDeployDetailFlag() {
        return true;
    }

    @Override
    public String deployDetailLevel() {
        return "warn";
    }

    @Setter
    @Getter
    public static class TbbReportPublishParam {
        /**
         * Each entry holds only resCode, code and tenantId.
         */
        private List<JSONObject> tbbStatementList;

        private String application;

        private String env;

        private AthenaUser user;

        private List<TenantUser> tenantUsers;

        private String branch;
    }

    @Setter
    @Getter
    public static class TbbReportSwitchParam {
        private String env;

        /**
         * Report codes resolved from the stored "tbb" records, using resCode or else code.
         */
        private List<String> reportList;

        private String appCode;

        private AthenaUser user;

        private List<String> tenantIdList;

    }

}
