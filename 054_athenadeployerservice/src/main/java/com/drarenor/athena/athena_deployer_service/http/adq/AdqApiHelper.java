/*
 * Wraps outbound HTTP calls to the km and adq services for clearing caches, pushing data,
 * deploying and switching app versions, and reading deploy records. Each public method first gets
 * an integration token from IamService for a tenant, builds the URL from a domain in ModuleConfig,
 * and sends the token in a "token" header. cacheReset and syncPushData send requests through
 * hutool and check a "status" field in the JSON body. The other three post through the injected
 * RestTemplate, require HTTP 200, and treat a nested response.code of 500 as failure. Deploy and
 * switch return only the eventId from the response, while deployLogs fetches a record by eventId;
 * failures surface as BusinessException.
 */
package com.drarenor.athena.athena_deployer_service.http.adq;

import cn.hutool.core.util.IdUtil;
import cn.hutool.http.HttpUtil;
import cn.hutool.http.Method;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.http.km.dto.DeployAppReqDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.DeployAppResDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.DeployLogResDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.SwitchAppReqDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.SyncPushDataDto;
import com.drarenor.athena.athena_deployer_service.service.iam.IamService;
import com.drarenor.athena.athena_deployer_service.util.HttpRequsetUtil;
import com.drarenor.athena.athena_deployer_service.util.LogUtils;
import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.config.ModuleConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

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
 * 调用adq服务接口
 **/
@Component
@Slf4j
public class AdqApiHelper {

    /**
     * Source of the km and adq base domains that each method prefixes to its path.
     */
    @Autowired
    private ModuleConfig moduleConfig;

    /**
     * Supplies the per-tenant integration token that every call sends as the "token" header.
     */
    @Autowired
    private IamService iamService;

    /**
     * Used by deployFlagshipApp, switchFlagshipApp and deployLogs; the first two methods use
     * hutool instead.
     */
    @Autowired
    private RestTemplate restTemplate;

    /**
     * Bound from the deleteApplication property, defaulting to true when the property is absent.
     */
    @Value("${deleteApplication:true}")
    private boolean deleteFlag;

    /**
     * 通知km清理缓存
     */
    public void cacheReset(String tenantId) {

        // Token is fetched for the given tenant before the request is built, so a failure there
        // stops the call early.
        String token = iamService.getIntegrationToken(tenantId);

        // Targets the km domain, not the adq domain used by every other method here.
        String url = moduleConfig.getKm().getDomain() + "/restful/service/knowledgegraph/Cache/withPattern";

        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json; charset=UTF-8");
        header.put("token", token);
        JSONObject bodyObj = new JSONObject();
        // The three wildcard patterns select the cache key prefixes that km should delete.
        bodyObj.put("keyPatterns", Arrays.asList("knowledgegraph*", "tagsystem*", "presetlibrary*"));
        log.info("km cache reset url:{}", url);
        // Only header names are logged, so the token value stays out of the log.
        log.info("km cache reset headers:{}", header.keySet());
        log.info("km cache reset request:{}", bodyObj);
        // Sends a DELETE that carries a JSON body, then reads the response body as a string.
        String resStr = HttpUtil.createRequest(Method.DELETE, url)
                .addHeaders(header).body(JSON.toJSONString(bodyObj))
                .execute()
                .body();
        log.info("km cache reset response:{}", resStr);

        JSONObject resObj = JSON.parseObject(resStr);
        // Success is judged by the "status" field inside the returned JSON, not by the HTTP status
        // line.
        if (resObj.getInteger("status") != 200) {
            throw new BusinessException("\u8c03\u7528/restful/service/knowledgegraph/Cache/withPattern\u63a5\u53e3\u6e05\u7406\u7f13\u5b58\u5931\u8d25\uff01\u8fd4\u56de\u4fe1\u606f\uff1a" + resStr);
        }
    }

