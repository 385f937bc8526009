/*
 * Forwards requests from this service to a remote HTTP service whose base address comes from
 * configuration, one endpoint per method: exception and debug reports, a usage-count change, file
 * records, auto-data reports, AI boards and a scene display type. Each method builds JSON headers
 * carrying the caller's token and the tenant id as "Routerkey", wraps its payload in an HttpEntity
 * and calls the shared RestTemplate. The three reporting methods turn any failure into a business
 * exception from ErrorCodeEnum, and timeouts or connection errors map to a separate code. Every
 * other method logs a failed call and returns false or null instead. Only the injected client and
 * base URL are shared, so the calls are independent and need no order.
 */
package com.drarenor.athena.adt.domain.echo.impl;

import com.drarenor.athena.adt.agileReport.constant.ErrorCodeEnum;
import com.drarenor.athena.adt.agileReport.constant.TroubleToolCodeEnum;
import com.drarenor.athena.adt.domain.dto.AgileDataFileShowDTO;
import com.drarenor.athena.adt.domain.dto.SnapDataInfoDTO;
import com.drarenor.athena.adt.domain.dto.aiBoard.AIBoardDTO;
import com.drarenor.athena.adt.domain.dto.autoData.AgileDataAutoDataDTO;
import com.drarenor.athena.adt.domain.dto.echo.AgileDataFileDTO;
import com.drarenor.athena.adt.domain.dto.echo.EchoSubmitReq;
import com.drarenor.athena.adt.domain.echo.EchoService;
import com.drarenor.athena.adt.util.LogUtils;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.appcore.util.JsonUtils;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

@Service
@Slf4j
public class EchoServiceImpl implements EchoService {

    /**
     * Marked not required, so the application context can start without a RestTemplate bean. In
     * that case the field stays null, and every exchange call throws NullPointerException inside
     * its try block. The reporting methods then throw ECHO_GET_FAIL, and the others return false
     * or null.
     */
    @Autowired(required = false)
    private RestTemplate restTemplate;


    /**
     * Base address that every endpoint path is appended to by plain string concatenation with no
     * separator added. A configured value ending in "/" therefore yields a double slash before
     * "api". The colon supplies an empty default when the property is absent, so the URL is then
     * only the path.
     */
    @Value("${agiledataecho.url:}")
    private String echoUrl;

    /**
     * Posts an exception report and only logs the reply. It returns nothing on success and throws
     * on any failure, so callers learn of a problem only through the exception.
     */
    @Override
    public void echoSubmit(EchoSubmitReq echoSubmitReq, String token, String tenantId) {
        // Start time in milliseconds, read only by the timeout log below. For example, a start at
        // 1000 and a timeout caught at 4000 logs an elapsed time of 3000.
        long getQuerySchemaTook = System.currentTimeMillis();
        LogDto logDto = new LogDto("上报echo 业务日志 入参 echoSubmit :{} ", JsonUtils.objectToString(echoSubmitReq));
        log.info(logDto.toString());
        String url = echoUrl + "/api/ai/agile/echo/exception/submit";
        // 设置请求头
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // Every method sets these same two headers, and the tenant id always travels under the
        // name "Routerkey", not as a body field.
        headers.set("token", token);
        headers.set("Routerkey", tenantId);

        // 创建请求实体
        HttpEntity<EchoSubmitReq> httpEntity = new HttpEntity<>(echoSubmitReq, headers);

        try {
             // The anonymous ParameterizedTypeReference subclass keeps the generic type after
             // erasure so the wrapper is deserialized as BaseResultDTO. The wildcard leaves the
             // payload untyped, and that is enough here because the reply is only logged.
             ResponseEntity<BaseResultDTO<?>> response = restTemplate.exchange(url, HttpMethod.POST, httpEntity, new ParameterizedTypeReference<BaseResultDTO<?>>() {
            });

            LogDto logReturnDto = new LogDto("上报echo 业务日志 返参：" + response);
            log.info(logReturnDto.toString());

        } catch (ResourceAccessException e) {
            // This catch must come before the general Exception catch, or Java rejects the general
            // one as unreachable. An exception thrown from a catch block is not caught by the
            // sibling catch, so ECHO_REALTIME_FAIL reaches the caller unchanged.
            log.error("{} :耗时:{},问题位置:{},问题描述:{},错误内容:{},可能原因及排错指引导:{}", "agiledata_ADT_", System.currentTimeMillis()-getQuerySchemaTook, "敏捷数据助理入口(ADT)->上报echo 业务日志(ECHO) echoSubmit", "调用ADE接口超时 ResourceAccessException", JsonUtils.objectToString(echoSubmitReq), "请联系平台处理");
            throw ErrorCodeEnum.ECHO_REALTIME_FAIL.getBusinessException();
        } catch (Exception e) {
            // Reached for any other failure, including a null client or a deserialization error.
            // The exception message is logged, but the original exception is not chained into the
            // business exception that is thrown.
            log.error("{}, 请求body：{}, 报错信息：{}" , ErrorCodeEnum.ECHO_GET_FAIL.getErrCode(), JsonUtils.objectToString(echoSubmitReq), e.getMessage());
            throw ErrorCodeEnum.ECHO_GET_FAIL.getBusinessException();
        }
    }

