/*
 * Fetches a threshold configuration from a remote HTTP service with one GET through the injected
 * RestTemplate. The tid and appCode go in the query string, and the caller's token and the tid go
 * in headers. Data is returned only from a fully successful response; any other response yields
 * null, not an error. Timeouts and connection failures become TDD_REALTIME_FAIL and all other
 * exceptions become TDD_GET_FAIL, so callers must handle a null result as well as these two
 * business exceptions.
 */
package com.drarenor.athena.adt.domain.tdd.impl;

import com.drarenor.athena.adt.agileReport.constant.ErrorCodeEnum;
import com.drarenor.athena.adt.domain.dto.tdd.TddThresholdConfig;
import com.drarenor.athena.adt.domain.dto.tdd.TddThresholdRes;
import com.drarenor.athena.adt.domain.tdd.TddService;
import com.drarenor.athena.appcore.util.JsonUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

@Service
public class TddServiceImpl implements TddService {
    private static final Logger log = LoggerFactory.getLogger(TddServiceImpl.class);

    @Autowired(required = false)
    private RestTemplate restTemplate;

    /**
     * Base address from the tdd.url property, empty when unset, so the request path is appended to
     * whatever this holds.
     */
    @Value("${tdd.url:}")
    private String tddUrl;

    @Override
    public TddThresholdConfig getTddThresholdConfigByParam(String token,String tid,String appCode) {
        long getQuerySchemaTook = System.currentTimeMillis();
        log.info("查询tdd 流量阈值配置 入参 tid :{} goodsCode:{}", tid, appCode);
        String url = this.tddUrl + "/appThresholdConfigController/getOne?tid=" + tid + "&code=" + appCode;

        HttpHeaders headers = new HttpHeaders();
        headers.set("token", token);
        // The tid is sent twice, as the tid query parameter and as the routerkey header.
        headers.set("routerkey", tid);
        HttpEntity<String> requestEntity = new HttpEntity(null, headers);
        try {
            ResponseEntity<TddThresholdRes> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity, new ParameterizedTypeReference<TddThresholdRes>() {});
            log.info("查询tdd 流量阈值配置 返参：{}", JsonUtils.objectToString(responseEntity));

            // Example: status 200 with body code "0" and non-null data returns that data, while
            // status 200 with code "1", or a null body or null data, returns null.
            if (responseEntity.getStatusCode().value() == 200 && responseEntity.getBody() != null && "0".equals(responseEntity.getBody().getCode()) && responseEntity.getBody().getData() != null) {
                return responseEntity.getBody().getData();
            }
            return null;
        } catch (ResourceAccessException e) {

            log.error("agiledata_ADT_ " +
                            ":耗时:{},问题位置:{},问题描述:{},错误内容:{},可能原因及排错指引导:{}",
                    System.currentTimeMillis() - getQuerySchemaTook, "敏捷数据助理入口(ADT)->获取当前用户指定应用的授权信息(TDD) getTddThresholdConfigByParam",
                    "调用CAC接口超时 ResourceAccessException", appCode, "请联系平台处理");

            throw ErrorCodeEnum.TDD_REALTIME_FAIL.getBusinessException();
        } catch (Exception e) {
            log.error("{}, 请求body：{}, 报错信息：{}", ErrorCodeEnum.TDD_GET_FAIL.getErrCode(), appCode, e.getMessage());
            throw ErrorCodeEnum.TDD_GET_FAIL.getBusinessException();
        }

    }
}
