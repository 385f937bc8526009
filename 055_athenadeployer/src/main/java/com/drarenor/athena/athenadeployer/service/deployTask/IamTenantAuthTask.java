/*
 * Grants the chosen tenants access to the application in IAM, both as a deploy task and as a
 * switch task. At creation it captures the env, the current user's token, the tenant list and the
 * application data into a compressed payload, because execution reads them from the task and not
 * from the request or the thread's user. At execution either path rebuilds a DeployParamV2 from
 * the payload and passes it, with the stored token and env, to backendApiHelper.authUser.
 */
package com.drarenor.athena.athenadeployer.service.deployTask;

import com.alibaba.fastjson.TypeReference;
import com.drarenor.athena.athenadeployer.domain.ApplicationData;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.TenantUser;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV2;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployTask;
import com.drarenor.athena.athenadeployer.domain.deploy.ParseCompileFileResult;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.DeployTaskTypeEnum;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.SwitchTaskTypeEnum;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * 对IAM的APP进行租户授权
 */
@Component
@Slf4j
public class IamTenantAuthTask extends AbstractDeployTaskNode<DeployTask> {

    /**
     * 创建需要执行的部署任务
     * @param parseCompileFileResult 编译文件解析结果描述数据
     */
    @Override
    DeployTask createDeployTask(DeployParamV3 deployParam, ParseCompileFileResult parseCompileFileResult) {
        // Nothing is filtered, so a task is created whatever the compile result holds.
        DeployTask deployTask = this.initDeployTask(deployParam);
        IamTenantAuthParam iamTenantAuthParam = new IamTenantAuthParam();
        iamTenantAuthParam.setEnv(deployParam.getEnv());
        //保存当前登录用户的token，供后续执行节点时使用
        iamTenantAuthParam.setToken(AthenaUserLocal.getUser().getToken());
        iamTenantAuthParam.setTenantUsers(deployParam.getTenantUsers());
        iamTenantAuthParam.setApplicationDataList(deployParam.getApplicationDataList());
        deployTask.compressSetPublishParam(iamTenantAuthParam);
        return deployTask;
    }

    /**
     * 创建需要执行的切换任务
     */
    @Override
    DeployTask createSwitchTask(DeployParamV3 deployParam) {
        // Same payload as the deploy path; only the task is initialised as a switch task.
        DeployTask deployTask = this.initSwitchTask(deployParam);
        IamTenantAuthParam iamTenantAuthParam = new IamTenantAuthParam();
        iamTenantAuthParam.setEnv(deployParam.getEnv());
        iamTenantAuthParam.setToken(AthenaUserLocal.getUser().getToken());
        iamTenantAuthParam.setTenantUsers(deployParam.getTenantUsers());
        iamTenantAuthParam.setApplicationDataList(deployParam.getApplicationDataList());
        deployTask.compressSetPublishParam(iamTenantAuthParam);
        return deployTask;
    }

    /**
     * 执行部署
     */
    @Override
    protected void doDeployExecute(DeployTask task) {
        log.info("IamTenantAuthTask executing");
        // Only tenants and application data are set on DeployParamV2, while the env and token
        // travel as separate arguments.
        IamTenantAuthParam iamTenantAuthParam = task.decompressGetPublishParam(new TypeReference<IamTenantAuthParam>() {});
        DeployParamV2 deployParamV2 = new DeployParamV2();
        deployParamV2.setTenantUsers(iamTenantAuthParam.getTenantUsers());
        deployParamV2.setApplicationDataList(iamTenantAuthParam.applicationDataList);
        //进行授权用户
        backendApiHelper.authUser(deployParamV2,iamTenantAuthParam.getToken(),iamTenantAuthParam.getEnv());
    }

    /**
     * 执行切换
     */
    @Override
    protected void doSwitchExecute(DeployTask task) {
        // Identical to doDeployExecute, including the log message.
        log.info("IamTenantAuthTask executing");
        IamTenantAuthParam iamTenantAuthParam = task.decompressGetPublishParam(new TypeReference<IamTenantAuthParam>() {});
        DeployParamV2 deployParamV2 = new DeployParamV2();
        deployParamV2.setTenantUsers(iamTenantAuthParam.getTenantUsers());
        deployParamV2.setApplicationDataList(iamTenantAuthParam.applicationDataList);
        //进行授权用户
        backendApiHelper.authUser(deployParamV2,iamTenantAuthParam.getToken(),iamTenantAuthParam.getEnv());
    }

    /**
     * 获取当前部署任务节点的部署类型
     */
    @Override
    DeployTaskTypeEnum getDeployType() {
        // The deploy and switch types of this node are both named IAM_TENANT_AUTH.
        return DeployTaskTypeEnum.IAM_TENANT_AUTH;
    }

    /**
     * 获取当前切换任务节点的切换类型
     */
    @Override
    SwitchTaskTypeEnum getSwitchType() {
        return SwitchTaskTypeEnum.IAM_TENANT_AUTH;
    }

    /**
     * Payload stored in the task. The getters and setters let fastjson write and read it as a
     * bean, which also relies on its implicit no-arg constructor.
     */
    @Getter
    @Setter
    public static class IamTenantAuthParam{
        /**
         * 应用信息
         */
        private List<ApplicationData> applicationDataList;

        //点选所有租户列表
        private List<TenantUser> tenantUsers;

        /**
         * Token of the user who created the task, passed to authUser at execution.
         */
        private String token;

        /**
         * Env taken from deployParam at creation and used as the target env of authUser.
         */
        private String env;
    }

}