    /**
     * Same flow and the same error mapping as echoSubmit, but posts to the Mongo submit path. A
     * timeout still yields ECHO_REALTIME_FAIL, and anything else yields ECHO_GET_FAIL.
     */
    @Override
    public void echoMongodbSubmit(EchoSubmitReq echoSubmitReq, String token, String tenantId) {
        long getQuerySchemaTook = System.currentTimeMillis();
        LogDto logDto = new LogDto("上报echo mongodb 入参 echoSubmitReq :{} ", JsonUtils.objectToString(echoSubmitReq));
        log.info(logDto.toString());
        String url = echoUrl + "/api/ai/agile/echo/exception/mongo/submit";
        // 设置请求头
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("token", token);
        headers.set("Routerkey", tenantId);

        // 创建请求实体
        HttpEntity<EchoSubmitReq> httpEntity = new HttpEntity<>(echoSubmitReq, headers);

        try {
             ResponseEntity<BaseResultDTO<?>> response = restTemplate.exchange(url, HttpMethod.POST, httpEntity, new ParameterizedTypeReference<BaseResultDTO<?>>() {
            });

            LogDto logReturnDto = new LogDto("上报echo mongodb 返参：" + response);
            log.info(logReturnDto.toString());

        } catch (ResourceAccessException e) {
            // The elapsed milliseconds are computed from the start time taken at method entry, so
            // they include the request logging and header building, not just the HTTP wait.
            log.error("{} :耗时:{},问题位置:{},问题描述:{},错误内容:{},可能原因及排错指引导:{}", "agiledata_ADT_", System.currentTimeMillis()-getQuerySchemaTook, "敏捷数据助理入口(ADT)->上报echo 业务日志(ECHO) echoMongodbSubmit", "调用ADE接口超时 ResourceAccessException", JsonUtils.objectToString(echoSubmitReq), "请联系平台处理");
            throw ErrorCodeEnum.ECHO_REALTIME_FAIL.getBusinessException();
        } catch (Exception e) {
            log.error("{}, 请求body：{}, 报错信息：{}" , ErrorCodeEnum.ECHO_GET_FAIL.getErrCode(), JsonUtils.objectToString(echoSubmitReq), e.getMessage());
            throw ErrorCodeEnum.ECHO_GET_FAIL.getBusinessException();
        }
    }

