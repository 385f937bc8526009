/*
 * Fetches user details from the EOC and IAM services over HTTP, and every call sends the caller's
 * token in the digi-middleware-auth-user header. queryUserApps takes its token from
 * AppAuthContextHolder and first checks a Redis string cache keyed by the prefix plus that token.
 * On a miss it asks IAM for the tenant's applications, keeps the unexpired ids and writes them
 * back for ten minutes. Both cache helpers skip Redis when caching is disabled in EnvProperties.
 * getEmpDuties first resolves the employee id through getEmpIdByUserId and then requests that
 * employee's info. Most methods log a failure and return null, while getProxyTargetUsers wraps the
 * failure and rethrows it.
 */
package com.drarenor.athena.uibot.iam;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.util.ExceptionUtil;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.uibot.aspect.Preview;
import com.drarenor.athena.uibot.constant.ErrorCodeEnum;
import com.drarenor.athena.uibot.env.EnvProperties;
import com.drarenor.athena.uibot.support.iam.UserService;
import com.drarenor.athena.uibot.support.iam.domain.ProxyUserDTO;
import com.drarenor.athena.uibot.support.iam.domain.ProxyUserDTOListWithCode;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;

/**
 * @Des 获取用户信息服务实现</p>
 */
@Service
public class UserServiceImpl implements UserService {

    /**
     * Two loggers serve the same class: this instance one is used by the EOC lookups and
     * queryUserApps, and the static one by getProxyTargetUsers.
     */
    private Logger logger = LoggerFactory.getLogger(UserServiceImpl.class);
    private static final Logger log = LoggerFactory.getLogger(UserServiceImpl.class);
    /**
     * Cache keys are this prefix followed by the raw user token, so each token gets its own entry.
     */
    private static final String USER_APP_CACHE_CACHE_PREFIX = "user:cache:apps:";

    @Autowired
    EnvProperties envProperties;
    @Autowired
    RestTemplate restTemplate;

    @Autowired
    RedisTemplate redisTemplate;

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Override
    public String getEmpIdByUserId(String userId, String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("digi-middleware-auth-user", token);
        Map<String, String> param = new HashMap<>();
        param.put("userId", userId);
        HttpEntity<?> httpEntity = new HttpEntity<>(param, headers);
        // The EOC paths are appended without a leading slash, unlike the IAM paths, so the joined
        // URL depends on how the EOC base URI is configured.
        String url = envProperties.getEocUri() + "api/eoc/v2/emp/id";
        try {
            ResponseEntity<Map> responseEntity = restTemplate.postForEntity(url, httpEntity, Map.class);
            Map body = responseEntity.getBody();
            if (body == null) {
                return null;
            }
            // A missing data field makes toString throw a NullPointerException, which the catch
            // below turns into a logged null result.
            return body.get("data").toString();
        } catch (Exception ex) {
            String message = MessageFormat.format("uibot访问EOC获取当前用户信息时出现异常, 参数：url：{0};", url);
            logger.error(message, ex);
            return null;
        }
    }

