/*
 * Wraps the HTTP calls this deployer makes to the knowledge-graph service, the km-deployer
 * service, the ADQ service and the delivery designer, whose base URLs come from ModuleConfig. Most
 * methods get a token for a tenant from IamService.getIntegrationToken, send one request, and turn
 * a non-success answer into a BusinessException; syncVariableData sends one request per tenant
 * user. Requests go either through hutool HttpUtil or HttpRequsetUtil, with a Map of headers and a
 * JSON string body, or through the injected RestTemplate, with HttpHeaders and a DTO or Map body.
 * Each endpoint has its own success test: a body status of 200, a body code of 0, or
 * ResultDto.SUCCESS_CODE. Apart from the injected beans and the deleteFlag switch, no state is
 * kept between calls.
 */
package com.drarenor.athena.athena_deployer_service.http.km;

import cn.hutool.core.util.IdUtil;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;
import cn.hutool.http.Method;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarenor.athena.athena_deployer_service.domain.TenantUser;
import com.drarenor.athena.athena_deployer_service.domain.action.EspActionIdSwitchResDto;
import com.drarenor.athena.athena_deployer_service.domain.param.TenantVersion;
import com.drarenor.athena.athena_deployer_service.http.km.dto.CommonParadigmDeployDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.DeployAppReqDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.DeployAppResDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.DeployLogResDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.KmRevokeAppParamDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.ResultDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.SwitchAppReqDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.SyncPushDataDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.TenantDeployParamDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.TenantVersionUpdateReqDto;
import com.drarenor.athena.athena_deployer_service.service.iam.IamService;
import com.drarenor.athena.athena_deployer_service.util.DeployerServiceCurThreadInfoUtils;
import com.drarenor.athena.athena_deployer_service.util.HttpRequsetUtil;
import com.drarenor.athena.athena_deployer_service.util.LogUtils;
import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.config.ModuleConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

@Slf4j
@Component
public class KmApiHelper {

    /**
     * Supplies the base domain of each remote service: getKm, getKmDeployerService, getAdq and
     * getTdd are read on every call and put in front of a fixed path.
     */
    @Autowired
    private ModuleConfig moduleConfig;

    /**
     * Gives the integration token sent in the token header. Most methods ask it per call for the
     * tenant they act for. kmDeployTenant, kmRevokeDeployTenant, assignSwitchEspAction and
     * revokeApp take a token from the caller instead, and queryTenantVersionByTenant sends no
     * token at all.
     */
    @Autowired
    private IamService iamService;

    /**
     * Used by the methods that send DTOs or read the HTTP status from a ResponseEntity; the other
     * methods go through hutool HttpUtil or HttpRequsetUtil.
     */
    @Autowired
    private RestTemplate restTemplate;

    /**
     * Bound to the deleteApplication property and true when that property is unset. Only
     * deployCleanApp reads it, and a value of false makes that method refuse before any request is
     * sent.
     */
    @Value("${deleteApplication:true}")
    private boolean deleteFlag;

    /**
     * 清理缓存
     */
    public void cacheReset(String tenantId){
        // The token is taken for the given tenant, but this call adds no routerKey header, unlike
        // compileAndSaveSets and publishEventToKM.
        String token = iamService.getIntegrationToken(tenantId);
        String url = moduleConfig.getKm().getDomain()+"/restful/service/knowledgegraph/Cache/withPattern";
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        headers.put("token", token);
        JSONObject requestBody = new JSONObject();
        // Each of the three patterns ends in a wildcard, so every key starting with one of these
        // prefixes is targeted. They are sent as a JSON array, giving the body
        // {"keyPatterns":["knowledgegraph*","tagsystem*","presetlibrary*"]}.
        String[] keyPatterns = {"knowledgegraph*","tagsystem*","presetlibrary*"};
        requestBody.put("keyPatterns", Arrays.asList(keyPatterns));

        log.info("km cache reset url:{}",url);
        // Only the header names are logged, so the token value does not appear in the log.
        log.info("km cache reset headers:{}",headers.keySet());
        log.info("km cache reset request:{}",requestBody);
        // The request is a DELETE that still carries a JSON body; the raw response text is kept
        // for logging and parsing.
        String response = HttpUtil.createRequest(Method.DELETE, url)
                .addHeaders(headers)
                .body(JSON.toJSONString(requestBody))
                .execute().body();
        log.info("km cache reset response:{}",response);
        JSONObject jsonObject = JSON.parseObject(response);
        // Success is judged from the status field inside the JSON body, not from the HTTP status
        // of the reply.
        if (jsonObject.getInteger("status") != 200) {
            throw new BusinessException("调用/restful/service/knowledgegraph/Cache/withPattern接口清理缓存失败！返回信息："+ response);
        }
    }