    /**
     * Sends a GET with only headers and returns the remote Boolean. Any failure is logged and
     * returns false, so callers cannot tell a failed call from a remote answer of false.
     */
    @Override
    public Boolean echoChangeCharging(String token, String tenantId) {
        String url = echoUrl + "/api/ai/agile/echo/lite/changeCharging";
        // 设置请求头
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("token", token);
        headers.set("Routerkey", tenantId);

        // 创建请求实体
        HttpEntity httpEntity = new HttpEntity<>(null, headers);

        try {
            ResponseEntity<BaseResultDTO<Boolean>> response = restTemplate.exchange(url, HttpMethod.GET, httpEntity, new ParameterizedTypeReference<BaseResultDTO<Boolean>>() {
            });
            LogDto logReturnDto = new LogDto("lite版本体验次数扣减 返参：" + response);
            log.info(logReturnDto.toString());
            // If the body is null, getBody() yields null and the dereference throws
            // NullPointerException, which the catch below turns into false. If the response field
            // itself is null, that null Boolean is returned as is.
            return response.getBody().getResponse();
        } catch (Exception e) {
            // Writes a structured trouble record using the ADT_901_0120 code, message and
            // suggestion. The serialized tenant id is the only request detail recorded, not the
            // token.
            LogUtils.buildAgileLog("adt","liteDeduction",TroubleToolCodeEnum.ADT_901_0120.getErrCode(), JsonUtils.objectToString(tenantId), TroubleToolCodeEnum.ADT_901_0120.getErrMsg(), TroubleToolCodeEnum.ADT_901_0120.getSuggestion());
            log.error("{}, 请求body：{}, 报错信息：{}" , ErrorCodeEnum.ECHO_GET_FAIL.getErrCode(), tenantId, e.getMessage());
            return false;
        }
    }

    /**
     * Posts a free-form map to the metric check endpoint. Unlike the other reporting methods, it
     * also writes structured agile logs on success and on both kinds of failure, then throws the
     * same business exceptions.
     */
    @Override
    public void sendMetricDebugMessage(Map<String,Object> request, String token, String tenantId) {
        long getQuerySchemaTook = System.currentTimeMillis();
        LogDto logDto = new LogDto("metric debug 上报消息 :{} ", JsonUtils.objectToString(request));
        log.info(logDto.toString());
        String url = echoUrl + "/api/ai/agile/echo/exception/mongo/metric/check";
        // 设置请求头
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("token", token);
        headers.set("Routerkey", tenantId);

        // 创建请求实体
        HttpEntity<Map<String,Object>> httpEntity = new HttpEntity<>(request, headers);

        try {
             ResponseEntity<BaseResultDTO<?>> response = restTemplate.exchange(url, HttpMethod.POST, httpEntity, new ParameterizedTypeReference<BaseResultDTO<?>>() {
            });

            LogDto logReturnDto = new LogDto("metric debug 上报消息 返参：" + response);
            log.info(logReturnDto.toString());
            // The success record uses code "1" and stores both the serialized request and the
            // serialized full ResponseEntity, including status and headers.
            LogUtils.buildAgileLog("adt","debugInfo","1",JsonUtils.objectToString(request), JsonUtils.objectToString(response), "");
        } catch (ResourceAccessException e) {
            // The timeout path records ADT_901_0125 before the text log, then throws
            // ECHO_REALTIME_FAIL. The log and throw follow the pattern of echoSubmit.
            LogUtils.buildAgileLog("adt","debugInfo",TroubleToolCodeEnum.ADT_901_0125.getErrCode(), JsonUtils.objectToString(request), TroubleToolCodeEnum.ADT_901_0125.getErrMsg(), TroubleToolCodeEnum.ADT_901_0125.getSuggestion());
            log.error("{} :耗时:{},问题位置:{},问题描述:{},错误内容:{},可能原因及排错指引导:{}", "agiledata_ADT_", System.currentTimeMillis()-getQuerySchemaTook, "敏捷数据助理入口(ADT)->上报echo 业务日志(ECHO) echoMongodbSubmit", "调用ADE接口超时 ResourceAccessException", JsonUtils.objectToString(request), "请联系平台处理");
            throw ErrorCodeEnum.ECHO_REALTIME_FAIL.getBusinessException();
        } catch (Exception e) {
            // All non-timeout failures record ADT_901_0124 instead. That keeps the two failure
            // kinds separable in the structured log even though the text log uses one error code.
            LogUtils.buildAgileLog("adt","debugInfo",TroubleToolCodeEnum.ADT_901_0124.getErrCode(), JsonUtils.objectToString(request), TroubleToolCodeEnum.ADT_901_0124.getErrMsg(), TroubleToolCodeEnum.ADT_901_0124.getSuggestion());
            log.error("{}, 请求body：{}, 报错信息：{}" , ErrorCodeEnum.ECHO_GET_FAIL.getErrCode(), JsonUtils.objectToString(request), e.getMessage());
            throw ErrorCodeEnum.ECHO_GET_FAIL.getBusinessException();
        }
    }