    /**
     * 通知adq推送数据
     */
    public void syncPushData(SyncPushDataDto syncPushDataDto) {

        // The tenant id is read here because the next steps clear it from the DTO.
        String tenantId = syncPushDataDto.getCurrTenantId();

        String token = iamService.getIntegrationToken(tenantId);

        String url = moduleConfig.getAdq().getDomain() + "/restful/service/knowledgegraph/scene/pushData";

        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json; charset=UTF-8");
        header.put("token", token);
        // Clearing the tenant id keeps it out of the pushed body, since fastjson omits null fields
        // by default; this changes the caller's DTO, which still reads null after the call.
        syncPushDataDto.setCurrTenantId(null);
        log.info("syncPushData url is:" + url);
        log.info("syncPushData headers is -->{}", header.keySet());
        log.info("syncPushData request is -->{}", syncPushDataDto);
        // The round trip through a JSON string turns the DTO into the JSONObject that
        // HttpRequsetUtil takes.
        JSONObject res = HttpRequsetUtil.sendHttpRequest(Method.POST, url, header, JSONObject.parseObject(JSON.toJSONString(syncPushDataDto)));
        log.info("syncPushData response is -->{}", res);
        // A null result or any body status other than 200 fails at once, before the nested
        // response is read.
        if (Objects.isNull(res) || res.getInteger("status") != 200) {
            throw new BusinessException("\u8c03\u7528/restful/service/knowledgegraph/scene/pushData\u63a5\u53e3\u63a8\u9001\u6570\u636e\u5931\u8d25\uff01\u8fd4\u56de\u4fe1\u606f\uff1a" + res);
        }
        //判断返回code为500
        if (Objects.nonNull(res.getJSONObject("response")) && Objects.equals(res.getJSONObject("response").getInteger("code"), 500)) {
            // Reached only when status was 200 but response.code equals 500; a missing response or
            // code passes through Objects.equals and the method returns normally.
            throw new BusinessException("\u8c03\u7528/restful/service/knowledgegraph/scene/pushData\u63a5\u53e3\u63a8\u9001\u6570\u636e\u5931\u8d25\uff01\u8fd4\u56de\u4fe1\u606f\uff1a" + res);
        }
    }

    /**
     * adq发版接口
     */
    public DeployAppResDto deployFlagshipApp(DeployAppReqDto deployAppReqDto, String tenantId) {
        // Both templates take one %s: the response body for the error case, the exception message
        // for the catch case.
        String faileMsg = "\u8c03adq\u63a5\u53e3\u5f02\u5e38\uff0c\u5931\u8d25\u539f\u56e0:%s";
        String timeoutMsg = "\u8c03adq\u63a5\u53e3\u8d85\u65f6\uff0c\u5931\u8d25\u539f\u56e0:%s";

        // Token comes from the tenantId argument, unlike switchFlagshipApp, which uses a tenant
        // carried in its DTO.
        String token = iamService.getIntegrationToken(tenantId);

        String url = moduleConfig.getAdq().getDomain() + "/agiledataquery/deploy/deployApp";
        log.info("deployFlagshipApp url:" + url);

        HttpHeaders headers = new HttpHeaders();
        headers.add("token", token);
        HttpEntity<DeployAppReqDto> formEntity = new HttpEntity<>(deployAppReqDto, headers);
        // A 36-character UUID minus its four dashes gives a 32-character id; the same id goes into
        // the log entry and into the text shown to the user.
        String messageId = IdUtil.fastUUID().replace("-", "");
        try {
            // The DTO is serialized as the POST body alongside the token header, and the reply is
            // kept as a raw string.
            ResponseEntity<String> responseEntity = restTemplate.postForEntity(url, formEntity, String.class);

            // Any status other than exactly 200, such as 201 or 202, is treated as failure.
            if (responseEntity.getStatusCode() != HttpStatus.OK) {
                log.error("/agiledataquery/deploy/deployApp \u8bf7\u6c42\u5f02\u5e38:" + responseEntity.getStatusCodeValue() + " body:" + responseEntity.getBody());
                //记录日志
                LogUtils.buildAgileLog(deployAppReqDto.getAppId(), LogUtils.MODULE_AADCS, "deployFlagshipApp",
                        LogUtils.AADCS_500_0007, JSON.toJSONString(deployAppReqDto),
                        String.format(faileMsg, responseEntity.getBody()),
                        String.format("\u8bf7\u8054\u7cfb\u5e73\u53f0\u7ba1\u7406\u5458\uff0c\u5e76\u63d0\u4f9b\u6d88\u606f\u5e8f\u5217\u53f7\uff08%s\uff09", messageId),
                        messageId);
                // This exception is thrown inside the try, so the catch below also logs it with
                // the timeout code, and a non-200 reply leaves two log entries.
                throw new BusinessException("/agiledataquery/deploy/deployApp \u8bf7\u6c42\u5f02\u5e38:" + responseEntity.getStatusCodeValue());
            }

            // Parsed only after the status check, so a non-200 body is never read as JSON here.
            JSONObject res = JSONObject.parseObject(responseEntity.getBody());
            //判断返回code为500
            if (Objects.nonNull(res.getJSONObject("response")) && Objects.equals(res.getJSONObject("response").getInteger("code"), 500)) {
                throw new BusinessException("\u8c03\u7528/agiledataquery/deploy/deployApp\u63a5\u53e3\u53d1\u7248\u5931\u8d25\uff01\u8fd4\u56de\u4fe1\u606f\uff1a" + responseEntity);
            }

            DeployAppResDto deployAppResDto = new DeployAppResDto();
            JSONObject reponse = res.getJSONObject("response");
            // eventId is the only field filled in the returned DTO.
            deployAppResDto.setEventId(reponse.getString("eventId"));
            return deployAppResDto;

        } catch (Exception e) {
            //记录日志
            LogUtils.buildAgileLog(deployAppReqDto.getAppId(), LogUtils.MODULE_AADCS, "deployFlagshipApp",
                    LogUtils.AADCS_504_0002, JSON.toJSONString(deployAppReqDto),
                    String.format(timeoutMsg, e.getMessage()),
                    String.format("\u8bf7\u7b49\u5f8530\u79d2\u518d\u91cd\u8bd5\uff0c\u5982\u679c\u6ca1\u6709\u6062\u590d\uff0c\u8bf7\u8054\u7cfb\u5e73\u53f0\u7ba1\u7406\u5458\u68c0\u67e5%s\u670d\u52a1", "ADQ"),
                    messageId);
            // The original exception is rethrown unchanged after logging, so callers see either
            // BusinessException or whatever RestTemplate raised.
            throw e;
        }
    }