    /**
     * 更新应用组件清单
     */
    public void updateApplicationComponentList(String appCode, String version, String tenantId){

        String token = iamService.getIntegrationToken(tenantId);
        String url = moduleConfig.getKm().getDomain()+"/restful/service/knowledgegraph/Component/UpdateApplicationComponentList";
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        headers.put("token", token);
        // The body holds only appCode and version, for example {"appCode":"a1","version":"1.0"};
        // the tenant reaches the server only through the token.
        JSONObject requestBody = new JSONObject();
        requestBody.put("appCode", appCode);
        requestBody.put("version", version);

        log.info("updateApplicationComponentList url is -->{}", url);
        log.info("updateApplicationComponentList headers is -->{}", headers.keySet());
        log.info("updateApplicationComponentList request is -->{}", requestBody);
        String response = HttpUtil.createRequest(Method.POST, url)
                .addHeaders(headers)
                .body(JSON.toJSONString(requestBody))
                .execute().body();

        log.info("updateApplicationComponentList response is -->{}", response);
        JSONObject jsonObject = JSON.parseObject(response);
        if (jsonObject.getInteger("status") != 200) {
            throw new BusinessException("调用/restful/service/knowledgegraph/Component/UpdateApplicationComponentList接口更新组件清单失败！返回信息："+ response);
        }
    }

    /**
     * 触发知识集编译发布
     */
    public void compileAndSaveSets(JSONObject requestBody){
        // tenantId travels inside the caller's body. It is read first because the token and the
        // routerKey header both need it, and then it is stripped before the body is sent.
        String tenantId = requestBody.getString("tenantId");
        String token = iamService.getIntegrationToken(tenantId);
        String url = moduleConfig.getKm().getDomain()+"/restful/service/knowledgegraph/Set/CompileAndSaveSets";
        log.info("km url is:"+url);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        headers.put("token", token);
        headers.put("routerKey",tenantId);
        // This removes the key from the caller's own JSONObject, so the caller no longer holds
        // tenantId after the call. Passing the same object a second time would read null as the
        // tenant.
        requestBody.remove("tenantId");
        log.info("compileAndSaveSets request is -->{}", requestBody);
        String response = HttpUtil.createRequest(Method.POST, url)
                .addHeaders(headers)
                .body(JSON.toJSONString(requestBody))
                .execute().body();

        log.info("compileAndSaveSets response is -->{}", response);
        JSONObject jsonObject = JSON.parseObject(response);
        // The null check covers a response text that fastjson parses to null; any other result
        // must carry status 200.
        if (Objects.isNull(jsonObject) || jsonObject.getInteger("status") != 200) {
            throw new BusinessException("调用/restful/service/knowledgegraph/Set/CompileAndSaveSets接口发布套件失败！返回信息："+ response);
        }
    }

    /**
     * 触发KM套件部署
     */
    public void publishEventToKM(JSONObject requestBody){
        // Same body contract as compileAndSaveSets: tenantId is taken out of the caller's object,
        // used for the token and the routerKey header, and not forwarded to km-deployer.
        String tenantId = requestBody.getString("tenantId");
        String token = iamService.getIntegrationToken(tenantId);
        String url = moduleConfig.getKmDeployerService().getDomain()+"/km-deployer-service/publish/event";
        log.info("publish to km url is:"+url);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        headers.put("token", token);
        headers.put("routerKey",tenantId);
        requestBody.remove("tenantId");
        log.info("publishEventToKM request is -->{}", requestBody);
        // An error HTTP status or a non-success code in the body raises a BusinessException.
        HttpResponse httpResponse = HttpUtil.createRequest(Method.POST, url)
                .addHeaders(headers)
                .body(JSON.toJSONString(requestBody))
                .execute();
        String response = httpResponse.body();

        log.info("publishEventToKM response is -->{}", response);
        // The body is parsed only for a 2xx reply (hutool isOk); otherwise resultDto stays null.
        // The single check below therefore covers both an HTTP failure and a body whose code
        // differs from ResultDto.SUCCESS_CODE.
        ResultDto resultDto = httpResponse.isOk() ? JSONObject.parseObject(response, ResultDto.class) : null;
        if (resultDto == null || !ResultDto.SUCCESS_CODE.equals(resultDto.getCode())) {
            // The log line records the HTTP status, which the exception message leaves out.
            log.error("km-deployer-service/publish/event 响应异常:" + httpResponse.getStatus() + " body:" + response);
            throw new BusinessException("/km-deployer-service/publish/event 响应异常：" + response);
        }
    }


    /**
     * 虚拟租户与应用关联（共享数据）
     */
    public void mergeCommonAppRelaWithVirtualTenant(String application,String appVersion,String tenantVersion) throws BusinessException {
        // The tenant is not a parameter here: it is the router key returned by
        // DeployerServiceCurThreadInfoUtils.getRouterKey(), and it is used only to obtain the
        // token.
        String tenantId = DeployerServiceCurThreadInfoUtils.getRouterKey();
        String token = iamService.getIntegrationToken(tenantId);
        String url = moduleConfig.getKm().getDomain() + "/restful/service/knowledgegraph/tenant/connectVirtualTenantToNodes";
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        headers.put("token", token);
        JSONObject body = new JSONObject();
        JSONObject virtualTenantParams = new JSONObject();
        virtualTenantParams.put("application", application);
        virtualTenantParams.put("appVersion", appVersion);
        virtualTenantParams.put("tenantVersion", tenantVersion);
        // The three values sit one level down, giving
        // {"virtualTenantParams":{"application":…,"appVersion":…,"tenantVersion":…}}.
        // deleteCommonAppRelaWithVirtualTenant builds the same shape for its own endpoint.
        body.put("virtualTenantParams", virtualTenantParams);
        log.info("mergeCommonAppRelaWithTenant url is:" + url);
        log.info("mergeCommonAppRelaWithTenant headers is -->{}", headers.keySet());
        log.info("mergeCommonAppRelaWithTenant request is -->{}", body);
        // HttpRequsetUtil returns the reply already parsed into a JSONObject; a null result counts
        // as a failure below.
        JSONObject kmResponse = HttpRequsetUtil.sendHttpRequest(Method.POST, url, headers, body);
        log.info("mergeCommonAppRelaWithTenant response is -->{}", kmResponse);
        // The method returns only for a non-null reply whose status is 200. Every other case falls
        // through to the exception, and a null reply makes the message end in "null".
        if(!Objects.isNull(kmResponse) && kmResponse.getInteger("status") == 200){
            return;
        }
        throw new BusinessException("调用/restful/service/knowledgegraph/tenant/connectVirtualTenantToNodes接口增加应用数据和虚拟租户关系失败！返回信息："+ kmResponse);
    }

