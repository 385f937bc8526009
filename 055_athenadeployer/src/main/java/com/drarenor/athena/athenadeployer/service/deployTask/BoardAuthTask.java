/*
 * Builds and runs the board authorization tasks for deploy and switch. At deploy time,
 * createDeployTask keeps only boards from the compile result that carry a non-empty
 * authorityPrefix. It packs auth parameters plus one system-administrator entry per kept board
 * into the task. doDeployExecute then runs IAM assignment and policy calls and records those
 * entries under needAuthorizeBoardData. At switch time, createSwitchTask reads the recorded
 * entries back with the recorded application JSON, and doSwitchExecute sends them in one update,
 * so a deploy must have recorded data for the same application and environment first.
 */
package com.drarenor.athena.athenadeployer.service.deployTask;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarenor.athena.athenadeployer.domain.ApplicationData;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamRecord;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployTask;
import com.drarenor.athena.athenadeployer.domain.deploy.GmcUpdateParam;
import com.drarenor.athena.athenadeployer.domain.deploy.ParseCompileFileResult;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.Env;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.DeployTaskTypeEnum;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.SwitchTaskTypeEnum;

import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 报表权限处理任务
 * <p>
 * 功能描述: 使用模板方法模式，处理报表的发布和授权逻辑
 * </p>
 */
@Component
@Slf4j
public class BoardAuthTask extends AbstractDeployTaskNode<DeployTask> {

    /**
     * 创建部署任务
     * <p>
     * 功能描述: 根据需要授权的报表组装授权参数
     * </p>
     * @param deployParam : 部署参数
     * @param parseCompileFileResult : 编译文件解析结果
     * @return DeployTask : 部署任务对象，如果条件不满足则返回null
     */
    @Override
    DeployTask createDeployTask(DeployParamV3 deployParam, ParseCompileFileResult parseCompileFileResult) {
        List<JSONObject> boardList = parseCompileFileResult.getBoardList();
        if (CollectionUtils.isEmpty(boardList)) {
            // Returning null means no board task for this deployment; a null board list is treated
            // the same as an empty one.
            return null;
        }
        // 过滤出authorityPrefix不为空的报表
        List<JSONObject> boards = boardList.stream()
                .filter(board -> StringUtils.isNotEmpty(board.getString("authorityPrefix")))
                .collect(Collectors.toList());
        // 若没有需要授权的报表则不创建任务
        if(CollectionUtils.isEmpty(boards)) {
            // Boards whose authorityPrefix is null or empty are not authorized, so a list made
            // only of such boards also yields no task.
            return null;
        }
        DeployTask deployTask = initDeployTask(deployParam);
        // Only the first application data entry is used; an empty list would throw here.
        ApplicationData applicationData = deployParam.getApplicationDataList().get(0);
        AuthParam authParam = standardStatementAuthParam(deployParam, boards, applicationData, getIamModuleId());
        // Each kept board becomes one admin entry, so three boards give three entries, built from
        // the board's group fields rather than from its own identity.
        List<JSONObject> needAuthorizeSysTriggers = filterNeedAuthSysStatementsToBoard(boards);
        authParam.setNeedAuthorizeSys(needAuthorizeSysTriggers);
        deployTask.setPublishParam(authParam);
        return deployTask;
    }

    /**
     * 筛选需要授权给系统管理员的报表语句
     * <p>
     * 功能描述: 将需要授权的报表语句进行格式转换，转换为系统管理员可识别的结构
     * </p>
     * @param needAuthorizeStatements : 需要授权的报表语句列表
     * @return List<JSONObject> : 转换后的系统管理员权限授予列表
     */
    List<JSONObject> filterNeedAuthSysStatementsToBoard(List<JSONObject> needAuthorizeStatements) {
        return needAuthorizeStatements.stream().map(data -> {
            JSONObject jsonObject = new JSONObject();
            // The board's groupId and groupValue become the entry's id and name, so two boards in
            // the same group produce two entries with the same id.
            jsonObject.put("id", data.getString("groupId"));
            jsonObject.put("name", data.getString("groupValue"));
            jsonObject.put("lang", data.getJSONObject("lang"));
            // The module id is the constant board for every entry this class builds.
            jsonObject.put("moduleId", getIamModuleId());
            return jsonObject;
        }).collect(Collectors.toList());
    }