    @Override
    @Preview("EmptyList")
    public List<String> queryUserApps() {
        // 1. 获取用户token
        String userToken = AppAuthContextHolder.getContext().getAuthoredUser().getToken();
        // 2. 尝试读取该用户的应用缓存
        List<String> cacheUserApp = this.queryUserAppsFromCache(USER_APP_CACHE_CACHE_PREFIX + userToken);
        // An empty list counts as a miss. A cached [] for a user with no valid apps, or a disabled
        // cache, therefore always leads to a fresh IAM call.
        if (null != cacheUserApp && !cacheUserApp.isEmpty()) {
            return cacheUserApp;
        }

        // 3. 未命中缓存，则从IAM中
        String url = envProperties.getIamUri() + "/api/iam/v2/tenant/application";
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("digi-middleware-auth-user", userToken);
        // The GET carries no body, only the JSON content type and token headers.
        HttpEntity<String> requestEntity = new HttpEntity<>(null, headers);
        try {
            ResponseEntity<List> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity, List.class);
            List body = responseEntity.getBody();
            List<String> appCodes = new ArrayList<>();
            if (body == null) {
                // A null body returns null and caches nothing, so callers must handle null as well
                // as an empty list.
                return null;
            }
            body.forEach(apps -> {
                if (apps != null) {
                    JSONObject apps_json = JSONObject.fromObject(apps);
                    // An entry is kept only when it has an id and its expired value renders as the
                    // string false. For example, {id: A, expired: false} is kept, while {id: B,
                    // expired: true} or an entry without expired is dropped.
                    if (apps_json.get("id") != null && apps_json.get("expired") != null && "false".equals(apps_json.getString("expired"))) {
                        appCodes.add(apps_json.getString("id"));
                    }
                }
            });
            // 4. 存入redis缓存中
            this.addUserAppsToCache(USER_APP_CACHE_CACHE_PREFIX + userToken, appCodes);
            return appCodes;
        } catch (Exception ex) {
            String message = MessageFormat.format("uibot访问EOC获取当前用户信息时出现异常, 参数：url：{0};", url);
            logger.error(message, ex);
            return null;
        }
    }

    /**
     * 查询用户app参数缓存
     */
    private List<String> queryUserAppsFromCache(String userAppCacheKey) {

        // With caching off this returns an empty list, which queryUserApps treats as a miss.
        if (!envProperties.isCacheEnable()) {
            return Collections.emptyList();
        }

        Object result = stringRedisTemplate.opsForValue().get(userAppCacheKey);
        // StringUtils.isEmpty covers both a missing key (null) and an empty string; any other
        // value is parsed back from its stored JSON array into a List.
        if (!StringUtils.isEmpty(result)) {
            return JsonUtils.jsonToObject((String) result, List.class);
        }

        return Collections.emptyList();
    }

    private void addUserAppsToCache(String userAppCacheKey, List<String> userApps) {
        if (!envProperties.isCacheEnable()) {
            return;
        }
        //将userApps数组转存redis
        String userAppCodeStr = JsonUtils.objectToString(userApps);
        // 600000 ms is ten minutes; set replaces any earlier entry for the same token.
        stringRedisTemplate.opsForValue().set(userAppCacheKey, userAppCodeStr, 600000, TimeUnit.MILLISECONDS);
    }

    @Override
    public List<Object> getEmpDuties(String userId, String token) {
        // If the id lookup fails this is null, and the request is still sent with a null empId.
        String empid = getEmpIdByUserId(userId, token);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("digi-middleware-auth-user", token);
        Map<String, String> param = new HashMap<>();
        param.put("empId", empid);
        HttpEntity<?> httpEntity = new HttpEntity<>(param, headers);
        String url = envProperties.getEocUri() + "api/eoc/v2/emp/info";
        try {
            ResponseEntity<Map> responseEntity = restTemplate.postForEntity(url, httpEntity, Map.class);
            Map body = responseEntity.getBody();
            if (body == null) {
                return null;
            }
            // The data field is converted to a JSONObject. A response without duties yields null;
            // otherwise the JSONArray is returned directly as the List.
            JSONObject responseBody = JSONObject.fromObject(body.get("data"));
            if (responseBody.get("duties") == null) {
                return null;
            }
            return responseBody.getJSONArray("duties");
        } catch (Exception ex) {
            String message = MessageFormat.format("uibot访问EOC获取当前用户职能时出现异常, 参数：url：{0};", url);
            logger.error(message, ex);
            return null;
        }
    }

    @Override
    public List<ProxyUserDTO> getProxyTargetUsers(String userId, String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("digi-middleware-auth-user", token);
        Map<String, String> param = new HashMap<>();
        param.put("userId", userId);
        HttpEntity<?> httpEntity = new HttpEntity<>(param, headers);
        String url = envProperties.getEocUri() + "api/eoc/v2/emp/agent/target";
        try {
            ResponseEntity<ProxyUserDTOListWithCode> responseEntity = restTemplate.postForEntity(url, httpEntity, ProxyUserDTOListWithCode.class);
            ProxyUserDTOListWithCode baseResult = responseEntity.getBody();
            // Only a body with code 200 and non-null data is accepted; any other outcome returns
            // null rather than throwing.
            if (baseResult == null || baseResult.getCode() != 200 || baseResult.getData() == null) {
                return null;
            }

            return baseResult.getData();
        } catch (Exception ex) {
            // Unlike the other methods here, a failure is logged with the request body and then
            // rethrown wrapped under the EOC_V2_EMP_AGENT_TARGET code.
            log.error("{}, 请求body体：{}, 报错信息：", ErrorCodeEnum.EOC_V2_EMP_AGENT_TARGET.getErrCode(), JsonUtils.objectToString(param), ex);
            throw ExceptionUtil.wrap(ErrorCodeEnum.EOC_V2_EMP_AGENT_TARGET.getErrCode(), ex);
        }
    }
}