    /**
     * 删除虚拟租户与应用关联（共享数据）
     */
    public void deleteCommonAppRelaWithVirtualTenant(String application,String appVersion,String tenantVersion) throws BusinessException {
        // Mirrors mergeCommonAppRelaWithVirtualTenant: the tenant source, headers and body are the
        // same, and only the endpoint path differs.
        String tenantId = DeployerServiceCurThreadInfoUtils.getRouterKey();
        String token = iamService.getIntegrationToken(tenantId);
        String url = moduleConfig.getKm().getDomain() + "/restful/service/knowledgegraph/tenant/deleteVirtualTenantToNodes";
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        headers.put("token", token);
        JSONObject body = new JSONObject();
        JSONObject virtualTenantParams = new JSONObject();
        virtualTenantParams.put("application", application);
        virtualTenantParams.put("appVersion", appVersion);
        virtualTenantParams.put("tenantVersion", tenantVersion);
        body.put("virtualTenantParams", virtualTenantParams);
        log.info("deleteCommonAppRelaWithVirtualTenant url is:" + url);
        log.info("deleteCommonAppRelaWithVirtualTenant headers is -->{}", headers.keySet());
        log.info("deleteCommonAppRelaWithVirtualTenant request is -->{}", body);
        JSONObject kmResponse = HttpRequsetUtil.sendHttpRequest(Method.POST, url, headers, body);
        log.info("deleteCommonAppRelaWithVirtualTenant response is -->{}", kmResponse);
        if(!Objects.isNull(kmResponse) && kmResponse.getInteger("status") == 200){
            return;
        }
        throw new BusinessException("调用/restful/service/knowledgegraph/tenant/deleteVirtualTenantToNodes接口删除应用数据和虚拟租户关系失败！返回信息："+ kmResponse);
    }


    /**
     * Sends a GET with a fixed query to the knowledge-graph test endpoint. routerKey serves both
     * as a header value and as the tenant for the token, and the call throws when the body's
     * status is not 200.
     */
    public void testKgRouterKey(String routerKey){
        String url = moduleConfig.getKm().getDomain() + "/restful/service/knowledgegraph/test/test03?input=1234";
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        // The header name is written "routerkey" here but "routerKey" elsewhere.
        headers.put("routerkey", routerKey);
        headers.put("token", iamService.getIntegrationToken(routerKey));

        log.info("testKgRouterKey url is -->{}", url);
        String response = HttpUtil.createRequest(Method.GET, url)
                .addHeaders(headers)
                .execute().body();
        log.info("testKgRouterKey response is -->{}", response);
        JSONObject jsonObject = JSON.parseObject(response);
        if (jsonObject.getInteger("status") != 200) {
            throw new BusinessException("调用/restful/service/knowledgegraph/test/test03接口失败！返回信息："+ response);
        }
    }


    /**
     * Asks km-deployer to deploy tenant data, authenticated with the token carried in the DTO
     * rather than one from IamService. RestTemplate's message converters serialize the map, whose
     * keys are dataId, fileId and tenantId; the fileId value comes from getFieldId.
     */
    public void kmDeployTenant(TenantDeployParamDto tenantDeployParam) {

        String url = moduleConfig.getKmDeployerService().getDomain() + "/km-deployer-service/publish/deployTenant";
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.add("token",tenantDeployParam.getToken());
        Map<String, Object> param = new HashMap<>();
        param.put("dataId", tenantDeployParam.getDataId());
        param.put("fileId", tenantDeployParam.getFieldId());
        param.put("tenantId", tenantDeployParam.getTenantId());

        HttpEntity<Map<String, Object>> httpEntity = new HttpEntity<>( param, httpHeaders);
        ResponseEntity<String> response = restTemplate.postForEntity(url, httpEntity, String.class);
        // The status is compared with HttpStatus.OK alone, so another 2xx status such as 201 also
        // counts as a failure here.
        if(response.getStatusCode() != HttpStatus.OK){
            log.error("km-deployer-service/publish/deployTenant 请求异常:" + response.getStatusCodeValue() + " body:" + response.getBody());
            throw new BusinessException("/km-deployer-service/publish/deployTenant请求异常:" + response.getStatusCodeValue());
        }

        // The body is read as a ResultDto only for its code; a code other than SUCCESS_CODE is
        // logged with the full body and then thrown.
        ResultDto resultDto = JSONObject.parseObject(response.getBody(), ResultDto.class);
        if(!ResultDto.SUCCESS_CODE.equals(resultDto.getCode())){
            log.error("km-deployer-service/publish/deployTenant 响应异常:" + response.getBody());
            throw new BusinessException("/km-deployer-service/publish/deployTenant 响应异常：" + response.getBody());
        }
    }

