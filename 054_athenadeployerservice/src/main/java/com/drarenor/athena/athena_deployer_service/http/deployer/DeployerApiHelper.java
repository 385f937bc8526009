/*
 * Sends a knowledge-module deploy record's publish status to a deployer service and maps its JSON
 * reply onto a ResultBean. changeKmDataPublishStatus takes the target host, the token and the
 * routing tenant from the record itself rather than from configuration, so each record can address
 * a different deployer instance. A reply other than HTTP 200 is logged and turned into a
 * BusinessException. The returned ResultBean is not checked, so callers must read its own result
 * fields.
 */
package com.drarenor.athena.athena_deployer_service.http.deployer;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.config.ModuleConfig;
import com.drarenor.athena.athena_deployer_service.domain.TenantUser;
import com.drarenor.athena.athena_deployer_service.domain.kmDeployer.KmDeployRecord;
import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.athena_deployer_service.domain.template.AdTemplate;
import com.drarenor.athena.base.ResultBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * 平台部署管理器接口辅助类
 */
@Slf4j
@Component
public class DeployerApiHelper {

    @Autowired
    ModuleConfig moduleConfig;

    @Value("${envMode}")
    private String envMode;


    @Autowired
    private RestTemplate restTemplate;


    /**
     * 保存模板tenantId的部署关系，当前为空实现
     * @param application 应用名称
     * @param token 模板发布者凭证
     * @param tenantUsers 租户数据
     * @param adTemplateList 模板列表
     * @param curTenantId 入参的租户ID
     * @param ucAdTemplateList uc系统的模板列表
     */
    public void addAdTemplateTenantIdToRecord(String application, String token, List<TenantUser> tenantUsers, List<AdTemplate> adTemplateList, String curTenantId, List<AdTemplate> ucAdTemplateList){
    }




    public ResultBean changeKmDataPublishStatus(KmDeployRecord kmDeployRecord, String status){
        // 定义请求路径
        String url = kmDeployRecord.getDeployerDomain() + "/athenadeployer/deploy/v3/changeKmDataPublishStatus";
        log.info("changeKmDataPublishStatus url:" + url);
        HttpHeaders httpHeaders = new HttpHeaders();
        // The token header authenticates with the record's deployer token, and routerKey carries
        // the tenant the record was deployed for.
        httpHeaders.add("token", kmDeployRecord.getDeployerToken());
        httpHeaders.add("routerKey", kmDeployRecord.getDeployTenantId());
        // deployLogId ties this status change to the deployer's log entry, and status is forwarded
        // exactly as the caller passed it.
        Map<String, Object> params = new HashMap<>();
        params.put("deployLogId", kmDeployRecord.getDeployerLogId());
        params.put("application", kmDeployRecord.getApplication());
        params.put("status", status);
        params.put("type", kmDeployRecord.getType());
        params.put("logs", kmDeployRecord.getEventLog());

        HttpEntity<Map<String,Object>> httpEntity = new HttpEntity(params, httpHeaders);
        ResponseEntity<String> response;
        // Only the header names are logged, so the token value does not reach the log.
        log.info("changeKmDataPublishStatus httpHeaders:" +  JSONObject.toJSONString(httpHeaders.keySet()));
        log.info("changeKmDataPublishStatus deployAppReqDto:" +  JSONObject.toJSONString(params));
        try{

            response  = restTemplate.postForEntity(url,httpEntity,String.class);
            // The check is for exactly 200, so another 2xx code such as 201 or 204 also ends in a
            // BusinessException.
            if(response.getStatusCode() != HttpStatus.OK){
                log.error("/athenadeployer/deploy/v3/changeKmDataPublishStatus 请求异常:" + response.getStatusCodeValue() + " body:" + response.getBody());
                throw new BusinessException("/athenadeployer/deploy/v3/changeKmDataPublishStatus 请求异常:" + response.getStatusCodeValue());
            }
            // The body is parsed into a ResultBean whatever its business code is, and no success
            // flag inside it is checked here.
            ResultBean resultBean = JSONObject.parseObject(response.getBody(),ResultBean.class);
            return resultBean;
        }catch (Exception e){
            // The exception is rethrown unchanged, so callers see the original RestTemplate or
            // BusinessException type.
            throw e;
        }

    }

}