    /**
     * 创建组装 gmc/moudle的任务，用于更新gmc/moudle报表分组数据
     * <p>
     * 功能描述: 执行生效阶段，根据部署参数获取基本数据, 并组装到DeployTask中
     * </p>
     * @param deployParam : 部署参数，包含环境信息和应用数据
     * @return DeployTask : 创建的部署任务对象
     */
    @Override
    DeployTask createSwitchTask(DeployParamV3 deployParam) {
        ApplicationData applicationData = deployParam.getApplicationDataList().get(0);
        Env env = getPublishEnv(applicationData.getApplication(), deployParam.getEnvServiceId());
        List<DeployParamRecord> recordList = deployServiceV4.queryDeployParamRecords(applicationData.getApplication(), env.getEnv(),
                "needAuthorizeBoardData", null);
        // With nothing recorded under needAuthorizeBoardData for this application and publish
        // environment, there is nothing to switch and no task is made.
        if (recordList.isEmpty()) {
            return null;
        }
        List<DeployParamRecord> applications = deployServiceV4.queryDeployParamRecords(applicationData.getApplication(), env.getEnv(),
                "application",
                null);
        // Assumes an application record exists; an empty result would throw on get(0).
        JSONObject appJson = applications.get(0).getValue();
        Boolean commonApp = appJson.getBoolean("commonApp");
        DeployTask deployTask = initSwitchTask(deployParam);

        AuthParam authParam = new AuthParam();

        // Tenant id and token come from the user bound to the current thread at task creation, so
        // they are fixed into the task rather than read when it executes.
        AthenaUser user = AthenaUserLocal.getUser();
        List<JSONObject> assignmentList = recordList.stream().map(DeployParamRecord::getValue).collect(Collectors.toList());

        authParam.setCommonApp(commonApp);
        GmcUpdateParam gmcUpdateParam = new GmcUpdateParam()
                .setTenantId(user.getTenantId())
                .setAssignmentList(assignmentList)
                .setToken(user.getToken())
                .setApplication(applicationData.getApplication())
                .setEnv(deployParam.getEnv())
                .setAppJson(appJson);
        authParam.setGmcUpdateParam(gmcUpdateParam);
        deployTask.setPublishParam(authParam);
        return deployTask;
    }

    @Override
    DeployTaskTypeEnum getDeployType() {
        return DeployTaskTypeEnum.AGILE_DATA_BOARD_AUTH;
    }

    @Override
    SwitchTaskTypeEnum getSwitchType() {
        return SwitchTaskTypeEnum.AGILE_DATA_BOARD_AUTH;
    }

    @Override
    String getIamModuleId() {
        return "board";
    }

    /**
     * 执行部署阶段
     * <p>
     * 功能描述: 处理三个主要子任务：1. IAM分配授权；2. IAM添加策略；3. 记录最新部署参数
     * </p>
     * @param task : 部署任务对象
     */
    @Override
    protected void doDeployExecute(DeployTask task) {
        log.info("BoardAuthTask executing");
        // Read back as AuthParam, the same type createDeployTask stored.
        AuthParam authParam = task.decompressGetPublishParam(new TypeReference<AuthParam>() {});

        //IAM分配授权
        iamAssignmentAuthorize(task, authParam);
        //IAM添加策略
        iamAddPolicy(task, authParam);


        // The recording step is reached only after both IAM calls return, so if either throws, a
        // later switch finds no newly recorded board data.
        deployServiceV4.recordLatestDeployParam(task.getApplication(), authParam.getEnv(), task.getCompileDataCode(), "needAuthorizeBoardData", authParam.getNeedAuthorizeSys());
    }

    @Override
    protected void doSwitchExecute(DeployTask task) {
        log.info("BoardAuthTask executing");
        AuthParam authParam = task.decompressGetPublishParam(new TypeReference<AuthParam>() {
        });

        GmcUpdateParam gmcUpdateParam = authParam.getGmcUpdateParam();
        // Sends all recorded assignments together with the application JSON in a single update
        // call.
        backendApiHelper.updateGmcMoudle(gmcUpdateParam);
    }

}
