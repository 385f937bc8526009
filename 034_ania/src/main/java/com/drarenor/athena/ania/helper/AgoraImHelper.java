/*
 * Sends requests to the Agora IM REST service and builds outgoing chat messages for it. Each
 * build*Request method first fills URL placeholders through dealUrl, then adds headers carrying a
 * bearer token read from Redis, calls RestTemplate.exchange with the parameter map as URI
 * variables, and turns any failure into a BusinessException. handler and handlerNew build a
 * SendMessageRequestDTO, post it to the messages/users endpoint through buildPostRequest, and
 * return the message id found under the recipient's key plus the response timestamp. dealUrl
 * changes the caller's map, removing the keys it used, so those keys never reach the request body
 * or the URI variables.
 */
package com.drarenor.athena.ania.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.configuration.AgoraConfig;
import com.drarenor.athena.ania.dto.agora.AgoraResponseDTO;
import com.drarenor.athena.ania.dto.agora.SendMessageRequestDTO;
import com.drarenor.athena.ania.helper.im.ImTypeHandler;
import com.drarenor.athena.ania.util.RedisUtils;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Registered as a Spring bean implementing ImTypeHandler, and identifies itself with the string
 * returned by getImType.
 */
@Component
public class AgoraImHelper implements ImTypeHandler {


    private static final Logger log = LoggerFactory.getLogger(AgoraImHelper.class);

    /**
     * Supplies the host, org name and app name that dealUrl substitutes, and the env flag that
     * handler and handlerNew add to the message ext.
     */
    @Autowired
    private AgoraConfig agoraConfig;

    /**
     * Turns errorMassageKey into the text of the BusinessException thrown when a request fails.
     */
    @Autowired
    private MessageUtils messageUtils;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * post 服务请求
     *
     * @param url
     * @param paramMap
     * @return
     */
    public AgoraResponseDTO buildPostRequest(String url, Map<String, Object> paramMap, String errorMassageKey) {
        // Runs before the entity is built, so group_id, members and username are already moved
        // into the path and removed from paramMap, which becomes both the body and the
        // URI-variable map.
        url = dealUrl(url, paramMap);
        HttpEntity httpEntity = new HttpEntity(paramMap, (MultiValueMap) setHeaders());
        ResponseEntity<AgoraResponseDTO> responseEntity = null;
        try {
            log.info("agora请求url{},参数{}", url, JSON.toJSONString(paramMap));
            // paramMap also serves as the URI-variable map, so any {name} left in the URL after
            // dealUrl is filled from it.
            responseEntity = restTemplate.exchange(url, HttpMethod.POST, httpEntity, new ParameterizedTypeReference<AgoraResponseDTO>(){},paramMap);
            log.info("agora请求返回结果{}", JSON.toJSONString(responseEntity));
            // This exception is thrown inside the try block, so the catch below receives it, sees
            // "too many queries" in its message and throws a new exception with the same text.
            if (responseEntity.getStatusCodeValue() == 400 && "too many queries".equals(responseEntity.getStatusCode().getReasonPhrase())) {
                throw BusinessException.create("too many queries");
            }
        } catch (Exception e) {
            log.error(url + " error！paramMap：{}，response:{}", JsonUtils.objectToString(paramMap), e.getMessage());
            // Keeps the rate-limit text as its own error instead of replacing it with the
            // localized message for errorMassageKey.
            if (e.getMessage().contains("too many queries")) {
                throw BusinessException.create("too many queries");
            }
            throw BusinessException.create(this.messageUtils.getMessage(errorMassageKey));
        }
        return responseEntity.getBody();
    }


    /**
     * delete 服务请求
     *
     * @param url
     * @param paramMap
     * @return
     */
    public AgoraResponseDTO buildDeleteRequest(String url, Map<String, Object> paramMap, String errorMassageKey) {
        url = dealUrl(url, paramMap);
        // No body is sent, so paramMap reaches the service only through placeholders that remain
        // in the URL.
        HttpEntity httpEntity = new HttpEntity((MultiValueMap) setHeaders());
        ResponseEntity<AgoraResponseDTO> responseEntity = null;
        try {
            log.info("agora请求url{},参数{}", url, JSON.toJSONString(paramMap));
            responseEntity = restTemplate.exchange(url, HttpMethod.DELETE, httpEntity, new ParameterizedTypeReference<AgoraResponseDTO>() {}, paramMap);
            log.info("agora请求返回结果{}", JSON.toJSONString(responseEntity));
        } catch (Exception e) {
            log.error(url + " error！paramMap：{}，response:{}",JsonUtils.objectToString(paramMap), e.getMessage());
            throw BusinessException.create(this.messageUtils.getMessage(errorMassageKey));
        }
        return responseEntity.getBody();
    }

