package com.drarenor.athena.athenadeployer.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.constant.DeployStepEnum;
import com.drarenor.athena.athenadeployer.dao.mongo.DeployLogDao;
import com.drarenor.athena.athenadeployer.domain.ApplicationData;
import com.drarenor.athena.athenadeployer.domain.DeployLog;
import com.drarenor.athena.athenadeployer.domain.TenantUser;
import com.drarenor.athena.athenadeployer.domain.base.BusinessException;
import com.drarenor.athena.athenadeployer.domain.deploy.CleanMongoParam;
import com.drarenor.athena.athenadeployer.domain.deploy.CleanNeo4jParam;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployDetailV2;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.http.BackendApiHelper;
import com.drarenor.athena.athenadeployer.http.DesignerApiHelper;
import com.drarenor.athena.athenadeployer.http.asa.AsaDeployerServiceApiHelper;
import com.drarenor.athena.athenadeployer.service.DeployServiceV3;
import com.drarenor.athena.athenadeployer.service.DmcService;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
@Slf4j
public class DeployServiceImplV3 implements DeployServiceV3 {

    @Autowired
    private BackendApiHelper backendApiHelper;

    @Autowired
    private DesignerApiHelper designerApiHelper;

    @Lazy
    @Autowired
    private AsaDeployerServiceApiHelper asaDeployerServiceApiHelper;
    @Autowired
    private DeployLogDao deployLogDao;

    @Autowired
    private DmcService dmcService;

    /**
     * 删除应用运行态数据
     * @param appCode
     * @param env
     * @param version
     */
    @Override
    public void deleteRuntimeAppData(String appCode,String env,String version) {
        //清除neo4j数据
        CleanNeo4jParam cleanNeo4jParam = new CleanNeo4jParam().setDeployVersion(version).setApplication(appCode);
        backendApiHelper.cleanNeo4jData(cleanNeo4jParam, env);
        //清除mongo数据
        List<JSONObject> publishDbMongoData = this.queryDeployParamRecords(appCode, env,"publishDbMongoData",null);
        // Mongo cleanup runs only when earlier publish records exist. Neo4j is always cleaned
        // first, so with no records only Neo4j data is removed and no end log is written.
        if (CollUtil.isNotEmpty(publishDbMongoData)){
            Map<String, Set<String>> mongoCollection = new HashMap<>();
            publishDbMongoData.forEach(pdd -> {
                // Entries lacking a dbName or collection names are skipped. A repeated dbName
                // replaces the earlier set, so only its last record's collections are cleaned.
                if (StringUtils.isNotEmpty(pdd.getString("dbName")) && CollUtil.isNotEmpty(pdd.getJSONArray("collectionName"))) {
                    List<String> collectionName = JSONArray.parseArray(JSON.toJSONString(pdd.get("collectionName")), String.class);
                    mongoCollection.put(pdd.getString("dbName"), new HashSet<>(collectionName));
                }
            });
            CleanMongoParam cleanMongoParam = new CleanMongoParam().setDeployVersion(version).setApplication(appCode).setCollectionInfo(mongoCollection);
            backendApiHelper.cleanMongoData(cleanMongoParam, env);
            log.info(appCode + "应用删除运行态" + version + "数据结束");
        }
    }

    /**
     * 查询应用的编译数据
     * @param application
     * @param token
     * @return
     */
    @Override
    public List<JSONObject> queryDeployData(String application,String token) {
        return designerApiHelper.queryCompiledDataList(application,token);
    }