    /**
     * Posts a file record and returns the remote Boolean. Any exception, including a null body, is
     * logged and becomes false rather than propagating.
     */
    @Override
    public Boolean addAgileDataFile(AgileDataFileDTO agileDataFileDTO,String token,String tenantId) {
        String url = echoUrl + "/api/ai/v1/file/addAgileDataFile";
        // 设置请求头
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("token", token);
        headers.set("Routerkey", tenantId);

        // 创建请求实体
        HttpEntity httpEntity = new HttpEntity<>(agileDataFileDTO, headers);

        try {
            ResponseEntity<BaseResultDTO<Boolean>> response = restTemplate.exchange(url, HttpMethod.POST, httpEntity, new ParameterizedTypeReference<BaseResultDTO<Boolean>>() {
            });
            LogDto logReturnDto = new LogDto("ppt问句分析新增 返参：" + response);
            log.info(logReturnDto.toString());
            // Returns the wrapped Boolean unchanged, so a reply whose response field is null gives
            // the caller null, not false.
            return response.getBody().getResponse();
        } catch (Exception e) {
            LogUtils.buildAgileLog("adt","pptAnalyzeADD",TroubleToolCodeEnum.ADT_901_0120.getErrCode(), JsonUtils.objectToString(tenantId), TroubleToolCodeEnum.ADT_901_0120.getErrMsg(), TroubleToolCodeEnum.ADT_901_0120.getSuggestion());
            log.error("{}, 请求body：{}, 报错信息：{}" , ErrorCodeEnum.ECHO_GET_FAIL.getErrCode(), tenantId, e.getMessage());
            return false;
        }
    }

    /**
     * Identical to addAgileDataFile apart from the target path. It uses the same payload type,
     * headers and false-on-failure return.
     */
    @Override
    public Boolean updateAgileDataFile(AgileDataFileDTO agileDataFileDTO,String token,String tenantId) {
        String url = echoUrl + "/api/ai/v1/file/updateAgileDataFile";
        // 设置请求头
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("token", token);
        headers.set("Routerkey", tenantId);

        // 创建请求实体
        HttpEntity httpEntity = new HttpEntity<>(agileDataFileDTO, headers);

        try {
            ResponseEntity<BaseResultDTO<Boolean>> response = restTemplate.exchange(url, HttpMethod.POST, httpEntity, new ParameterizedTypeReference<BaseResultDTO<Boolean>>() {
            });
            LogDto logReturnDto = new LogDto("ppt问句分析新增 返参：" + response);
            log.info(logReturnDto.toString());
            return response.getBody().getResponse();
        } catch (Exception e) {
            LogUtils.buildAgileLog("adt","pptAnalyzeADD",TroubleToolCodeEnum.ADT_901_0120.getErrCode(), JsonUtils.objectToString(tenantId), TroubleToolCodeEnum.ADT_901_0120.getErrMsg(), TroubleToolCodeEnum.ADT_901_0120.getSuggestion());
            log.error("{}, 请求body：{}, 报错信息：{}" , ErrorCodeEnum.ECHO_GET_FAIL.getErrCode(), tenantId, e.getMessage());
            return false;
        }
    }

    /**
     * Posts the query map and returns the file record, or null when the call fails. A null return
     * can therefore mean a failed call or a remote reply with no record.
     */
    @Override
    public AgileDataFileDTO getAgileDataFile(Map<String, Object> params, String token, String tenantId) {
        String url = echoUrl + "/api/ai/v1/file/getAgileDataFile";
        // 设置请求头
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("token", token);
        headers.set("Routerkey", tenantId);

        // 创建请求实体
        HttpEntity httpEntity = new HttpEntity<>(params, headers);

        try {
            ResponseEntity<BaseResultDTO<AgileDataFileDTO>> response = restTemplate.exchange(url, HttpMethod.POST, httpEntity, new ParameterizedTypeReference<BaseResultDTO<AgileDataFileDTO>>() {
            });
            // The log line dereferences the body before the return. A null body throws here,
            // before anything is returned, and the catch then returns null.
            LogDto logReturnDto = new LogDto("ppt获取分析结果 返参：" + JsonUtils.objectToString(response.getBody().getResponse()));
            log.info(logReturnDto.toString());
            return response.getBody().getResponse();
        } catch (Exception e) {
            LogUtils.buildAgileLog("adt","pptAnalyzeGet",TroubleToolCodeEnum.ADT_901_0120.getErrCode(), JsonUtils.objectToString(tenantId), TroubleToolCodeEnum.ADT_901_0120.getErrMsg(), TroubleToolCodeEnum.ADT_901_0120.getSuggestion());
            log.error("{}, 请求body：{}, 报错信息：{}" , ErrorCodeEnum.ECHO_GET_FAIL.getErrCode(), tenantId, e.getMessage());
            return null;
        }
    }