    /**
     * 将参数名拼成 key={key} 形式的 url 模板参数
     */
    private static String mapToUrlParams(Map<String, Object> params) {
        // Builds a template, not values: {"a":"x","b":1} becomes "a={a}&b={b}", with entries in
        // map iteration order. RestTemplate fills and encodes the values later from the
        // URI-variable map. An empty map gives "".
        StringBuilder encodedParams = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (encodedParams.length() > 0) {
                encodedParams.append("&");
            }
            String key = entry.getKey();
            encodedParams
                    .append(key).append("={").append(key).append("}");
        }
        return encodedParams.toString();
    }

    /**
     * Prints the template built for a two-entry HashMap; the order of the two pairs follows
     * HashMap iteration.
     */
    public static void main(String[] args) {
        Map<String, Object> params = new HashMap<>();
        params.put("param1", "value1");
        params.put("param2", 1);

        String urlParams = mapToUrlParams(params);
        System.out.println(urlParams);
    }

    public AgoraResponseDTO buildPutRequest(String url, MediaType contentType, Map<String, Object> paramMap, Map<String, Object> urlParam, String errorMassageKey) {
        HttpEntity httpEntity;
        // MediaType.toString() includes any parameters, so "application/json;charset=UTF-8" falls
        // through to the default branch and is rejected.
        // dealUrl runs before the query template is built, so teamId, members and username
        // placed in the path are not also named as query variables.
        url = dealUrl(url, paramMap);
        switch (contentType.toString()) {
            // Form type sends no body. Every parameter left after dealUrl becomes a query template
            // variable, for example ".../users/{username}" with {username:"u1", nickname:"n"}
            // becomes ".../users/u1?nickname={nickname}".
            case "application/x-www-form-urlencoded":
                httpEntity = new HttpEntity((MultiValueMap) setHeaders(contentType));
                String urlParamStr = mapToUrlParams(paramMap);
                url = url + "?" + urlParamStr;
                break;
            case "application/json":
                // JSON type sends the remaining paramMap as the body and adds nothing to the
                // query.
                httpEntity = new HttpEntity(paramMap, (MultiValueMap) setHeaders(contentType));
                break;
            default:
                throw new RuntimeException("nonsupport type");
        }

        // Copies the parameters into urlParam so the {key} variables added to the query can be
        // resolved. This changes the caller's map, so urlParam must be non-null and mutable.
        urlParam.putAll(paramMap);
        ResponseEntity<AgoraResponseDTO> responseEntity = null;
        try {
            log.info("agora请求url{},参数{}", url, JSON.toJSONString(paramMap));
            responseEntity = restTemplate.exchange(url, HttpMethod.PUT, httpEntity, new ParameterizedTypeReference<AgoraResponseDTO>() {}, urlParam);
            log.info("agora请求返回结果{}", JSON.toJSONString(responseEntity));
        } catch (Exception e) {
            log.error(url + " error！paramMap：{}，response:{}", JsonUtils.objectToString(paramMap), e.getMessage());
            throw BusinessException.create(this.messageUtils.getMessage(errorMassageKey));
        }
        return responseEntity.getBody();
    }

    /**
     * Unlike the no-argument overload, this one sets the given content type and an explicit JSON
     * Accept header. The token is read from Redis again on every request.
     */
    private HttpHeaders setHeaders(MediaType contentType) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(contentType);
        headers.set("Accept", MediaType.APPLICATION_JSON_VALUE);
        headers.setBearerAuth(RedisUtils.getAppTokenFromRedis());
        return headers;
    }



    /**
     * put 服务请求
     *
     * @param url
     * @param paramMap
     * @return
     */
    public AgoraResponseDTO buildPutRequest(String url, Map<String, Object> paramMap, String errorMassageKey) {
        url = dealUrl(url, paramMap);
        // JSON body plus URI variables, the same as the POST path but sent with PUT.
        HttpEntity httpEntity = new HttpEntity(paramMap, (MultiValueMap) setHeaders());
        ResponseEntity<AgoraResponseDTO> responseEntity = null;
        try {
            log.info("agora请求url{},参数{}", url, JSON.toJSONString(paramMap));
            responseEntity = restTemplate.exchange(url, HttpMethod.PUT, httpEntity, new ParameterizedTypeReference<AgoraResponseDTO>(){}, paramMap);
            log.info("agora请求返回结果{}", JSON.toJSONString(responseEntity));
        } catch (Exception e) {
            log.error(url + " error！paramMap：{}，response:{}",JsonUtils.objectToString(paramMap), e.getMessage());
            throw BusinessException.create(this.messageUtils.getMessage(errorMassageKey));
        }
        return responseEntity.getBody();
    }

    /**
     * get 服务请求
     *
     * @param url
     * @param paramMap
     * @return
     */
    public AgoraResponseDTO buildGetRequest(String url, Map<String, Object> paramMap, String errorMassageKey) {
        url = dealUrl(url, paramMap);
        // GET sends headers only, so parameters must match placeholders left in the URL to be sent
        // at all.
        HttpEntity httpEntity = new HttpEntity((MultiValueMap) setHeaders());
        ResponseEntity<AgoraResponseDTO> responseEntity = null;
        try {
            log.info("agora请求url{},参数{}", url, JSON.toJSONString(paramMap));
            responseEntity = restTemplate.exchange(url, HttpMethod.GET, httpEntity, new ParameterizedTypeReference<AgoraResponseDTO>() {}, paramMap);
            log.info("agora请求返回结果{}", JSON.toJSONString(responseEntity));
        } catch (Exception e) {
            log.error(url + " error！paramMap：{}，response:{}",JsonUtils.objectToString(paramMap) , e.getMessage());
            throw BusinessException.create(this.messageUtils.getMessage(errorMassageKey));
        }
        return responseEntity.getBody();
    }


    /**
     * Always sets JSON content type and sets no Accept header; used by the POST, PUT, GET and
     * DELETE methods that take no MediaType.
     */
    private HttpHeaders setHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setBearerAuth(RedisUtils.getAppTokenFromRedis());
        return headers;
    }

    private String dealUrl(String url, Map<String, Object> paramMap) {
        // replaceAll treats the config value as a regex replacement string, so a "$" or "\" in it
        // is interpreted rather than copied.
        url = url.replaceAll("\\{host\\}", this.agoraConfig.getHost());
        url = url.replaceAll("\\{org_name\\}", this.agoraConfig.getOrgName());
        url = url.replaceAll("\\{app_name\\}", this.agoraConfig.getAppName());
        // teamId fills {group_id} and is removed only when the placeholder is present and the
        // value is non-null. In every other case teamId stays in the map and travels as a body
        // field or URI variable.
        if (url.contains("{group_id}") && paramMap.containsKey("teamId") && null != paramMap.get("teamId")) {
            url = url.replaceAll("\\{group_id\\}", paramMap.get("teamId").toString());
            paramMap.remove("teamId");
        }
        if (url.contains("{members}") && paramMap.containsKey("members") && null != paramMap.get("members")) {
            url = url.replaceAll("\\{members\\}", paramMap.get("members").toString());
            paramMap.remove("members");
        }
        if (url.contains("{username}") && paramMap.containsKey("username") && null != paramMap.get("username")) {
            url = url.replaceAll("\\{username\\}", paramMap.get("username").toString());
            paramMap.remove("username");
        }

        return url;
    }

    @Override
    public String getImType() {
        return "Agora";
    }

    @Override
    public ResultBean handler(String accId, Object message, String skillType,JSONObject msgExt,String url) {
        SendMessageRequestDTO sendMessageRequestDTO = null;
        // fluentPut writes into the caller's msgExt, so msgExt must be non-null and keeps these
        // three keys after the call.
        msgExt.fluentPut("skillType", skillType)
                        .fluentPut("imSource","AI_ASSISTANT")
                        .fluentPut("appName","ania");
        // The env value itself becomes a key set to true, for example env "test" adds "test": true
        // to the ext.
        if (StringUtils.isNotBlank(this.agoraConfig.getEnv())){
            msgExt.put(this.agoraConfig.getEnv(),true);
        }
        Map mapBody = new HashMap();
        // A JSONObject message is sent as type custom with its JSON text under customExts.msg. Any
        // other message is sent as type txt with the raw object under msg.
        if (message instanceof JSONObject) {
            String msgType = "custom";
            mapBody.put("customEvent", "custom_event");
            mapBody.put("customExts", new JSONObject().fluentPut("msg", JSONObject.toJSONString(message)));
            sendMessageRequestDTO = SendMessageRequestDTO.builder()
                    .from(MDC.get("serverAccid"))
                    .to(accId)
                    .type(msgType)
                    .ext(msgExt)
                    .body(mapBody)
                    .build();
        } else {
            String msgType = "txt";
            mapBody.put("msg", message);
            sendMessageRequestDTO = SendMessageRequestDTO.builder()
                    .from(MDC.get("serverAccid"))
                    .to(accId)
                    .type(msgType)
                    .ext(msgExt)
                    .body(mapBody)
                    .build();
        }

        // Round-trips the DTO through JSON into a JSONObject, which is a Map, so buildPostRequest
        // can use it as the body. The empty key "" is what messageUtils receives if the request
        // fails.
        AgoraResponseDTO agoraResponseDTO = this.buildPostRequest("https://{host}/{org_name}/{app_name}/messages/users", JSONObject.parseObject(JSONObject.toJSONString(sendMessageRequestDTO)),"");
        JSONObject data = JSONObject.parseObject(JSONObject.toJSONString(agoraResponseDTO.getData()));
        Map map = Maps.newHashMap();
        // The response data is keyed by recipient id. MapUtils.getString yields null when data is
        // null or has no entry for accId.
        map.put("msgId", MapUtils.getString(data,accId));
        map.put("msgSendTime", agoraResponseDTO.getTimestamp());
        return ResultBean.success(map);
    }

    /**
     * Same flow as handler, except the sender comes from accIdFrom instead of the MDC and the
     * endpoint is fixed rather than passed in.
     */
    public ResultBean handlerNew(String accIdFrom,String accIdTo, Object message, String skillType,JSONObject msgExt) {
        SendMessageRequestDTO sendMessageRequestDTO = null;
        msgExt.fluentPut("skillType", skillType)
                .fluentPut("imSource","AI_ASSISTANT")
                .fluentPut("appName","ania");
        if (StringUtils.isNotBlank(this.agoraConfig.getEnv())){
            msgExt.put(this.agoraConfig.getEnv(),true);
        }
        Map mapBody = new HashMap();
        if (message instanceof JSONObject) {
            String msgType = "custom";
            mapBody.put("customEvent", "custom_event");
            mapBody.put("customExts", new JSONObject().fluentPut("msg", JSONObject.toJSONString(message)));
            sendMessageRequestDTO = SendMessageRequestDTO.builder()
                    .from(accIdFrom)
                    .to(accIdTo)
                    .type(msgType)
                    .ext(msgExt)
                    .body(mapBody)
                    .build();
        } else {
            String msgType = "txt";
            mapBody.put("msg", message);
            sendMessageRequestDTO = SendMessageRequestDTO.builder()
                    .from(accIdFrom)
                    .to(accIdTo)
                    .type(msgType)
                    .ext(msgExt)
                    .body(mapBody)
                    .build();
        }

        String url = "https://{host}/{org_name}/{app_name}/messages/users";
        AgoraResponseDTO agoraResponseDTO = this.buildPostRequest(url, JSONObject.parseObject(JSONObject.toJSONString(sendMessageRequestDTO)),"");
        JSONObject data = JSONObject.parseObject(JSONObject.toJSONString(agoraResponseDTO.getData()));
        Map map = Maps.newHashMap();
        // Looks up the message id under accIdTo, because the response data is keyed by recipient.
        map.put("msgId", MapUtils.getString(data,accIdTo));
        map.put("msgSendTime", agoraResponseDTO.getTimestamp());
        return ResultBean.success(map);
    }
}