    /**
     * adq切版接口
     */
    public DeployAppResDto switchFlagshipApp(SwitchAppReqDto switchAppReqDto, String tenantId) {
        String faileMsg = "\u8c03adq\u63a5\u53e3\u5f02\u5e38\uff0c\u5931\u8d25\u539f\u56e0:%s";
        String timeoutMsg = "\u8c03adq\u63a5\u53e3\u8d85\u65f6\uff0c\u5931\u8d25\u539f\u56e0:%s";

        // Token is fetched for the deploy tenant carried in the request DTO.
        String token = iamService.getIntegrationToken(switchAppReqDto.getDeployTenantId());

        String url = moduleConfig.getAdq().getDomain() + "/agiledataquery/deploy/switchApp";
        log.info("switchFlagshipApp url:" + url);

        HttpHeaders headers = new HttpHeaders();
        headers.add("token", token);
        HttpEntity<SwitchAppReqDto> formEntity = new HttpEntity<>(switchAppReqDto, headers);
        // Same 32-character id scheme as in deployFlagshipApp, shared by the log entry and the
        // user hint.
        String messageId = IdUtil.fastUUID().replace("-", "");
        try {
            ResponseEntity<String> responseEntity = restTemplate.postForEntity(url, formEntity, String.class);

            // Mirrors deployFlagshipApp: any status other than 200 is logged under its own error
            // code and thrown, and the catch then logs it again.
            if (responseEntity.getStatusCode() != HttpStatus.OK) {
                log.error("/agiledataquery/deploy/switchApp \u8bf7\u6c42\u5f02\u5e38:" + responseEntity.getStatusCodeValue() + " body:" + responseEntity.getBody());
                //记录日志
                LogUtils.buildAgileLog(switchAppReqDto.getApplication(), LogUtils.MODULE_AADCS, "switchFlagshipApp",
                        LogUtils.AADCS_500_0013, JSON.toJSONString(switchAppReqDto),
                        String.format(faileMsg, responseEntity.getBody()),
                        String.format("\u8bf7\u8054\u7cfb\u5e73\u53f0\u7ba1\u7406\u5458\uff0c\u5e76\u63d0\u4f9b\u6d88\u606f\u5e8f\u5217\u53f7\uff08%s\uff09", messageId),
                        messageId);
                throw new BusinessException("/agiledataquery/deploy/switchApp \u8bf7\u6c42\u5f02\u5e38:" + responseEntity.getStatusCodeValue());
            }

            JSONObject res = JSONObject.parseObject(responseEntity.getBody());
            //判断返回code为500
            if (Objects.nonNull(res.getJSONObject("response")) && Objects.equals(res.getJSONObject("response").getInteger("code"), 500)) {
                // Only a response.code of exactly 500 fails here; other codes fall through to
                // reading eventId.
                throw new BusinessException("\u8c03\u7528/agiledataquery/deploy/switchApp\u63a5\u53e3\u5207\u7248\u5931\u8d25\uff01\u8fd4\u56de\u4fe1\u606f\uff1a" + responseEntity);
            }

            DeployAppResDto deployAppResDto = new DeployAppResDto();
            JSONObject reponse = res.getJSONObject("response");
            // The switch result reuses DeployAppResDto and carries only eventId.
            deployAppResDto.setEventId(reponse.getString("eventId"));
            return deployAppResDto;

        } catch (Exception e) {
            //记录日志
            LogUtils.buildAgileLog(switchAppReqDto.getApplication(), LogUtils.MODULE_AADCS, "switchFlagshipApp",
                    LogUtils.AADCS_504_0006, JSON.toJSONString(switchAppReqDto),
                    String.format(timeoutMsg, e.getMessage()),
                    String.format("\u8bf7\u7b49\u5f8530\u79d2\u518d\u91cd\u8bd5\uff0c\u5982\u679c\u6ca1\u6709\u6062\u590d\uff0c\u8bf7\u8054\u7cfb\u5e73\u53f0\u7ba1\u7406\u5458\u68c0\u67e5%s\u670d\u52a1", "ADQ"),
                    messageId);
            // Rethrows the original exception once the switch failure is logged.
            throw e;
        }
    }

