/*
 * Wraps two HTTP calls to the CAC service through a shared RestTemplate: a GET that reads the
 * current tenant's authorization for one goods code, and a POST that decreases the tenant's count.
 * Both calls build the URL from cacUrl and send the user's token and the application token as
 * headers. Each returns the deserialized response body. A ResourceAccessException becomes a
 * timeout business exception, and any other failure becomes a general failure business exception.
 */
package com.drarenor.athena.adt.domain.cac.impl;

import com.drarenor.athena.adt.agileReport.constant.ErrorCodeEnum;
import com.drarenor.athena.adt.agileReport.constant.TroubleToolCodeEnum;
import com.drarenor.athena.adt.domain.cac.AthenaCacService;
import com.drarenor.athena.adt.domain.dto.cac.CacCurrent;
import com.drarenor.athena.adt.domain.dto.cac.CacDecreaseReq;
import com.drarenor.athena.adt.domain.dto.cac.CacGoods;
import com.drarenor.athena.adt.util.LogUtils;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.appcore.util.JsonUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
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
public class AthenaCacServiceImpl implements AthenaCacService {

    private static final Logger log = LoggerFactory.getLogger(AthenaCacServiceImpl.class);

    /**
     * Optional injection, so the field stays null when no RestTemplate bean exists. The exchange
     * call then throws inside the try blocks, and the generic catch handles it.
     */
    @Autowired(required = false)
    private RestTemplate restTemplate;

    /**
     * Defaults to an empty string when the property is unset. It is used as a plain string prefix,
     * with no separator or check added.
     */
    @Value("${cac.url:}")
    private String cacUrl;

    /**
     * Has no default, unlike cacUrl, so Spring cannot fill this field unless the property is
     * defined.
     */
    @Value("${athena.auth.appToken}")
    private String appToken;