    /**
     * Revokes a tenant deployment with the same token source, payload keys and two-stage check as
     * kmDeployTenant: HTTP 200 first, then SUCCESS_CODE in the body.
     */
    public void kmRevokeDeployTenant(TenantDeployParamDto tenantDeployParam) {

        String url = moduleConfig.getKmDeployerService().getDomain() + "/km-deployer-service/publish/revokeDeployTenant";
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.add("token",tenantDeployParam.getToken());
        Map<String, Object> param = new HashMap<>();
        param.put("dataId", tenantDeployParam.getDataId());
        param.put("fileId", tenantDeployParam.getFieldId());
        param.put("tenantId", tenantDeployParam.getTenantId());

        HttpEntity<Map<String, Object>> httpEntity = new HttpEntity<>( param, httpHeaders);
        ResponseEntity<String> response = restTemplate.postForEntity(url, httpEntity, String.class);
        if(response.getStatusCode() != HttpStatus.OK){
            log.error("km-deployer-service/publish/revokeDeployTenant 请求异常:" + response.getStatusCodeValue() + " body:" + response.getBody());
            throw new BusinessException("/km-deployer-service/publish/revokeDeployTenant 请求异常:" + response.getStatusCodeValue());
        }

        ResultDto resultDto = JSONObject.parseObject(response.getBody(), ResultDto.class);
        if(!ResultDto.SUCCESS_CODE.equals(resultDto.getCode())){
            log.error("km-deployer-service/publish/revokeDeployTenant 响应异常:" + response.getBody());
            throw new BusinessException("/km-deployer-service/publish/revokeDeployTenant 响应异常：" + response.getBody());
        }
    }

    /**
     * 推送数据至ADQ
     */
    public void syncPushData(SyncPushDataDto dto){
        // The tenant comes from the DTO and is used only to obtain the token.
        String tenantId = dto.getCurrTenantId();
        String token = iamService.getIntegrationToken(tenantId);
        String url = moduleConfig.getAdq().getDomain() + "/restful/service/knowledgegraph/scene/pushData";
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        headers.put("token", token);
        // currTenantId is cleared on the caller's DTO before serialization, so the pushed JSON
        // leaves that field out (fastjson skips null fields by default). The caller also finds it
        // null after the call.
        dto.setCurrTenantId(null);
        log.info("syncPushData url is:" + url);
        log.info("syncPushData headers is -->{}", headers.keySet());
        log.info("syncPushData request is -->{}", dto);
        // The DTO goes to a JSON string and back into a JSONObject because
        // HttpRequsetUtil.sendHttpRequest takes a JSONObject body.
        JSONObject response = HttpRequsetUtil.sendHttpRequest(Method.POST, url, headers, JSONObject.parseObject(JSON.toJSONString(dto)));
        log.info("syncPushData response is -->{}", response);
        // First check: the reply must exist and its outer status must be 200.
        if(Objects.isNull(response) || response.getInteger("status") != 200){
            throw new BusinessException("调用/restful/service/knowledgegraph/scene/pushData接口推送数据失败！返回信息："+ response);
        }
        // A reply with status 200 can still report failure. If the nested response object carries
        // code 500, the push fails as well; any other inner code, or no inner object at all,
        // counts as success.
        if(Objects.nonNull(response.getJSONObject("response")) && Objects.equals(response.getJSONObject("response").getInteger("code"),500)){
            throw new BusinessException("调用/restful/service/knowledgegraph/scene/pushData接口推送数据失败！返回信息："+ response);
        }
    }


    /**
     * Lists the tenants linked to an app code, sent to the ADQ domain. The router key from
     * DeployerServiceCurThreadInfoUtils serves as the tenant for the token, and appCode is
     * appended to the query string as given.
     */
    public List<TenantVersion> queryTenantByAppCode(String appCode){
        String tenantId = DeployerServiceCurThreadInfoUtils.getRouterKey();
        String token = iamService.getIntegrationToken(tenantId);
        String url = moduleConfig.getAdq().getDomain()
                + "/restful/service/knowledgegraph/tenant/queryTenantByAppCode?appCode="+appCode;

        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.add("token", token);
        HttpEntity<Map<String, String>> httpEntity = new HttpEntity<>(httpHeaders);
        // exchange is used instead of getForEntity because a GET with custom headers needs an
        // HttpEntity, which getForEntity cannot take.
        ResponseEntity<String> response =  restTemplate.exchange(url, HttpMethod.GET, httpEntity, String.class);
        // Only the HTTP status is checked here; the status field in the body is not.
        if (response.getStatusCode() != HttpStatus.OK){
            log.error("/restful/service/knowledgegraph/tenant/queryTenantByAppCode 请求异常:" + response.getStatusCodeValue() + " body:" + response.getBody());
            throw new BusinessException("/restful/service/knowledgegraph/tenant/queryTenantByAppCode 请求异常:" + response.getStatusCodeValue());
        }
        // The TypeReference makes the list elements TenantVersion objects. If the response field
        // is missing, the method returns null rather than an empty list.
        return JSONObject.parseObject(response.getBody()).getObject("response",
                new TypeReference<List<TenantVersion>>() {}.getType());
    }

