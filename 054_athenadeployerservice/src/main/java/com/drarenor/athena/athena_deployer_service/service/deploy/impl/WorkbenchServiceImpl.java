/*
 * Sends workbench application operations to the remote service whose domain comes from module
 * configuration, under the "/semc/work-bench/app" path: delete an app, delete a portal, deploy a
 * compiled package, switch an app and query published portals. Each call first gets an integration
 * token from the IAM service for the relevant tenant and sends it as the "token" header. The JSON
 * calls use the Hutool HTTP client, add the optional routerKey header, and succeed only when the
 * response JSON has status 200; otherwise they throw a BusinessException carrying the response's
 * errorMessage. Deployment instead downloads the compiled zip from the DMC service and uploads it
 * as multipart form data.
 */
package com.drarenor.athena.athena_deployer_service.service.deploy.impl;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.drarenor.athena.athena_deployer_service.http.workbench.req.WorkbenchDeleteAppReqDto;
import com.drarenor.athena.athena_deployer_service.http.workbench.req.WorkbenchDeletePortalReqDto;
import com.drarenor.athena.athena_deployer_service.http.workbench.req.WorkbenchDeployAppReqDto;
import com.drarenor.athena.athena_deployer_service.http.workbench.req.WorkbenchSwitchReqDto;
import com.drarenor.athena.athena_deployer_service.service.deploy.WorkbenchService;
import com.drarenor.athena.athena_deployer_service.service.iam.IamService;
import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.config.ModuleConfig;
import com.drarenor.athena.athena_deployer_service.service.dmc.DmcService;

import jakarta.annotation.Resource;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

@Slf4j
@Service
public class WorkbenchServiceImpl implements WorkbenchService {

    @Autowired
    private ModuleConfig moduleConfig;

    @Autowired
    private DmcService dmcService;

    @Autowired
    private IamService iamService;

    @Resource
    @Qualifier("httpRestTemplate")
    private RestTemplate httpRestTemplate;

    /**
     * Used in this class only by deployApp, for the multipart upload of the compiled package.
     */
    @Autowired
    private RestTemplate workbenchRestTemplate;

    /**
     * Defaults to an empty string when the property is absent, in which case every request here
     * omits the routerKey header.
     */
    @Value("${semc.routerKey:}")
    private String routerKey;
    /**
     * 删除应用对应的工作台应用
     *
     * @param deleteAppReqDto 删除请求
     */
    @Override
    public void deleteApp(WorkbenchDeleteAppReqDto deleteAppReqDto) {
        String url = this.moduleConfig.getSemc().getDomain() + "/semc/work-bench/app/delete";

        Map<String, String> httpHeaders = new HashMap<>();
        httpHeaders.put("Content-Type", "application/json");
        // The token is bound to the tenant of the request, so each call authenticates as that
        // tenant.
        String token = iamService.getIntegrationToken(deleteAppReqDto.getTenantId());
        httpHeaders.put("token", token);
        // A blank or empty routerKey skips the header entirely instead of sending an empty value.
        if (StringUtils.isNotBlank(routerKey)) {
            httpHeaders.put("routerKey", routerKey);
        }

        Map<String, Object> body = new HashMap<>();
        // The remote endpoint expects the application code under the key appCode, not application.
        body.put("appCode", deleteAppReqDto.getApplication());

        log.info("deleteWorkbenchApp url: {}", url);
        // WriteMapNullValue keeps null entries, so a null application is sent as "appCode": null
        // rather than being dropped from the body.
        String reqBodyStr = JSON.toJSONString(body, new SerializerFeature[]{SerializerFeature.WriteMapNullValue});
        log.info("deleteWorkbenchApp body: {}", reqBodyStr);

        String response = HttpUtil.createPost(url)
                .addHeaders(httpHeaders)
                .body(reqBodyStr).execute().body();
        log.info("deleteWorkbenchApp response: {}", response);

        // Success needs a JSON status of exactly 200: {"status":200} returns normally, while
        // {"status":500,"errorMessage":"x"} or a body with no status falls through and throws with
        // message "x" (or null if errorMessage is absent).
        JSONObject responseObj = JSON.parseObject(response);
        Integer status = responseObj.getInteger("status");
        // The null check must come first, because comparing a null Integer with an int would unbox
        // it and throw NullPointerException.
        if (null != status && status == HttpStatus.OK.value()) {
            return;
        }

        log.error("deleteWorkbenchApp failed：" + response);
        // The thrown message is taken directly from the remote errorMessage field.
        throw new BusinessException(responseObj.getString("errorMessage"));

    }