    /**
     * 切换应用在asa的版本
     * @param appSwitchParam
     */
    @Override
    public void switchAsaApplicationVersion(DeployParamV3 appSwitchParam) {
        // Only the first ApplicationData is used; an empty list throws IndexOutOfBoundsException
        // before the log is set to executing.
        String application = appSwitchParam.getApplicationDataList().get(0).getApplication();;
        String deployNo = appSwitchParam.getId();
        //0.更新log状态为运行中
        updateDeployLogResult(application, deployNo, "executing");
        try{
            //1.插入部署日志
            DeployDetailV2 deployDetailV2 = new DeployDetailV2()
                    .setDeployNo(deployNo)
                    .setTime(new Date())
                    .setApplication(application)
                    .setContent(DeployStepEnum.PUBLISH_APPLICATION.getStepName()+":"+application)
                    .setResult("start");
            insertDeployDetail(deployDetailV2);
            JSONObject neo4jNodeKeyJson = this.queryNeo4jNodeKeyJson();
            List<TenantUser> tenantUsers = appSwitchParam.getTenantUsers();
            // 未指定租户时使用当前用户的租户
            List<String> tenantIdList = new ArrayList<>();
            // With no tenants given, only the caller's tenant is used, but tenantUsers is still
            // passed to switchVersion as null or empty, so the ASA call gets both forms.
            if(null==tenantUsers || tenantUsers.isEmpty()){
                tenantIdList.add(appSwitchParam.getCurrentUser().getTenantId());
            }else{
                tenantIdList = tenantUsers.stream().map(tenantUser->{
                    return tenantUser.getTenantId();
                }).collect(Collectors.toList());
            }
            // The tenant id list is serialized and parsed into a fastjson JSONArray because
            // switchVersion takes that type.
            JSONArray tenantIdListCopy = JSON.parseArray(JSON.toJSONString(tenantIdList));
            //2.调用asa切换版本
            asaDeployerServiceApiHelper.switchVersion(application,tenantUsers,tenantIdListCopy,appSwitchParam.getEnv(),deployNo,neo4jNodeKeyJson);
            //3.成功invoke结束插入部署日志
            DeployDetailV2 finish = new DeployDetailV2().setDeployNo(deployNo).setTime(new Date()).setContent(deployNo).setResult("finish").setApplication(application);
            insertDeployDetail(finish);
            //更新部署进度
            this.setDeploySwitchProcess(deployNo,application,BigDecimal.ONE, BigDecimal.ONE);
            log.info("应用:{}切版结束",application);
        }catch (Exception e){
            log.error("应用：{}在娜娜助理切版异常",application,e);
            // Any failure, including in the detail inserts or the progress update, marks the log
            // as fail and is rethrown as a BusinessException, so the caller always sees the error.
            updateDeployLogResult(application, deployNo, "fail");
            throw new BusinessException(e);
        }
    }

    @Override
    public String privateUploadCompiledData(MultipartFile file, String appCode, String verison){
        try{
            // 限制上传的文件类型
            if(!file.getContentType().equals("application/zip") && !file.getContentType().equals("application/x-zip-compressed")){
                throw new BusinessException("只允许上传zip文件");
            }
            // The temp file always gets deleteOnExit in the finally block, even after the
            // immediate delete on failure, so on success the file stays on disk until the JVM
            // exits.
            File tempFile = File.createTempFile("prefix-", "-suffix");
            try{
                file.transferTo(tempFile);
                // The uploaded file is kept in DMC for one day from now; the returned fileId is
                // only usable within that window.
                Date expireDate = DateUtil.offsetDay(new Date(), 1);
                String fileId = dmcService.uploadFile2Dmc(tempFile,expireDate);
                return fileId;
            }catch (Exception e){
                // On upload failure the temp file is deleted at once, and the error is wrapped
                // again by the outer catch, whose message then includes this one.
                tempFile.delete();
                throw new BusinessException("上传文件到dmc失败",e);
            }finally {
                tempFile.deleteOnExit();
            }
        }catch (Exception e){
            throw new BusinessException("上传编译文件失败："+e.getMessage(),e);
        }
    }

    @Override
    public List<DeployLog> privateQueryDeployLog(String type){
        // Returns at most the 20 most recent logs of the given type.
        List<DeployLog> res = deployLogDao.selectRecentByType(type,20);
        return res;
    }

}