    /**
     * app部署
     */
    public DeployAppResDto deployApp(DeployAppReqDto deployAppReqDto, String tenantId){
        // Both templates are filled with String.format: message carries a failure reported by the
        // server, and timeout carries the text of any exception caught below.
        String message = "调KM接口异常，失败原因:%s";
        String timeout = "调KM接口超时，失败原因:%s";
        String token = iamService.getIntegrationToken(tenantId);
        String url = moduleConfig.getKmDeployerService().getDomain() + "/km-deployer-service/deploy/deployApp";
        log.info("deployApp url:"+url);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.add("token",token);
        HttpEntity<DeployAppReqDto> httpEntity = new HttpEntity<>( deployAppReqDto, httpHeaders);
        // This id is the UUID with its four hyphens removed, so 36 characters become 32. Every log
        // entry of this call shares it, and the hint text shows it to the user, which lets one
        // failure be matched to its entries.
        String messageId = IdUtil.fastUUID().replace("-", "");
        try {
            ResponseEntity<String> response = restTemplate.postForEntity(url, httpEntity, String.class);
            // A non-200 reply is recorded with AADCS_500_0007, a body code that is not accepted
            // with AADCS_500_0008, and success with SUCCESS. Each entry carries the app id and the
            // serialized request.
            if(response.getStatusCode() != HttpStatus.OK){
                log.error("/km-deployer-service/deploy/deployApp 请求异常:" + response.getStatusCodeValue() + " body:" + response.getBody());
                LogUtils.buildAgileLog(
                        deployAppReqDto.getAppId(),
                        LogUtils.MODULE_AADCS,
                        "deployApp",
                        LogUtils.AADCS_500_0007,
                        JSON.toJSONString(deployAppReqDto),
                        String.format(message,response.getBody()),
                        String.format("请联系平台管理员，并提供消息序列号（%s）",messageId),
                        messageId
                );
                throw new BusinessException("/km-deployer-service/deploy/deployApp 请求异常:" + response.getStatusCodeValue());
            }

            DeployAppResDto deployAppResDto = JSONObject.parseObject(response.getBody(), DeployAppResDto.class);
            // Both SUCCESS_CODE and REPEAT_DEPLOY_CODE are accepted, so redeploying an app returns
            // the parsed response instead of failing; the code in the returned DTO tells the two
            // cases apart.
            if(!ResultDto.SUCCESS_CODE.equals(deployAppResDto.getCode())
                    && !ResultDto.REPEAT_DEPLOY_CODE.equals(deployAppResDto.getCode()) ){
                log.error("/km-deployer-service/deploy/deployApp 响应异常:" + response.getBody());
                LogUtils.buildAgileLog(
                        deployAppReqDto.getAppId(),
                        LogUtils.MODULE_AADCS,
                        "deployApp",
                        LogUtils.AADCS_500_0008,
                        JSON.toJSONString(deployAppReqDto),
                        String.format(message,response.getBody()),
                        String.format("请联系平台管理员，并提供消息序列号（%s）",messageId),
                        messageId
                );
                throw new BusinessException("/km-deployer-service/deploy/deployApp 响应异常：" + response.getBody());
            }

            LogUtils.buildAgileLog(
                    deployAppReqDto.getAppId(),
                    LogUtils.MODULE_AADCS,
                    "deployApp",
                    LogUtils.SUCCESS,
                    JSON.toJSONString(deployAppReqDto),
                    response.getBody(),
                    "",
                    messageId
            );
            return deployAppResDto;
        } catch (Exception e) {
            // This catch also receives the BusinessExceptions thrown above. Those paths therefore
            // write a second entry, coded AADCS_504_0002 with the timeout text, after their 500
            // entry, and then the exception is rethrown unchanged.
            LogUtils.buildAgileLog(
                    deployAppReqDto.getAppId(),
                    LogUtils.MODULE_AADCS,
                    "deployApp",
                    LogUtils.AADCS_504_0002,
                    JSON.toJSONString(deployAppReqDto),
                    String.format(timeout,e.getMessage()),
                    String.format("请等待30秒再重试，如果没有恢复，请联系平台管理员检查%s服务",LogUtils.THIRD_KM),
                    messageId
            );
            // Rethrowing a caught Exception compiles without a throws clause because the try block
            // can throw only unchecked exceptions.
            throw e;
        }
    }