    /**
     * adq发版记录
     */
    public DeployLogResDto deployLogs(String eventId, String tenantId) {

        String token = iamService.getIntegrationToken(tenantId);

        String url = moduleConfig.getAdq().getDomain() + "/agiledataquery/deploy/deployLogs";
        log.info("deployLogs url:" + url);

        HttpHeaders headers = new HttpHeaders();
        headers.add("token", token);
        // The tenant id is also sent as routerKey, in addition to the token obtained for the same
        // tenant.
        headers.add("routerKey", tenantId);
        Map<String, String> params = new HashMap<>();
        // The body is a single-key map, for example {"eventId": "abc"}, serialized to JSON by
        // RestTemplate.
        params.put("eventId", eventId);
        HttpEntity<Map<String, String>> formEntity = new HttpEntity<>(params, headers);
        try {
            ResponseEntity<String> responseEntity = restTemplate.postForEntity(url, formEntity, String.class);

            // Unlike deploy and switch, failures here are only logged to the console, with no
            // agile log entry or message id.
            if (responseEntity.getStatusCode() != HttpStatus.OK) {
                log.error("/agiledataquery/publish/deployLogs \u8bf7\u6c42\u5f02\u5e38:" + responseEntity.getStatusCodeValue() + " body:" + responseEntity.getBody());
                throw new BusinessException("/agiledataquery/publish/deployLogs \u8bf7\u6c42\u5f02\u5e38:" + responseEntity.getStatusCodeValue());
            }
            JSONObject res = JSONObject.parseObject(responseEntity.getBody());
            //判断返回code为500
            if (Objects.nonNull(res.getJSONObject("response")) && Objects.equals(res.getJSONObject("response").getInteger("code"), 500)) {
                throw new BusinessException("\u8c03\u7528/agiledataquery/deploy/deployLogs\u63a5\u53e3\u67e5\u8be2\u53d1\u7248\u8bb0\u5f55\u5931\u8d25\uff01\u8fd4\u56de\u4fe1\u606f\uff1a" + responseEntity);
            }
            // The nested response object is turned into a string and parsed again to map it onto
            // DeployLogResDto fields.
            return JSONObject.parseObject(JSON.toJSONString(res.getJSONObject("response")), DeployLogResDto.class);
        } catch (Exception e) {
            throw e;
        }
    }
}