    /**
     * 根据应用goodsCode 查询cac 授权信息 /api/cac/v4/authorizations/currentTenant/goods/{goodsCode}，并处理异常。
     *
     * @param user      已验证用户信息
     * @param goodsCode 应用商品代号
     * @return 授权信息
     */
    @Override
    public CacGoods getCacCurrentTenantGoods(AuthoredUser user, String goodsCode) {
        // This start time is only read to report elapsed milliseconds in the timeout log.
        long getQuerySchemaTook = System.currentTimeMillis();
        LogDto logDto = new LogDto("查询cac商品信息入参 goodsCode :{}", goodsCode);
        log.info(logDto.toString());
        // goodsCode is concatenated without encoding. For example, "G1" gives cacUrl +
        // "/api/cac/v4/authorizations/currentTenant/goods/G1".
        String url = cacUrl + "/api/cac/v4/authorizations/currentTenant/goods/" + goodsCode;
        HttpHeaders headers = new HttpHeaders();
        headers.set("Digi-Middleware-Auth-User", user.getToken());
        headers.set("Digi-Middleware-Auth-App", appToken);
        // A GET carries no body, so only the headers matter.
        HttpEntity<String> requestEntity = new HttpEntity<>(null, headers);
        try {
            // The anonymous ParameterizedTypeReference subclass keeps the target type, so the JSON
            // body is read as CacGoods.
            ResponseEntity<CacGoods> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity, new ParameterizedTypeReference<CacGoods>() {
            });
            log.info("查询 cac商品信息返参：{}", JsonUtils.objectToString(responseEntity.getBody()));
            // Returns the body as received. It can be null when the response has no body.
            return responseEntity.getBody();
        } catch (ResourceAccessException e) {
            // Covers I/O failures such as timeouts or refused connections. This catch must precede
            // catch (Exception), or Java rejects it as unreachable.
            log.error("agiledata_ADT_ :耗时:{},问题位置:{},问题描述:{},错误内容:{},可能原因及排错指引导:{}",
                    System.currentTimeMillis() - getQuerySchemaTook,
                    "敏捷数据助理入口(ADT)->获取当前用户指定应用的授权信息(CAC) getCacCurrentTenantGoods"
                    , "调用CAC接口超时 ResourceAccessException"
                    , goodsCode
                    , "请联系平台处理");
            throw ErrorCodeEnum.CAC_REALTIME_FAIL.getBusinessException();
        } catch (Exception e) {
            // Everything else ends here, including HTTP error statuses, which RestTemplate's
            // default handler raises as exceptions. Only the message is logged, not the stack
            // trace.
            log.error("{}, 请求body：{}, 报错信息：{}", ErrorCodeEnum.CAC_GET_FAIL.getErrCode(), goodsCode, e.getMessage());
            throw ErrorCodeEnum.CAC_GET_FAIL.getBusinessException();
        }
    }

    /**
     * 根据应用goodsCode 扣减cac 次数信息  /api/cac/v4/counting/decrease/bycurrenttenant，并处理异常。
     *
     * @param user          登录信息
     * @param cacDecreaseReq 扣减cac信息
     * @return 扣减返参
     */
    @Override
    public CacCurrent decreaseCurrentTenant(AuthoredUser user, CacDecreaseReq cacDecreaseReq) {
        long getQuerySchemaTook = System.currentTimeMillis();
        LogDto logDto = new LogDto("根据应用goodsCode 扣减cac 次数 入参 cacDecreaseReq :{} ", JsonUtils.objectToString(cacDecreaseReq));
        log.info(logDto.toString());
        String url = cacUrl + "/api/cac/v4/counting/decrease/bycurrenttenant";
        HttpHeaders headers = new HttpHeaders();
        // The JSON content type makes the converter serialize cacDecreaseReq as JSON.
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("Digi-Middleware-Auth-User", user.getToken());
        headers.set("Digi-Middleware-Auth-App", appToken);
        HttpEntity<CacDecreaseReq> httpEntity = new HttpEntity<>(cacDecreaseReq, headers);
        try {
            ResponseEntity<CacCurrent> response = restTemplate.exchange(url, HttpMethod.POST, httpEntity, new ParameterizedTypeReference<CacCurrent>() {
            });
            // Logs the whole ResponseEntity (status, headers, body), while the GET method logs
            // only the body.
            log.info("扣减 cac 返参：{}", JsonUtils.objectToString(response));
            return response.getBody();
        } catch (ResourceAccessException e) {
            // Before throwing, the timeout path also records a trouble-tool entry with code
            // ADT_901_0118 and the serialized request.
            LogUtils.buildAgileLog("adt", "trafficDeduction", TroubleToolCodeEnum.ADT_901_0118.getErrCode(), JsonUtils.objectToString(cacDecreaseReq), TroubleToolCodeEnum.ADT_901_0118.getErrMsg(), TroubleToolCodeEnum.ADT_901_0118.getSuggestion());
            log.error("agiledata_ADT_ :耗时:{},问题位置:{},问题描述:{},错误内容:{},可能原因及排错指引导:{}", System.currentTimeMillis() - getQuerySchemaTook, "敏捷数据助理入口(ADT)->扣减cac次数(CAC) decreaseCurrentTenant", "调用ADE接口超时 ResourceAccessException", JsonUtils.objectToString(cacDecreaseReq), "请联系平台处理");
            throw ErrorCodeEnum.CAC_REALTIME_DECREASE_FAIL.getBusinessException();
        } catch (Exception e) {
            // Other failures record ADT_901_0119 instead and map to CAC_DECREASE_FAIL, so callers
            // can tell a timeout from a rejected decrease.
            LogUtils.buildAgileLog("adt", "trafficDeduction", TroubleToolCodeEnum.ADT_901_0119.getErrCode(), JsonUtils.objectToString(cacDecreaseReq), TroubleToolCodeEnum.ADT_901_0119.getErrMsg(), TroubleToolCodeEnum.ADT_901_0119.getSuggestion());
            log.error("{}, 请求body：{}, 报错信息：{}", ErrorCodeEnum.CAC_DECREASE_FAIL.getErrCode(), JsonUtils.objectToString(cacDecreaseReq), e.getMessage());
            throw ErrorCodeEnum.CAC_DECREASE_FAIL.getBusinessException();
        }
    }
}