    /**
     * app设定切换
     */
    public DeployAppResDto switchApp(SwitchAppReqDto switchAppReqDto, String tenantId){
        // Follows the same flow as deployApp against the switchApp endpoint, with entries keyed by
        // getApplication. The codes are AADCS_500_0013, AADCS_500_0014 and AADCS_504_0006, while
        // the action name stays deployApp.
        String message = "调KM接口异常，失败原因:%s";
        String timeout = "调KM接口超时，失败原因:%s";
        String token = iamService.getIntegrationToken(tenantId);
        String url = moduleConfig.getKmDeployerService().getDomain() + "/km-deployer-service/deploy/switchApp";
        log.info("switchApp url:"+url);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.add("token",token);
        HttpEntity<SwitchAppReqDto> httpEntity = new HttpEntity<>( switchAppReqDto, httpHeaders);
        String messageId = IdUtil.fastUUID().replace("-", "");
        try {
            ResponseEntity<String> response = restTemplate.postForEntity(url, httpEntity, String.class);
            if(response.getStatusCode() != HttpStatus.OK){
                log.error("/km-deployer-service/deploy/switchApp 请求异常:" + response.getStatusCodeValue() + " body:" + response.getBody());
                LogUtils.buildAgileLog(
                        switchAppReqDto.getApplication(),
                        LogUtils.MODULE_AADCS,
                        "deployApp",
                        LogUtils.AADCS_500_0013,
                        JSON.toJSONString(switchAppReqDto),
                        String.format(message,response.getBody()),
                        String.format("请联系平台管理员，并提供消息序列号（%s）",messageId),
                        messageId
                );
                throw new BusinessException("/km-deployer-service/deploy/switchApp 请求异常:" + response.getStatusCodeValue());
            }

            DeployAppResDto deployAppResDto = JSONObject.parseObject(response.getBody(), DeployAppResDto.class);
            // As in deployApp, REPEAT_DEPLOY_CODE is treated like success and the parsed response
            // is returned.
            if(!ResultDto.SUCCESS_CODE.equals(deployAppResDto.getCode())
                    && !ResultDto.REPEAT_DEPLOY_CODE.equals(deployAppResDto.getCode()) ){
                log.error("/km-deployer-service/deploy/switchApp 响应异常:" + response.getBody());
                LogUtils.buildAgileLog(
                        switchAppReqDto.getApplication(),
                        LogUtils.MODULE_AADCS,
                        "deployApp",
                        LogUtils.AADCS_500_0014,
                        JSON.toJSONString(switchAppReqDto),
                        String.format(message,response.getBody()),
                        String.format("请联系平台管理员，并提供消息序列号（%s）",messageId),
                        messageId
                );
                throw new BusinessException("/km-deployer-service/deploy/deployApp switchApp：" + response.getBody());
            }

            LogUtils.buildAgileLog(
                    switchAppReqDto.getApplication(),
                    LogUtils.MODULE_AADCS,
                    "deployApp",
                    LogUtils.SUCCESS,
                    JSON.toJSONString(switchAppReqDto),
                    response.getBody(),
                    "",
                    messageId
            );
            return deployAppResDto;
        } catch (Exception e) {
            // The BusinessExceptions from the two checks above also land here, so a failed switch
            // gets both its 500 entry and this AADCS_504_0006 entry.
            LogUtils.buildAgileLog(
                    switchAppReqDto.getApplication(),
                    LogUtils.MODULE_AADCS,
                    "deployApp",
                    LogUtils.AADCS_504_0006,
                    JSON.toJSONString(switchAppReqDto),
                    String.format(timeout,e.getMessage()),
                    String.format("请等待30秒再重试，如果没有恢复，请联系平台管理员检查%s服务", LogUtils.THIRD_KM),
                    messageId
            );
            throw e;
        }
    }

    /**
     * Fetches deployment logs for one event id. The id goes in a JSON body, the token and
     * routerKey headers both come from tenantId, and the parsed DeployLogResDto is returned only
     * when its code equals SUCCESS_CODE.
     */
    public DeployLogResDto deployLogs(String eventId, String tenantId){

        String token = iamService.getIntegrationToken(tenantId);
        String url = moduleConfig.getKmDeployerService().getDomain() + "/km-deployer-service/deploy/deployLogs";
        log.info("deployLogs url:"+url);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.add("token",token);
        httpHeaders.add("routerKey",tenantId);
        Map<String, String> params = new HashMap<>();
        params.put("eventId", eventId);
        HttpEntity<Map<String, String>> httpEntity = new HttpEntity<>(params, httpHeaders);
        try{
            ResponseEntity<String> response = restTemplate.postForEntity(url, httpEntity, String.class);
            if(response.getStatusCode() != HttpStatus.OK){
                log.error("/km-deployer-service/publish/deployLogs 请求异常:" + response.getStatusCodeValue() + " body:" + response.getBody());
                throw new BusinessException("/km-deployer-service/publish/deployLogs 请求异常:" + response.getStatusCodeValue());
            }

            DeployLogResDto resultDto = JSONObject.parseObject(response.getBody(), DeployLogResDto.class);
            if(!ResultDto.SUCCESS_CODE.equals(resultDto.getCode())){
                log.error("/km-deployer-service/publish/deployLogs 响应异常:" + response.getBody());
                throw new BusinessException("/km-deployer-service/publish/deployLogs：" + response.getBody());
            }
            return resultDto;
        }catch (Exception e){
            throw e;
        }
    }

    /**
     * 指定切换esp action
     */
    public List<EspActionIdSwitchResDto> assignSwitchEspAction(String token,String id,String actionIds){

        // id and actionIds are placed in the query string as given, so actionIds reaches the
        // server as a single string value.
        String url = moduleConfig.getKmDeployerService().getDomain()
                + "/km-deployer-service/deploy/assignSwitchEspAction?id=" + id + "&actionIds=" + actionIds;
        log.info("assignSwitchEspAction url:"+url);
        HttpHeaders httpHeaders = new HttpHeaders();
        // The token comes from the caller, not from IamService.
        httpHeaders.add("token",token);
        HttpEntity<Map<String, String>> httpEntity = new HttpEntity<>(httpHeaders);
        try{
            ResponseEntity<String> response =  restTemplate.exchange(url, HttpMethod.GET, httpEntity, String.class);
            if(response.getStatusCode() != HttpStatus.OK){
                log.error("/km-deployer-service/deploy/assignSwitchEspAction 请求异常:" + response.getStatusCodeValue() + " body:" + response.getBody());
                throw new BusinessException("/km-deployer-service/deploy/assignSwitchEspAction 请求异常:" + response.getStatusCodeValue());
            }
            // The generic TypeReference keeps the element type, so getData yields
            // EspActionIdSwitchResDto objects instead of plain JSON maps.
            ResultDto<List<EspActionIdSwitchResDto>> resultDto = JSONObject.parseObject(response.getBody(),
                    new TypeReference<ResultDto<List<EspActionIdSwitchResDto>>>() {});
            if(!ResultDto.SUCCESS_CODE.equals(resultDto.getCode())){
                log.error("/km-deployer-service/deploy/assignSwitchEspAction 响应异常:" + response.getBody());
                throw new BusinessException("/km-deployer-service/deploy/assignSwitchEspAction：" + response.getBody());
            }
            return resultDto.getData();
        }catch (RestClientException e){
            throw e;
        }
    }