    /**
     * Posts the query map to the delete path and returns the remote Boolean. A failure returns
     * false.
     */
    @Override
    public Boolean deleteAgileDataFile(Map<String, Object> params, String token, String tenantId) {
        String url = echoUrl + "/api/ai/v1/file/deleteAgileDataFile";
        // 设置请求头
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("token", token);
        headers.set("Routerkey", tenantId);

        // 创建请求实体
        HttpEntity httpEntity = new HttpEntity<>(params, headers);

        try {
            ResponseEntity<BaseResultDTO<Boolean>> response = restTemplate.exchange(url, HttpMethod.POST, httpEntity, new ParameterizedTypeReference<BaseResultDTO<Boolean>>() {
            });
            LogDto logReturnDto = new LogDto("ppt问句分析删除 返参：" + response);
            log.info(logReturnDto.toString());
            return response.getBody().getResponse();
        } catch (Exception e) {
            LogUtils.buildAgileLog("adt","pptAnalyzeDelete",TroubleToolCodeEnum.ADT_901_0120.getErrCode(), JsonUtils.objectToString(tenantId), TroubleToolCodeEnum.ADT_901_0120.getErrMsg(), TroubleToolCodeEnum.ADT_901_0120.getSuggestion());
            log.error("{}, 请求body：{}, 报错信息：{}" , ErrorCodeEnum.ECHO_GET_FAIL.getErrCode(), tenantId, e.getMessage());
            return false;
        }
    }

    /**
     * Fetches a display structure for the given parameters. Like getAgileDataFile, it serializes
     * the payload for the log first and returns null on any failure.
     */
    @Override
    public AgileDataFileShowDTO getAgileDataFileShow(Map<String, Object> params, String token, String tenantId) {
        String url = echoUrl + "/api/ai/v1/agile/standard/agileDataStandard/show";
        // 设置请求头
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("token", token);
        headers.set("Routerkey", tenantId);

        // 创建请求实体
        HttpEntity httpEntity = new HttpEntity<>(params, headers);

        try {
            ResponseEntity<BaseResultDTO<AgileDataFileShowDTO>> response = restTemplate.exchange(url, HttpMethod.POST, httpEntity, new ParameterizedTypeReference<BaseResultDTO<AgileDataFileShowDTO>>() {
            });
            LogDto logReturnDto = new LogDto("ppt获取呈现结构 返参：" + JsonUtils.objectToString(response.getBody().getResponse()));
            log.info(logReturnDto.toString());
            return response.getBody().getResponse();
        } catch (Exception e) {
            LogUtils.buildAgileLog("adt","pptAnalyzeGet",TroubleToolCodeEnum.ADT_901_0120.getErrCode(), JsonUtils.objectToString(tenantId), TroubleToolCodeEnum.ADT_901_0120.getErrMsg(), TroubleToolCodeEnum.ADT_901_0120.getSuggestion());
            log.error("{}, 请求body：{}, 报错信息：{}" , ErrorCodeEnum.ECHO_GET_FAIL.getErrCode(), tenantId, e.getMessage());
            return null;
        }
    }

