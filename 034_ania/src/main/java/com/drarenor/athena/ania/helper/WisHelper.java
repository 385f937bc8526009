/*
 * Fetches agent session data from the knowledge service with the shared RestTemplate. One method
 * lists the sessions under a super-session id, and the other lists the messages of one session.
 * Both send a JSON POST with the same three headers: the caller's token, the app token from the
 * environment properties and the configured API key. Both ask only for page 1 with 20 rows. Each
 * returns the object at "response.data" in the reply body. It returns null if the status is not
 * 200, the body is empty or any exception occurs; exceptions are logged with the URL.
 */
package com.drarenor.athena.ania.helper;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.drarenor.athena.ania.env.EnvProperties;

import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class WisHelper {

    private static final Logger log = LoggerFactory.getLogger(WisHelper.class);

    @Autowired
    private RestTemplate restTemplate;
    @Resource
    private EnvProperties envProperties;
    /**
     * Read from the chatFile.digi-kai-api-key property and sent as a header on every request from
     * this class.
     */
    @Value("${chatFile.digi-kai-api-key}")
    private String digiKaiChatApiKey;

    public JSONObject querySuperSessionInfo(String superSessionId, String iamToken){

        // The super-session id is placed in the URL path as given; the POST body carries only
        // paging.
        String url = envProperties.getKnowledgeUrl() + String.format("/restful/standard/wis/openapi/v1/super/agent/session/list/%s",superSessionId);
        ResponseEntity<JSONObject> response = null;
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.add("token",iamToken);
            headers.add("digi-middleware-auth-app",envProperties.getAppToken());
            headers.add("digi-kai-api-key",digiKaiChatApiKey);

            JSONObject param = new JSONObject();
            // Only the first 20 sessions are fetched; any further entries are never requested.
            param.put("page",1);
            param.put("pageSize",20);

            HttpEntity<Map<String, Object>> requestEntity = new HttpEntity<>(param, headers);

            response = restTemplate.exchange(
                    url,
                    HttpMethod.POST,
                    requestEntity,
                    JSONObject.class
            );

            // A reply that arrives with a status other than 200, or with no body, is logged at
            // info level and gives null rather than an exception.
            if(response.getStatusCodeValue() != HttpStatus.OK.value() || null == response.getBody()) {
                log.info("Wis querySuperSessionInfo is fail responseEntity:{}", response);
                return null;
            }
            // If "response" is absent, the chained getJSONObject call throws a
            // NullPointerException. The catch below turns it into a logged error and a null
            // result. A missing "data" simply yields null.
            JSONObject responseBody = response.getBody();
            // 获取data 字段下的数据
            JSONObject data = responseBody.getJSONObject("response").getJSONObject("data");

            return data;
        }catch (Exception ex){
            // Any failure lands here, including connection errors and parsing errors. It is logged
            // with the URL and stack trace, and control falls through to return null.
            log.error("获取智能体会话列表失败，uri:{}，错误信息",url,ex);
        }

        return null;

    }

    /**
     * Unlike the session list, the session id goes into a filter in the body rather than into the
     * URL path, and the endpoint path is fixed.
     */
    public JSONObject querySessionMessageInfo(String sessionId, String iamToken){

        String url = envProperties.getKnowledgeUrl() + "/restful/standard/wis/session/message/list";
        ResponseEntity<JSONObject> response = null;
        try {
            // 构建请求头
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.add("token",iamToken);
            headers.add("digi-middleware-auth-app",envProperties.getAppToken());
            headers.add("digi-kai-api-key",digiKaiChatApiKey);

            JSONObject pageBean = new JSONObject();
            pageBean.put("page",1);
            pageBean.put("pageSize",20);

            JSONArray querys = new JSONArray();
            // The first condition matches sessionId exactly and has an empty group. The next two
            // share group "two.and" and relation OR. One excludes the actuatorMode
            // "executeMultiagent" and the other matches an unset actuatorMode, so the filter keeps
            // messages that are either not that mode or have no mode at all.
            JSONObject querySession = constructQueryInfo("","EQUAL","sessionId","AND",sessionId);
            JSONObject queryActuatorMode1 = constructQueryInfo("two.and","NOT_EQUAL","actuatorMode","OR","executeMultiagent");
            JSONObject queryActuatorMode2 = constructQueryInfo("two.and","IS_NULL","actuatorMode","OR",null);
            querys.add(querySession);
            querys.add(queryActuatorMode1);
            querys.add(queryActuatorMode2);

            JSONObject requestParam = new JSONObject();
            // The body takes the form {pageBean:{page:1,pageSize:20}, querys:[three conditions]},
            // and again only the first 20 messages are requested.
            requestParam.put("pageBean",pageBean);
            requestParam.put("querys",querys);

            // 构建请求实体
            HttpEntity<Map<String, Object>> requestEntity = new HttpEntity<>(requestParam, headers);

            response = restTemplate.exchange(
                    url,
                    HttpMethod.POST,
                    requestEntity,
                    JSONObject.class
            );

            // Same failure handling as in the session query: a status other than 200 or an empty
            // body is logged and gives null.
            if(response.getStatusCodeValue() != HttpStatus.OK.value() || null == response.getBody()) {
                log.info("Wis querySessionMessageInfo is fail responseEntity:{}", response);
                return null;
            }
            JSONObject responseBody = response.getBody();
            // 获取data 字段下的数据
            JSONObject data = responseBody.getJSONObject("response").getJSONObject("data");

            return data;
        }catch (Exception ex){
            log.error("获取智能体会话消息列表失败，uri:{}，错误信息",url,ex);
        }

        return null;
    }

    /**
     * Builds one filter condition as a JSON object with exactly these five keys, copied verbatim.
     * A null value is stored under "value" as given.
     */
    private JSONObject constructQueryInfo(String group, String operation, String property, String relation, String value){
        JSONObject query = new JSONObject();
        query.put("group",group);
        query.put("operation",operation);
        query.put("property",property);
        query.put("relation",relation);
        query.put("value",value);
        return query;
    }

}
