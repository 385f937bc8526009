/*
 * Checks that every asset an application refers to has been published to the target environment.
 * At deploy time, createDeployTask packs the asset definitions and asset relations from the parse
 * result into the task's publish parameter. At switch time, createSwitchTask copies that parameter
 * from the task of this same type that belongs to the last "publish" log in the environment. Both
 * execute paths decode the map and call validate. validate rewrites the application's definition
 * records for the environment, drops each relation whose assetId exists there, and throws if any
 * relations are left.
 */
package com.drarenor.athena.athenadeployer.service.deployTask;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarenor.athena.athenadeployer.dao.mongo.AssetDefinitionRecordDao;
import com.drarenor.athena.athenadeployer.domain.ApplicationData;
import com.drarenor.athena.athenadeployer.domain.AssetDefinitionRecord;
import com.drarenor.athena.athenadeployer.domain.DeployLog;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployTask;
import com.drarenor.athena.athenadeployer.domain.deploy.ParseCompileFileResult;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.Env;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.DeployTaskTypeEnum;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.SwitchTaskTypeEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 资产引用校验
 */
@Slf4j
@Component
public class AssetRefValidateTask extends AbstractDeployTaskNode<DeployTask>{

    /**
     * Injected through the setter below; validate both writes definition records and queries them
     * through this DAO.
     */
    private AssetDefinitionRecordDao assetDefinitionRecordDao;

    @Autowired
    public void setAssetDefinitionRecordDao(AssetDefinitionRecordDao assetDefinitionRecordDao) {
        this.assetDefinitionRecordDao = assetDefinitionRecordDao;
    }

    @Override
    DeployTask createDeployTask(DeployParamV3 deployParam, ParseCompileFileResult parseCompileFileResult) {
        List<JSONObject> assetDefinitionList = parseCompileFileResult.getAssetDefinitionList();
        List<JSONObject> assetRelationList = parseCompileFileResult.getAssetRelationList();
        // Both lists must be non-null. When both are empty, no task is created for this deploy.
        if(assetDefinitionList.isEmpty() && assetRelationList.isEmpty()){
            return null;
        }
        DeployTask deployTask = initDeployTask(deployParam);
        // These two keys must match the keys that validate reads back after decompression.
        Map<String,List<JSONObject>> param = new HashMap<>();
        param.put("assetDefinitionList",assetDefinitionList);
        param.put("assetRelationList",assetRelationList);
        deployTask.compressSetPublishParam(param);
        return deployTask;
    }

    @Override
    DeployTask createSwitchTask(DeployParamV3 deployParam) {
        ApplicationData applicationData = deployParam.getApplicationDataList().get(0);
        Env env = getPublishEnv(applicationData.getApplication(),deployParam.getEnvServiceId());
        // The switch reuses the parameters of the last "publish" run in the target environment. If
        // no such log exists, no switch task is made.
        DeployLog deployLog = deployLogDao.findLastPublishLog("publish", env.getEnv(), applicationData.getApplication());
        if(deployLog==null){
            return null;
        }
        // Looks up the task of this same type recorded under that deploy number. A null result
        // means the last publish ran no asset validation, so there is nothing to switch.
        DeployTask deployTask = deployTaskDao.selectByApplicationAndDeployNoAndType(applicationData.getApplication(),deployLog.getDeployNo(),getDeployType().getType());
        if(deployTask==null){
            return null;
        }
        DeployTask switchTask = initSwitchTask(deployParam);
        // The stored parameter is copied as it is, without decompressing it, so the switch
        // validates exactly what that publish validated.
        switchTask.setPublishParam(deployTask.getPublishParam());
        return switchTask;
    }

    @Override
    protected void doDeployExecute(DeployTask task) {
        Map<String,List<JSONObject>> param = task.decompressGetPublishParam(new TypeReference<Map<String,List<JSONObject>>>(){});
        validate(task, param);
    }
    /**
     * Runs in a fixed order: save definitions, then check references. The later query therefore
     * sees this publish's own definitions, and a relation to an asset defined in the same publish
     * passes.
     */
    private void validate(DeployTask task, Map<String, List<JSONObject>> param) {
        List<JSONObject> assetDefinitionList = param.get("assetDefinitionList");
        List<JSONObject> assetRelationList = param.get("assetRelationList");
        List<AssetDefinitionRecord> assetDefinitionRecordList = new ArrayList<>();

        // Each definition is converted by a JSON round trip and stamped with the task's
        // environment, so the records are stored per environment.
        for (JSONObject jsonObject : assetDefinitionList) {
            AssetDefinitionRecord assetDefinitionRecord = JSONObject.parseObject(jsonObject.toJSONString(), AssetDefinitionRecord.class);
            assetDefinitionRecord.setEnv(task.getEnv());
            assetDefinitionRecordList.add(assetDefinitionRecord);
        }
        //先删除本次应用发布的资产定义记录
        assetDefinitionRecordDao.deleteByApplicationAndEnv(task.getApplication(),task.getEnv());
        //批量保存资产定义记录
        if(!assetDefinitionRecordList.isEmpty()){
            assetDefinitionRecordDao.insertAll(assetDefinitionRecordList);
        }

        //进行引用校验
        List<String> assetIds = assetRelationList.stream().map(a -> a.getString("assetId")).collect(Collectors.toList());
        // All ids go into one query. With no relations, no check runs and the task succeeds.
        if(!assetIds.isEmpty()){
            Collection<String> existAssetIds = assetDefinitionRecordDao.selectByAssetIdAndEnv(assetIds, task.getEnv());
            Iterator<JSONObject> iterator = assetRelationList.iterator();
            while(iterator.hasNext()){
                JSONObject next = iterator.next();
                //经过上车的资产剔除掉
                if(existAssetIds.contains(next.getString("assetId"))){
                    // Removes the relation from the list taken from the decoded parameter, so
                    // afterwards the list holds only unresolved references.
                    iterator.remove();
                }
            }
            //剩余的各类型 资产引用校验失败
            if (!assetRelationList.isEmpty()){
                // Groups messages by "资产类型" plus bizType. For example, two unresolved relations
                // with bizType X end up as one key holding two messages.
                Map<String,List<String>> map = new HashMap<>();
                String message = "资产id:%s,业务code:%s 未发版到对应的环境";
                for (JSONObject jsonObject : assetRelationList) {
                    // A relation without a "code" field is reported with an empty business code.
                    String format = String.format(message,jsonObject.getString("assetId"), jsonObject.containsKey("code")?jsonObject.getString("code"):"");
                    String key = "资产类型"+jsonObject.getString("bizType");
                    if(!map.containsKey(key)){
                        List<String> res = new ArrayList<>();
                        res.add(format);
                        map.put(key,res);
                    }else{
                        List<String> res = map.get(key);
                        res.add(format);
                    }
                }

                // Throwing fails the task. The message is the grouped map as JSON.
                throw new RuntimeException("引用资产校验失败:"+JSONObject.toJSONString(map));
            }
        }
    }

    @Override
    protected void doSwitchExecute(DeployTask task) {
        Map<String,List<JSONObject>> param = task.decompressGetPublishParam(new TypeReference<Map<String,List<JSONObject>>>(){});
        validate(task, param);
    }

    @Override
    public String deployDetailLevel() {
        return "warn";
    }

    @Override
    DeployTaskTypeEnum getDeployType() {
        return DeployTaskTypeEnum.ASSET_REF_VALIDATE;
    }

    @Override
    SwitchTaskTypeEnum getSwitchType() {
        return SwitchTaskTypeEnum.ASSET_REF_VALIDATE;
    }
}
