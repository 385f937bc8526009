/*
 * Sends JSON requests through a caller-supplied RestTemplate, with headers taken from the current
 * thread's user, and then unwraps the reply. Every method rejects an HTTP status other than 200.
 * Most then expect a body shaped {"response": {"code", "msg", "data"}}, throw DWBusinessException
 * with msg when code is not 0, and return data as an object or an array. postArray instead checks
 * a top-level status of 200 and returns the response array, while getAppList returns the response
 * array with no further checks.
 */
package com.drarenor.athena.agiledataquery.synonym.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.agiledataquery.synonym.domain.AthenaUser;
import com.drarenor.athena.agiledataquery.synonym.domain.AthenaUserLocal;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.Objects;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.CollectionUtils;
import org.springframework.web.client.RestTemplate;

public class RestUtil {

    /**
     * Sends the array as the JSON body; apart from the body type it behaves like the JSONObject
     * overload below.
     */
    public static JSONObject post(String url, JSONArray params, RestTemplate restTemplate) {
        HttpHeaders headers = getHeaders();
        HttpEntity httpEntity = new HttpEntity(params, headers);
        ResponseEntity<JSONObject> result =  restTemplate.postForEntity(url, httpEntity, JSONObject.class);
        // With RestTemplate's default error handler, 4xx and 5xx already throw inside the call, so
        // this check mainly turns other statuses, such as 204, into a business error.
        if (result.getStatusCodeValue() != 200) {
            throw new DWBusinessException("请求KG数据层rest请求异常，请联系管理员");
        }
        JSONObject body = result.getBody();
        JSONObject response = body.getJSONObject("response");
        // code must be numeric. 0 means success, and any other value makes msg the exception text.
        Integer o = (Integer) response.get("code");
        if (o != 0) {
            throw new DWBusinessException(response.getString("msg"));
        }

        return response.getJSONObject("data");
    }
    public static JSONObject post(String url, JSONObject params, RestTemplate restTemplate) {
        HttpHeaders headers = getHeaders();
        HttpEntity httpEntity = new HttpEntity(params, headers);
        ResponseEntity<JSONObject> result =  restTemplate.postForEntity(url, httpEntity, JSONObject.class);
        if (result.getStatusCodeValue() != 200) {
            throw new DWBusinessException("请求KG数据层rest请求异常，请联系管理员");
        }
        JSONObject body = result.getBody();
        JSONObject response = body.getJSONObject("response");
        Integer o = (Integer) response.get("code");
        if (o != 0) {
            throw new DWBusinessException(response.getString("msg"));
        }

        return response.getJSONObject("data");
    }

    public static JSONArray postArray(String url, JSONObject params, RestTemplate restTemplate) {
        HttpHeaders headers = getHeaders();
        HttpEntity httpEntity = new HttpEntity(params, headers);
        ResponseEntity<JSONObject> result =  restTemplate.postForEntity(url, httpEntity, JSONObject.class);
        if (result.getStatusCodeValue() != 200) {
            throw new DWBusinessException("请求KG数据层rest请求异常，请联系管理员");
        }
        JSONObject body = result.getBody();
        // A missing body and a top-level status other than 200 both produce the same "body empty"
        // error.
        if (Objects.isNull(body) || body.getInteger("status") != 200) {
            throw new DWBusinessException("请求KG数据层body为空，请联系管理员");
        }

        JSONArray response = body.getJSONArray("response");
        // A null or empty response array becomes a fresh empty array, so callers can iterate
        // without a null check.
        if(CollectionUtils.isEmpty(response)){
            return new JSONArray();
        }

        return response;
    }

    public static JSONArray postList(String url, JSONObject params, RestTemplate restTemplate) {
        HttpHeaders headers = getHeaders();
        HttpEntity httpEntity = new HttpEntity(params, headers);
        ResponseEntity<JSONObject> result =  restTemplate.postForEntity(url, httpEntity, JSONObject.class);
        if (result.getStatusCodeValue() != 200) {
            throw new DWBusinessException("请求KG数据层rest请求异常，请联系管理员");
        }
        JSONObject body = result.getBody();
        // Same envelope as post, but data is read as an array.
        JSONObject response = body.getJSONObject("response");
        Integer o = (Integer) response.get("code");
        if (o != 0) {
            throw new DWBusinessException(response.getString("msg"));
        }
        return response.getJSONArray("data");
    }
    public static JSONObject get(String url, JSONObject params, RestTemplate restTemplate) {
        HttpHeaders headers = getHeaders();
        // No body is sent. params only fills the {name} placeholders in url, so each placeholder
        // needs a matching key, and extra keys are ignored.
        HttpEntity httpEntity = new HttpEntity(headers);
        ResponseEntity<JSONObject> result =  restTemplate.exchange(url, HttpMethod.GET, httpEntity, JSONObject.class, params);
        if (result.getStatusCodeValue() != 200) {
            throw new DWBusinessException("请求KG数据层rest请求异常，请联系管理员");
        }
        JSONObject body = result.getBody();
        JSONObject response = body.getJSONObject("response");
        Integer o = (Integer) response.get("code");
        if (o != 0) {
            throw new DWBusinessException(response.getString("msg"));
        }

        return response.getJSONObject("data");
    }

    public static JSONArray getList(String url, JSONObject params, RestTemplate restTemplate) {
        HttpHeaders headers = getHeaders();
        // params serves twice here: as the request body and as the URI variables for url.
        HttpEntity httpEntity = new HttpEntity(params, headers);
        ResponseEntity<JSONObject> result =  restTemplate.exchange(url, HttpMethod.GET, httpEntity, JSONObject.class, params);
        if (result.getStatusCodeValue() != 200) {
            throw new DWBusinessException("请求KG数据层rest请求异常，请联系管理员");
        }
        JSONObject body = result.getBody();
        JSONObject response = body.getJSONObject("response");
        Integer o = (Integer) response.get("code");
        if (o != 0) {
            throw new DWBusinessException(response.getString("msg"));
        }
        return response.getJSONArray("data");
    }
    public static JSONArray getAppList(String url, JSONObject params, RestTemplate restTemplate) {
        HttpHeaders headers = getHeaders();
        HttpEntity httpEntity = new HttpEntity(params, headers);
        ResponseEntity<JSONObject> result =  restTemplate.exchange(url, HttpMethod.GET, httpEntity, JSONObject.class, params);
        if (result.getStatusCodeValue() != 200) {
            throw new DWBusinessException("请求KG数据层rest请求异常，请联系管理员");
        }
        JSONObject body = result.getBody();
        // The top-level response array is returned directly, without a code check, so the body
        // must have the shape {"response": [...]}.
        return body.getJSONArray("response");

    }

    public static HttpHeaders getHeaders(){
        // Reads the user bound to this thread by AthenaUserLocal. With no user, only the JSON
        // content type is set. The token goes out under two header names, and the tenant id is
        // sent as routerKey.
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        AthenaUser user = AthenaUserLocal.getUser();
        if (null != user) {
            headers.add("token", user.getToken());
            headers.add("routerKey", user.getTenantId());
            headers.add("locale", user.getLocale());
            headers.add("digi-middleware-auth-user", user.getToken());
        }
        return headers;
    }

}