    /**
     * Takes the token and tenant from the AuthoredUser. These getters run before the try block, so
     * a null user throws NullPointerException to the caller instead of returning false.
     */
    @Override
    public Boolean updateAutoDataReport(AuthoredUser authoredUser, AgileDataAutoDataDTO agileDataAutoDataDTO) {
        String url = echoUrl + "/api/ai/agile/echo/autoData/updateReport";
        // 设置请求头
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // Reading the user here rather than taking token and tenant arguments is the only
        // difference in header handling from the methods above.
        headers.set("token", authoredUser.getToken());
        headers.set("Routerkey", authoredUser.getTenantId());

        // 创建请求实体
        HttpEntity httpEntity = new HttpEntity<>(agileDataAutoDataDTO, headers);

        try {
            ResponseEntity<BaseResultDTO<Boolean>> response = restTemplate.exchange(url, HttpMethod.POST, httpEntity, new ParameterizedTypeReference<BaseResultDTO<Boolean>>() {
            });
            LogDto logReturnDto = new LogDto("autoData分析师更新 返参：" + response);
            log.info(logReturnDto.toString());
            return response.getBody().getResponse();
        } catch (Exception e) {
            LogUtils.buildAgileLog("adt","autoDataReportUpdate",TroubleToolCodeEnum.ADT_901_0120.getErrCode(), JsonUtils.objectToString(authoredUser.getTenantId()), TroubleToolCodeEnum.ADT_901_0120.getErrMsg(), TroubleToolCodeEnum.ADT_901_0120.getSuggestion());
            log.error("{}, 请求body：{}, 报错信息：{}" , ErrorCodeEnum.ECHO_GET_FAIL.getErrCode(), authoredUser.getTenantId(), e.getMessage());
            return false;
        }
    }

    /**
     * Posts the given DTO as a query and returns the stored report, or null on failure. A null
     * user still throws from the header lines before the try.
     */
    @Override
    public AgileDataAutoDataDTO getAutoDataReport(AuthoredUser authoredUser, AgileDataAutoDataDTO autoDataDTO) {
        String url = echoUrl + "/api/ai/agile/echo/autoData/getReport";
        // 设置请求头
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("token", authoredUser.getToken());
        headers.set("Routerkey", authoredUser.getTenantId());

        // 创建请求实体
        HttpEntity httpEntity = new HttpEntity<>(autoDataDTO, headers);

        try {
            ResponseEntity<BaseResultDTO<AgileDataAutoDataDTO>> response = restTemplate.exchange(url, HttpMethod.POST, httpEntity, new ParameterizedTypeReference<BaseResultDTO<AgileDataAutoDataDTO>>() {
            });
            // The log line dereferences the body, so an empty body fails here and is reported
            // through the catch as a null result.
            LogDto logReturnDto = new LogDto("autoData分析师获取已完成报告 返参：" + JsonUtils.objectToString(response.getBody().getResponse()));
            log.info(logReturnDto.toString());
            return response.getBody().getResponse();
        } catch (Exception e) {
            LogUtils.buildAgileLog("adt","autoDataReport",TroubleToolCodeEnum.ADT_901_0120.getErrCode(), JsonUtils.objectToString(authoredUser.getTenantId()), TroubleToolCodeEnum.ADT_901_0120.getErrMsg(), TroubleToolCodeEnum.ADT_901_0120.getSuggestion());
            log.error("{}, 请求body：{}, 报错信息：{}" , ErrorCodeEnum.ECHO_GET_FAIL.getErrCode(), authoredUser.getTenantId(), e.getMessage());
            return null;
        }
    }

    /**
     * Posts a report to the save path. A missing user fails before the call, and any failure after
     * it returns false.
     */
    @Override
    public Boolean saveAutoDataReport(AuthoredUser authoredUser, AgileDataAutoDataDTO agileDataAutoDataDTO) {
        String url = echoUrl + "/api/ai/agile/echo/autoData/saveReport";
        // 设置请求头
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("token", authoredUser.getToken());
        headers.set("Routerkey", authoredUser.getTenantId());

        // 创建请求实体
        HttpEntity httpEntity = new HttpEntity<>(agileDataAutoDataDTO, headers);

        try {
            ResponseEntity<BaseResultDTO<Boolean>> response = restTemplate.exchange(url, HttpMethod.POST, httpEntity, new ParameterizedTypeReference<BaseResultDTO<Boolean>>() {
            });
            LogDto logReturnDto = new LogDto("autoData分析师保存 返参：" + response);
            log.info(logReturnDto.toString());
            return response.getBody().getResponse();
        } catch (Exception e) {
            LogUtils.buildAgileLog("adt","saveAutoDataReport",TroubleToolCodeEnum.ADT_901_0120.getErrCode(), JsonUtils.objectToString(authoredUser.getTenantId()), TroubleToolCodeEnum.ADT_901_0120.getErrMsg(), TroubleToolCodeEnum.ADT_901_0120.getSuggestion());
            log.error("{}, 请求body：{}, 报错信息：{}" , ErrorCodeEnum.ECHO_GET_FAIL.getErrCode(), authoredUser.getTenantId(), e.getMessage());
            return false;
        }
    }