    /**
     * 撤销环境发布
     */
    public void revokeApp(KmRevokeAppParamDto kmRevokeAppParam,String token){

        // The token comes from the caller. No HTTP status is checked; only the code in the body,
        // read through DeployLogResDto, decides whether the revoke succeeded.
        String url = moduleConfig.getKmDeployerService().getDomain() + "/km-deployer-service/deploy/revokeApp";
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.add("token",token);
        Map<String, String> headers = new HashMap<>();
        HttpEntity<KmRevokeAppParamDto> httpEntity = new HttpEntity<>( kmRevokeAppParam, httpHeaders);
        try{
            ResponseEntity<String> response = restTemplate.postForEntity(url, httpEntity, String.class);
            DeployLogResDto resultDto = JSONObject.parseObject(response.getBody(), DeployLogResDto.class);
            if(!ResultDto.SUCCESS_CODE.equals(resultDto.getCode())){
                log.error("/km-deployer-service/deploy/revokeApp 响应异常:" + response.getBody());
                throw new BusinessException("/km-deployer-service/deploy/revokeApp：" + response.getBody());
            }
        }catch (Exception e){
            throw e;
        }
    }

    /**
     * 更新环境版本号
     */
    public void updateVersion(TenantVersionUpdateReqDto tenantVersionUpdateReqDto,String tenantId){

        // Like revokeApp, success rests only on the body code read through DeployLogResDto; here
        // the token is fetched for tenantId.
        String token = iamService.getIntegrationToken(tenantId);
        String url = moduleConfig.getKmDeployerService().getDomain() + "/km-deployer-service/deploy/updateVersion";
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.add("token",token);
        HttpEntity<TenantVersionUpdateReqDto> httpEntity = new HttpEntity<>(tenantVersionUpdateReqDto, httpHeaders);
        try{
            ResponseEntity<String> response = restTemplate.postForEntity(url, httpEntity, String.class);
            DeployLogResDto resultDto = JSONObject.parseObject(response.getBody(), DeployLogResDto.class);
            if(!ResultDto.SUCCESS_CODE.equals(resultDto.getCode())){
                log.error("/km-deployer-service/deploy/updateVersion 响应异常:" + response.getBody());
                throw new BusinessException("/km-deployer-service/deploy/updateVersion：" + response.getBody());
            }
        }catch (Exception e){
            throw e;
        }
    }

    /**
     * 机制一次编译
     */
    public void applyMechanisms(JSONObject requestBody,String tenantId){
        // The caller's body is sent unchanged. The tenant only selects the token, and no routerKey
        // header is added.
        String token = iamService.getIntegrationToken(tenantId);
        String url = moduleConfig.getKm().getDomain() + "/restful/service/knowledgegraph/mechanismDesign/applyMechanisms";
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        headers.put("token", token);
        String response = HttpUtil.createRequest(Method.POST, url)
                .addHeaders(headers)
                .body(JSON.toJSONString(requestBody))
                .execute().body();

        log.info("applyMechanisms response is -->{}", response);
        JSONObject jsonObject = JSON.parseObject(response);
        // Success means a body status of 200, the knowledge-graph convention used by the calls on
        // the KM domain.
        if (jsonObject.getInteger("status") != 200) {
            throw new BusinessException("调用/restful/service/knowledgegraph/mechanismDesign/applyMechanisms 接口机制一次编译失败！返回信息："+ response);
        }
    }

    /**
     * Reads a tenant's name and version from the knowledge-graph service and packs them, together
     * with the given id, into a TenantVersion. This request carries no token header.
     */
    public TenantVersion queryTenantVersionByTenant(String tenantId){
        String url = moduleConfig.getKm().getDomain()
                + "/restful/service/knowledgegraph/tenant/tenant?tenantId="+tenantId;
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");

        log.info("queryTenantVersionByTenant url is -->{}", url);
        String response = HttpUtil.createRequest(Method.GET, url)
                .addHeaders(headers)
                .execute().body();

        log.info("queryTenantVersionByTenant response is -->{}", response);
        JSONObject jsonObject = JSON.parseObject(response);
        if (jsonObject.getInteger("status") != 200) {
            throw new BusinessException("调用/restful/service/knowledgegraph/tenant/tenant接口失败！返回信息："+ response);
        }
        // Three cases throw: a body status other than 200, no response object, or a blank version.
        // A missing tenantName is allowed and simply stays null.
        JSONObject jsonObjectResponse = jsonObject.getJSONObject("response");
        if (jsonObjectResponse == null) {
            throw new BusinessException("未获取到该租户的版本信息");
        }
        String tenantName = jsonObjectResponse.getString("tenantName");
        String version = jsonObjectResponse.getString("version");
        if (StringUtils.isBlank(version)) {
            throw new BusinessException("未获取到该租户的版本信息");
        }
        TenantVersion tenantVersion = new TenantVersion();
        tenantVersion.setTenantId(tenantId);
        tenantVersion.setTenantName(tenantName);
        tenantVersion.setVersion(version);

        return tenantVersion;
    }

