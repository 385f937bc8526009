/*
 * Forwards a submit action to the adsc service in two ways: one POST updates app data and returns
 * the check result, and another clears the submit cache. Both build the URL from the configured
 * adsc base URI and send the DTO as the request body with empty headers. On any exception, both
 * log the error code, URL and serialized body, then rethrow the exception wrapped with an
 * adsc-specific error code. A submit that adsc reports as not OK returns null instead of throwing,
 * so callers must handle both outcomes.
 */
package com.drarenor.athena.atmc.http.restful.adsc.impl;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.util.ExceptionUtil;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.action.SubmitActionDTO;
import com.drarenor.athena.atmc.http.restful.adsc.AdscService;
import com.drarenor.athena.atmc.http.restful.adsc.model.SubmitDataCheckResDto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * adsc 的 处理
 *
 */
@Service
public class AdscServiceImpl implements AdscService {

    private static final Logger log = LoggerFactory.getLogger(AdscServiceImpl.class);

    @Autowired
    EnvProperties envProperties;

    @Autowired
    RestTemplate restTemplate;

    @Autowired
    MessageUtils messageUtils;


    @Override
    public SubmitDataCheckResDto submitDataWithCheck(SubmitActionDTO submitActionDTO) {
        // The base URI is read from the injected properties on every call, and the update path is
        // appended to it directly.
        String url = envProperties.getWebAdscUri() + "/api/appdata/data/update";
        HttpHeaders headers = new HttpHeaders();
        HttpEntity<SubmitActionDTO> httpEntity = new HttpEntity<>(submitActionDTO, headers);
        try {
            // The anonymous ParameterizedTypeReference keeps the generic type, so the body
            // deserializes into a BaseResultDTO holding a SubmitDataCheckResDto rather than raw
            // maps.
            ResponseEntity<BaseResultDTO<SubmitDataCheckResDto>> respEntity = restTemplate.exchange(url, HttpMethod.POST, httpEntity, new ParameterizedTypeReference<BaseResultDTO<SubmitDataCheckResDto>>(){});
            // A result that is not OK returns null without logging anything, unlike the exception
            // path below.
            if(!respEntity.getBody().isOK()){
                return null;
            }
            return respEntity.getBody().getResponse();
        } catch (Exception e) {
            log.error("提交任务到adsc服务异常：{} ,url:{} ,请求body体：{}, 报错信息：{}",ErrorCodeEnum.ADSC_APPDATA_DATA_UPDATE_EXCEPTION.getErrCode(), url, JsonUtils.objectToString(submitActionDTO),e);
            // Callers receive a wrapped exception tagged with the update error code instead of the
            // raw client exception.
            throw ExceptionUtil.wrap(ErrorCodeEnum.ADSC_APPDATA_DATA_UPDATE_EXCEPTION.getErrCode() , e);
        }
    }

    @Override
    public void removeData(SubmitActionDTO submitActionDTO) {
        String url = envProperties.getWebAdscUri() + "/api/appdata/data/clear";
        HttpHeaders headers = new HttpHeaders();
        HttpEntity<SubmitActionDTO> httpEntity = new HttpEntity<>(submitActionDTO, headers);
        try {
            // The response body is never inspected, so the clear fails only when the exchange
            // itself throws, such as on a transport error or an HTTP error status.
            restTemplate.exchange(url, HttpMethod.POST, httpEntity, new ParameterizedTypeReference<BaseResultDTO>(){});
        } catch (Exception e) {
            log.error("删除到adsc缓存异常：{},url:{} ,请求body体：{}, 报错信息：{}",ErrorCodeEnum.ADSC_REMOVE_CACHE_EXCEPTION.getErrCode(), url, JsonUtils.objectToString(submitActionDTO), e);
            // The exception is wrapped with the cache-removal code, so callers can tell it apart
            // from a failed update.
            throw ExceptionUtil.wrap(ErrorCodeEnum.ADSC_REMOVE_CACHE_EXCEPTION.getErrCode() , e);
        }
    }


}