    /**
     * Posts a board to the update path. Unlike most methods, it logs the whole ResponseEntity
     * serialized as JSON rather than its toString form.
     */
    @Override
    public Boolean updateAIBoard(AIBoardDTO aiBoardDTO, String token, String tenantId) {
        String url = echoUrl + "/api/ai/agile/echo/aiBoard/updateBoard";
        // 设置请求头
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("token", token);
        headers.set("Routerkey", tenantId);

        // 创建请求实体
        HttpEntity httpEntity = new HttpEntity<>(aiBoardDTO, headers);

        try {
            ResponseEntity<BaseResultDTO<Boolean>> response = restTemplate.exchange(url, HttpMethod.POST, httpEntity, new ParameterizedTypeReference<BaseResultDTO<Boolean>>() {
            });
            LogDto logReturnDto = new LogDto("对话看板更新 返参：" + JsonUtils.objectToString(response));
            log.info(logReturnDto.toString());
            return response.getBody().getResponse();
        } catch (Exception e) {
            LogUtils.buildAgileLog("adt","aiBoardADD",TroubleToolCodeEnum.ADT_901_0120.getErrCode(), JsonUtils.objectToString(tenantId), TroubleToolCodeEnum.ADT_901_0120.getErrMsg(), TroubleToolCodeEnum.ADT_901_0120.getSuggestion());
            log.error("{}, 请求body：{}, 报错信息：{}" , ErrorCodeEnum.ECHO_GET_FAIL.getErrCode(), tenantId, e.getMessage());
            return false;
        }
    }

    /**
     * Fetches a board for the given parameters and returns null on any failure. The raw tenant id,
     * not a serialized one, goes into the structured log.
     */
    @Override
    public AIBoardDTO getAIBoard(Map<String, Object> params, String token, String tenantId) {
        String url = echoUrl + "/api/ai/agile/echo/aiBoard/getBoard";
        // 设置请求头
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("token", token);
        headers.set("Routerkey", tenantId);

        // 创建请求实体
        HttpEntity httpEntity = new HttpEntity<>(params, headers);

        try {
            ResponseEntity<BaseResultDTO<AIBoardDTO>> response = restTemplate.exchange(url, HttpMethod.POST, httpEntity, new ParameterizedTypeReference<BaseResultDTO<AIBoardDTO>>() {
            });
            LogDto logReturnDto = new LogDto("对话看板获取 返参：" + JsonUtils.objectToString(response.getBody().getResponse()));
            log.info(logReturnDto.toString());
            return response.getBody().getResponse();
        } catch (Exception e) {
            LogUtils.buildAgileLog("adt","autoDataReport",TroubleToolCodeEnum.ADT_901_0120.getErrCode(), tenantId, TroubleToolCodeEnum.ADT_901_0120.getErrMsg(), TroubleToolCodeEnum.ADT_901_0120.getSuggestion());
            log.error("{}, 请求body：{}, 报错信息：{}" , ErrorCodeEnum.ECHO_GET_FAIL.getErrCode(), tenantId, e.getMessage());
            return null;
        }
    }