    /**
     * 清除环境下的指定App
     */
    public void deployCleanApp(String tenantId, String sourceId, String appId) {
        // When deleteFlag is false, nothing is sent and the else branch throws at once.
        if (deleteFlag) {
            String token = iamService.getIntegrationToken(tenantId);
            String url = moduleConfig.getKmDeployerService().getDomain() + "/km-deployer-service/deploy/cleanApp";
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json; charset=UTF-8");
            headers.put("token", token);
            HashMap<String, Object> paramMap = new HashMap<>();
            paramMap.put("sourceId", sourceId);
            paramMap.put("appId", appId);
            log.info("request deployCleanApp method param is:{}",JSON.toJSONString(paramMap));
            String response = HttpUtil.createRequest(Method.POST, url)
                    .addHeaders(headers)
                    .body(JSON.toJSONString(paramMap))
                    .execute().body();

            log.info("deployCleanApp response is -->{}", response);
            JSONObject jsonObject = JSON.parseObject(response);
            // This endpoint signals success with code 0 in the body, not with a status of 200 as
            // the knowledge-graph calls do.
            if (jsonObject.getInteger("code") != 0) {
                throw new BusinessException("调用/km-deployer-service/deploy/cleanApp km清除应用失败！返回信息："+ response);
            }
        } else {
            throw new BusinessException("km 正式区数据不允许删除");
        }
    }

    /**
     * 按租户同步业务变量数据
     */
    public void syncVariableData(SyncPushDataDto dto){
        // One token, taken for currTenantId, is used for every request in the loop below.
        String tenantId = dto.getCurrTenantId();
        String token = iamService.getIntegrationToken(tenantId);
        String url = moduleConfig.getTdd().getDomain() + "/deliverydesigner/businessVariablesValueController/syncData";
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        headers.put("token", token);
        log.info("syncVariableData url is:" + url);
        log.info("syncVariableData headers is -->{}", headers.keySet());
        List<TenantUser> tenantUsers = dto.getTenantUsers();
        // One POST is sent per tenant user, each with the body {tenantId, appCode}. An empty list
        // sends nothing, and the first failure throws, leaving the earlier tenants already synced.
        for (TenantUser user : tenantUsers) {
            JSONObject body = new JSONObject();
            body.put("tenantId",user.getTenantId());
            // Only the first app code is used, for every tenant, so getAppCodes must hold at least
            // one element.
            body.put("appCode",dto.getAppCodes().get(0));
            log.info("syncVariableData request is -->{}", body);
            JSONObject response = HttpRequsetUtil.sendHttpRequest(Method.POST, url, headers, JSONObject.parseObject(JSON.toJSONString(body)));
            log.info("syncVariableData response is -->{}", response);
            // The reply must exist and carry code 0; any other code, or a null reply, stops the
            // loop.
            if(Objects.isNull(response) || response.getInteger("code") != 0){
                throw new BusinessException("调用/deliverydesigner/businessVariablesValueController/syncData接口推送数据失败！返回信息："+ response);
            }
        }
    }

    /**
     * 编译部署服务-通用范式部署
     */
    public DeployAppResDto commonParadigmDeploy(CommonParadigmDeployDto deployDto, String tenantId){
        // Uses the same two checks as deployApp against the paradigm endpoint and accepts
        // SUCCESS_CODE or REPEAT_DEPLOY_CODE. It writes no agile log entries and creates no
        // message id.
        String token = iamService.getIntegrationToken(tenantId);
        String url = moduleConfig.getKmDeployerService().getDomain() + "/km-deployer-service/paradigm/deploy/deployApp";
        log.info("commonParadigmDeploy url:{}",url);
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.add("token",token);
        HttpEntity<CommonParadigmDeployDto> httpEntity = new HttpEntity<>( deployDto, httpHeaders);
        try {
            ResponseEntity<String> response = restTemplate.postForEntity(url, httpEntity, String.class);
            if(response.getStatusCode() != HttpStatus.OK){
                log.error("/km-deployer-service/paradigm/deploy/deployApp 请求异常:" + response.getStatusCodeValue() + " body:" + response.getBody());
                throw new BusinessException("/km-deployer-service/paradigm/deploy/deployApp 请求异常:" + response.getStatusCodeValue());
            }
            // The body is parsed as a DeployAppResDto and returned to the caller once its code is
            // accepted.
            DeployAppResDto deployAppResDto = JSONObject.parseObject(response.getBody(), DeployAppResDto.class);
            if(!ResultDto.SUCCESS_CODE.equals(deployAppResDto.getCode())
                    && !ResultDto.REPEAT_DEPLOY_CODE.equals(deployAppResDto.getCode()) ){
                log.error("/km-deployer-service/paradigm/deploy/deployApp 响应异常:" + response.getBody());
                throw new BusinessException("/km-deployer-service/paradigm/deploy/deployApp 响应异常：" + response.getBody());
            }
            return deployAppResDto;
        } catch (Exception e) {
            throw e;
        }
    }


}