    @Override
    public void deletePortal(WorkbenchDeletePortalReqDto workbenchDeletePortalReqDto) {
        String url = this.moduleConfig.getSemc().getDomain() + "/semc/work-bench/app/deletePortal";

        Map<String, String> httpHeaders = new HashMap<>();
        httpHeaders.put("Content-Type", "application/json");
        String token = iamService.getIntegrationToken(workbenchDeletePortalReqDto.getTenantId());
        httpHeaders.put("token", token);
        if (StringUtils.isNotBlank(routerKey)) {
            httpHeaders.put("routerKey", routerKey);
        }

        Map<String, Object> body = new HashMap<>();
        // Unlike deleteApp, this body uses the key application together with portalId, and the
        // same null-keeping serialization applies.
        body.put("application", workbenchDeletePortalReqDto.getApplication());
        body.put("portalId", workbenchDeletePortalReqDto.getPortalId());

        log.info("deleteWorkbenchApp url: {}", url);
        String reqBodyStr = JSON.toJSONString(body, new SerializerFeature[]{SerializerFeature.WriteMapNullValue});
        log.info("deleteWorkbenchApp body: {}", reqBodyStr);

        String response = HttpUtil.createPost(url)
                .addHeaders(httpHeaders)
                .body(reqBodyStr).execute().body();
        log.info("deleteWorkbenchApp response: {}", response);

        // Same status rule as deleteApp: only a status of 200 returns; anything else throws with
        // errorMessage.
        JSONObject responseObj = JSON.parseObject(response);
        Integer status = responseObj.getInteger("status");
        if (null != status && status == HttpStatus.OK.value()) {
            return;
        }

        log.error("deleteWorkbenchApp failed：" + response);
        throw new BusinessException(responseObj.getString("errorMessage"));
    }