    /**
     * Posts the query map to the delete path and returns the remote Boolean. A failure returns
     * false.
     */
    @Override
    public Boolean deleteAIBoard(Map<String, Object> params, String token, String tenantId) {
        String url = echoUrl + "/api/ai/agile/echo/aiBoard/deleteBoard";
        // 设置请求头
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("token", token);
        headers.set("Routerkey", tenantId);

        // 创建请求实体
        HttpEntity httpEntity = new HttpEntity<>(params, headers);

        try {
            ResponseEntity<BaseResultDTO<Boolean>> response = restTemplate.exchange(url, HttpMethod.POST, httpEntity, new ParameterizedTypeReference<BaseResultDTO<Boolean>>() {
            });
            LogDto logReturnDto = new LogDto("对话看板删除 返参：" + response);
            log.info(logReturnDto.toString());
            return response.getBody().getResponse();
        } catch (Exception e) {
            LogUtils.buildAgileLog("adt","aiBoardDelete",TroubleToolCodeEnum.ADT_901_0120.getErrCode(), JsonUtils.objectToString(tenantId), TroubleToolCodeEnum.ADT_901_0120.getErrMsg(), TroubleToolCodeEnum.ADT_901_0120.getSuggestion());
            log.error("{}, 请求body：{}, 报错信息：{}" , ErrorCodeEnum.ECHO_GET_FAIL.getErrCode(), tenantId, e.getMessage());
            return false;
        }
    }


    /**
     * Creates a board by posting to the saveBoard path, which is separate from the updateBoard
     * path used by updateAIBoard.
     */
    @Override
    public Boolean addAIBoard(AIBoardDTO aiBoardDTO, String token, String tenantId) {
        String url = echoUrl + "/api/ai/agile/echo/aiBoard/saveBoard";
        // 设置请求头
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("token", token);
        headers.set("Routerkey", tenantId);

        // 创建请求实体
        HttpEntity httpEntity = new HttpEntity<>(aiBoardDTO, headers);

        try {
            ResponseEntity<BaseResultDTO<Boolean>> response = restTemplate.exchange(url, HttpMethod.POST, httpEntity, new ParameterizedTypeReference<BaseResultDTO<Boolean>>() {
            });
            LogDto logReturnDto = new LogDto("对话看板新增 返参：" + response);
            log.info(logReturnDto.toString());
            return response.getBody().getResponse();
        } catch (Exception e) {
            LogUtils.buildAgileLog("adt","aiBoardADD",TroubleToolCodeEnum.ADT_901_0120.getErrCode(), JsonUtils.objectToString(tenantId), TroubleToolCodeEnum.ADT_901_0120.getErrMsg(), TroubleToolCodeEnum.ADT_901_0120.getSuggestion());
            log.error("{}, 请求body：{}, 报错信息：{}" , ErrorCodeEnum.ECHO_GET_FAIL.getErrCode(), tenantId, e.getMessage());
            return false;
        }
    }

    /**
     * Returns the Integer sent back by the remote service, unchanged, or null on any failure.
     * Callers must handle null before unboxing it to an int.
     */
    @Override
    public Integer getSceneShowType(SnapDataInfoDTO snapDataInfoDTO, String token, String tenantId) {
        String url = echoUrl + "/api/ai/v1/agile/getSceneShowType";
        // 设置请求头
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("token", token);
        headers.set("Routerkey", tenantId);

        // 创建请求实体
        HttpEntity httpEntity = new HttpEntity<>(snapDataInfoDTO, headers);

        try {
            ResponseEntity<BaseResultDTO<Integer>> response = restTemplate.exchange(url, HttpMethod.POST, httpEntity, new ParameterizedTypeReference<BaseResultDTO<Integer>>() {
            });
            LogDto logReturnDto = new LogDto("获取场景呈现类型 返参：" + response);
            log.info(logReturnDto.toString());
            return response.getBody().getResponse();
        } catch (Exception e) {
            LogUtils.buildAgileLog("adt","getSceneShowType",TroubleToolCodeEnum.ADT_901_0120.getErrCode(), JsonUtils.objectToString(tenantId), TroubleToolCodeEnum.ADT_901_0120.getErrMsg(), TroubleToolCodeEnum.ADT_901_0120.getSuggestion());
            log.error("{}, 请求body：{}, 报错信息：{}" , ErrorCodeEnum.ECHO_GET_FAIL.getErrCode(), tenantId, e.getMessage());
            return null;
        }
    }
}
