/*
 * Serves application deletion. It finds the environments an application was published or switched
 * to by reading distinct environments from its deploy logs. It asks the backend to clean KM data
 * or delete models per environment. It also removes all of the application's deploy records. Each
 * backend call uses the current user's tenant id.
 */
package com.drarenor.athena.athenadeployer.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.DeployLog;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.DeployLogParam;
import com.drarenor.athena.athenadeployer.dto.deployer.DeleteModelDto;
import com.drarenor.athena.athenadeployer.dto.deployer.KmDeployCleanApp;
import com.drarenor.athena.athenadeployer.http.BackendApiHelper;
import com.drarenor.athena.athenadeployer.service.DeleteApplicationService;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * 删除应用：应用发过版的环境、各环境 KM 数据与模型的清理、部署记录的删除
 */
@Service
public class DeleteApplicationServiceImpl implements DeleteApplicationService {

    /**
     * The deployer database holding deployLog, deployDetail and deployTask.
     */
    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate mongoTemplate;

    @Autowired
    private BackendApiHelper backendApiHelper;

    /**
     * 应用在所给的每个环境发过版时，清理该环境 KM 中的应用数据
     */
    @Override
    public void queryDeployLogByAppDeleteKm(DeployLogParam deployLogParam) {
        String application = deployLogParam.getApplication();
        for (DeployLogParam.Env env : deployLogParam.getEnvs()) {
            Query query = new Query(Criteria.where("application").is(application).and("deployParam.env").is(env.getEnv()));
            // Environments where the app has no log of any type are skipped, so no cleanup request
            // is sent for them.
            if (mongoTemplate.exists(query, DeployLog.class, "deployLog")) {
                KmDeployCleanApp kmDeployCleanApp = new KmDeployCleanApp().setAppId(application).setSourceId(application)
                        .setTenantId(AthenaUserLocal.getUser().getTenantId());
                backendApiHelper.deployCleanApp(kmDeployCleanApp, env.getEnv());
            }
        }
    }

    @Override
    public List<String> queryDeployEnvByApp(DeployLogParam deployLogParam) {
        Query query = new Query(Criteria.where("application").is(deployLogParam.getApplication()));
        // Counts logs of every type, so both publish and switch environments appear, each once.
        return mongoTemplate.findDistinct(query, "deployParam.env", "deployLog", String.class);
    }

    @Override
    public void deleteModelByEnvAndApp(DeleteModelDto deleteModelDto) {
        // One backend call per model. Application, appToken and tenant are the same on each call,
        // and each call goes to that model's own target environment. A failure stops the remaining
        // models.
        for (DeleteModelDto.ModelInfo modelInfo : deleteModelDto.getModelInfoList()) {
            JSONObject param = new JSONObject();
            param.put("application", deleteModelDto.getApplication());
            param.put("appToken", deleteModelDto.getAppToken());
            param.put("tenantId", AthenaUserLocal.getUser().getTenantId());
            param.put("serviceCode", modelInfo.getServiceCode());
            param.put("modelCode", modelInfo.getModelCode());
            backendApiHelper.deleteAppModel(param, modelInfo.getTargetProd());
        }
    }

    /**
     * 应用切过版（正式区）的环境
     */
    @Override
    public List<String> queryFormalZoneList(String appCode) {
        // Unlike queryDeployEnvByApp, only switch-type logs are matched.
        Query query = new Query(Criteria.where("application").is(appCode).and("type").is(DeployLog.SWITCH_LOG_TYPE));
        return mongoTemplate.findDistinct(query, "deployParam.env", "deployLog", String.class);
    }

    @Override
    public void deleteDeployLogByApplication(String appCode) {
        // The same application filter is applied to three collections. The removals are separate
        // calls, so if a later one fails, the earlier deletions stay.
        Query query = new Query(Criteria.where("application").is(appCode));
        mongoTemplate.remove(query, "deployLog");
        mongoTemplate.remove(query, "deployDetail");
        mongoTemplate.remove(query, "deployTask");
    }
}