    /**
     * 部署工作台的包
     *
     * @param deployAppReqDto 部署工作台包的请求
     */
    @Override
    public void deployApp(WorkbenchDeployAppReqDto deployAppReqDto) {
        log.info("部署工作台{}-{}开始", deployAppReqDto.getApplication(), deployAppReqDto.getDeployNo());
        long startTimeMills = System.currentTimeMillis();
        // Try-with-resources closes the downloaded stream whether the upload succeeds or fails.
        try (InputStream inStream = this.dmcService.download(deployAppReqDto.getCompiledDataFileId())) {
            log.info("部署工作台{}-{}, 从dmc下载编译包({})完成，耗时{}ms"
                    , deployAppReqDto.getApplication(), deployAppReqDto.getDeployNo()
                    , deployAppReqDto.getCompiledDataFileId()
                    , System.currentTimeMillis() - startTimeMills);

            MultiValueMap<String, Object> multiValueMap = new LinkedMultiValueMap<>();
            HttpHeaders fileHeaders = new HttpHeaders();
            fileHeaders.setContentType(
                    MediaType.parseMediaType("application/zip"));
            // The part is named "file" and its filename is the file id plus ".zip", e.g. id "abc"
            // gives "abc.zip".
            fileHeaders.setContentDispositionFormData("file", deployAppReqDto.getCompiledDataFileId() + ".zip");
            HttpEntity<ByteArrayResource> fileEntity = new HttpEntity<>(
                    new ByteArrayResource(IOUtils.toByteArray(inStream)), fileHeaders);
            multiValueMap.add("file", fileEntity);
            // The request DTO travels as a second multipart part, "deployAppReq", converted to a
            // JSON object.
            multiValueMap.add("deployAppReq", JSONObject.toJSON(deployAppReqDto));


            String url = this.moduleConfig.getSemc().getDomain() + "/semc/work-bench/app/deploy";
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.MULTIPART_FORM_DATA);
            // Authenticates as the deployer tenant, not the target tenant, and unlike the JSON
            // calls sends no routerKey header.
            headers.add("token", iamService.getIntegrationToken(deployAppReqDto.getDeployerTenantId()));
            HttpEntity<MultiValueMap<String, Object>> httpEntity = new HttpEntity<>(multiValueMap, headers);

            // The response body is not inspected; the deploy counts as done if this call returns
            // without throwing.
            this.workbenchRestTemplate.postForEntity(url, httpEntity, String.class);
            log.info("部署工作台{}-{}结束，耗时{}ms", deployAppReqDto.getApplication(), deployAppReqDto.getDeployNo(),
                    System.currentTimeMillis() - startTimeMills);
        }catch (Exception ex){
            log.error("部署工作台失败", ex);
            throw new BusinessException("部署工作台失败", ex);
        }
    }

    @Override
    public void switchApp(WorkbenchSwitchReqDto switchAppReqDto) {
        String url = this.moduleConfig.getSemc().getDomain() + "/semc/work-bench/app/switch";

        Map<String, String> httpHeaders = new HashMap<>();
        httpHeaders.put("Content-Type", "application/json");
        // Like deployApp, the token comes from the deployer tenant id.
        String token = iamService.getIntegrationToken(switchAppReqDto.getDeployerTenantId());
        httpHeaders.put("token", token);
        if (StringUtils.isNotBlank(routerKey)) {
            httpHeaders.put("routerKey", routerKey);
        }


        log.info("switchWorkbenchApp url: {}", url);
        // The whole DTO is serialized as the body rather than a hand-built map, with null fields
        // kept.
        String reqBodyStr = JSON.toJSONString(switchAppReqDto, new SerializerFeature[]{SerializerFeature.WriteMapNullValue});
        log.info("switchWorkbenchApp body: {}", reqBodyStr);

        String response = HttpUtil.createPost(url)
                .addHeaders(httpHeaders)
                .body(reqBodyStr).execute().body();
        log.info("switchWorkbenchApp response: {}", response);

        // Only status 200 returns; otherwise the remote errorMessage becomes the exception
        // message.
        JSONObject responseObj = JSON.parseObject(response);
        Integer status = responseObj.getInteger("status");
        if (null != status && status == HttpStatus.OK.value()) {
            return;
        }

        log.error("switchWorkbenchApp failed：" + response);
        throw new BusinessException(responseObj.getString("errorMessage"));
    }

    @Override
    public JSONArray getPortalsPublished(List<Long> portalIdList, String tenantId) {
        String url = this.moduleConfig.getSemc().getDomain() + "/semc/work-bench/app/getPortalsPublished";

        Map<String, String> httpHeaders = new HashMap<>();
        httpHeaders.put("Content-Type", "application/json");
        String token = iamService.getIntegrationToken(tenantId);
        httpHeaders.put("token", token);
        if (StringUtils.isNotBlank(routerKey)) {
            httpHeaders.put("routerKey", routerKey);
        }

        // A GET whose portal id list and tenant id are passed as form parameters rather than in a
        // JSON body.
        HttpRequest request = HttpUtil.createGet(url)
                .form("portalIdList", portalIdList)
                .form("tenantId", tenantId);

        String response = request.addHeaders(httpHeaders).execute().body();
        log.info("getPortalsPublished response: {}", response);

        JSONObject responseObj = JSON.parseObject(response);
        Integer status = responseObj.getInteger("status");
        if (null != status && status == HttpStatus.OK.value()) {
            // Returns the "response" array of the envelope, which is null when that key is
            // missing.
            return responseObj.getJSONArray("response");
        }

        log.error("getPortalsPublished failed：" + response);
        throw new BusinessException(responseObj.getString("errorMessage"));
    }
}
