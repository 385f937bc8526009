/*
 * Queries the IAM service over HTTP for the current tenant's language, enterprise type and simple
 * tenant info, passing the caller's user token and the configured app token as headers. The tenant
 * locale is kept per thread: setTenantLocalByToken stores it, getTenantLocal reads it, and
 * removeLocale clears it. The tenant operation-unit version ("v1" or "v2") is cached under the
 * "version" key of the DWServiceContext profile, so later calls in the same context skip the IAM
 * request. Language lookups fall back to a default chosen from the IAM host suffix.
 */
package com.drarenor.athena.kmservice.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.DWServiceContext;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * 获取租户国际化语言等信息的工具类
 */
@Component
public class IAMUtils {

    private static Logger LOGGER = LoggerFactory.getLogger(IAMUtils.class);

    /**
     * The placeholder default is the literal string "null", not a Java null, so when the property
     * is unset every URL built below begins with "null".
     */
    @Value("${iamUrl:null}")
    private String iamUrl;

    @Value("${iamApToken:null}")
    private String iamApToken;

    /**
     * When this is false, every version lookup answers "v1" without contacting IAM.
     */
    @Value("${supportTenantV2:true}")
    private Boolean supportTenantV2;


    @Autowired
    @Qualifier("commonRestTemplate")
    RestTemplate restTemplate;

    /**
     * Static, so it is shared by all instances, but each thread sees only its own value. Pooled
     * threads keep whatever was last set until removeLocale runs.
     */
    private static ThreadLocal<String> localeHolder = new ThreadLocal<>();

    private static final String DEFAULT_LOCALE = "zh_CN";

    /**获取默认语言*/
    private String getDefaultLocale() {
        // The suffix check ignores case, so an iamUrl ending in ".cn" or ".CN" gives zh_CN, while
        // any other value, including "null", gives zh_TW.
        if(StringUtils.endsWithIgnoreCase(iamUrl, ".cn")) {
            return DEFAULT_LOCALE;
        }

        return "zh_TW";
    }

    /**设置国际化语系入口*/
    public void setTenantLocalByToken(String token) {
        // Makes the same request as getTenantLocale, but stores the result in the thread-local
        // holder instead of returning it.
        String apiMetadataUrl = iamUrl + "/api/iam/v2/tenant/metadata/language";
        String locale = null;

        try {
            URL restURL = new URL(apiMetadataUrl);
            HttpURLConnection conn = (HttpURLConnection) restURL.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("digi-middleware-auth-user", token);
            conn.setRequestProperty("digi-middleware-auth-app", iamApToken);
            conn.setDoOutput(true);
            // A connection or parse failure, or an error status that makes getInputStream throw,
            // goes to the catch block and falls back to the default locale.
            JSONObject response = JSON.parseObject(conn.getInputStream(), JSONObject.class);
            // A missing or empty "data" field also falls back to the default.
            locale = (null != response.getString("data") && !"".equals(response.getString("data"))) ? response.getString("data") : this.getDefaultLocale();
        } catch (Exception e) {
            LOGGER.info("http get metadata language error:{}, set default locale:{}", e.getMessage(), this.getDefaultLocale());
            locale = this.getDefaultLocale();
        }

        // Overwrites any locale set earlier on this thread.
        localeHolder.set(locale);
    }


    /**获取国际化参数*/
    public String getTenantLocal() {
        // Returns null on a thread where setTenantLocalByToken has not run or removeLocale has
        // cleared the value.
        return localeHolder.get();
    }

    /**获取国际化参数, 用于内存中无法获取国际化参数的场景*/
    public String getTenantLocale(String token){
        String apiMetadataUrl = iamUrl + "/api/iam/v2/tenant/metadata/language";
        String locale = null;

        try {
            URL restURL = new URL(apiMetadataUrl);
            HttpURLConnection conn = (HttpURLConnection) restURL.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("digi-middleware-auth-user", token);
            conn.setRequestProperty("digi-middleware-auth-app", iamApToken);
            conn.setDoOutput(true);
            JSONObject response = JSON.parseObject(conn.getInputStream(), JSONObject.class);
            // isEmpty treats null and "" alike, giving the same fallback as setTenantLocalByToken.
            locale = StringUtils.isEmpty(response.getString("data")) ? this.getDefaultLocale() : response.getString("data");
            return locale;
        } catch (Exception e) {
            LOGGER.info("http get metadata language error:{}, set default locale:{}", e.getMessage(), this.getDefaultLocale());
            return this.getDefaultLocale();
        }
    }

    /**获取租户类型*/
    public Integer getTenantType(String token) throws IOException {
        String apiMetadataUrl = iamUrl + "/api/iam/v2/tenant/current";
        try {
            URL restURL = new URL(apiMetadataUrl);
            HttpURLConnection conn = (HttpURLConnection) restURL.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("digi-middleware-auth-user", token);
            conn.setRequestProperty("digi-middleware-auth-app", iamApToken);
            conn.setDoOutput(true);
            JSONObject response = JSON.parseObject(conn.getInputStream(), JSONObject.class);
            // If the response has no "tenant" object, a NullPointerException is thrown here. It is
            // logged and rethrown like the other failures, so callers must handle the exception.
            Integer type = response.getJSONObject("tenant").getInteger("enterpriseType");
            return type;
        } catch (Exception e) {
            LOGGER.error("http get tenant type error:{}, set default locale:{}", e.getMessage(), this.getDefaultLocale());
            throw e;
        }
    }

    /**清空国际化参数*/
    public void removeLocale() {
        // Call this at the end of a request so the pooled thread does not carry the locale into
        // the next one.
        localeHolder.remove();
    }

    public JSONObject getTenantInfo(String token) throws DWBusinessException {
        String tenantInfoSimpleUrl = iamUrl + "/api/iam/v2/tenant/current/simple";
        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type", "application/json");
        headers.add("digi-middleware-auth-user", token);
        headers.add("digi-middleware-auth-app", iamApToken);
        HttpEntity<Map<String, Object>> requestEntity = new HttpEntity<>(null, headers);

        // Unlike the lookups above, this request goes through the injected RestTemplate.
        ResponseEntity<JSONObject> resEntity = restTemplate.exchange(tenantInfoSimpleUrl, HttpMethod.GET, requestEntity, JSONObject.class);

        JSONObject body = resEntity.getBody();
        if (body == null) {
            LOGGER.error("查询租户信息异常，返回body为空");
            throw new DWBusinessException("查询租户信息异常");
        }
        // The service reports success in the body's "code" field. Any value other than 200 becomes
        // a DWBusinessException carrying the service's "message" text.
        if (MapUtils.getInteger(body, "code") != 200) {
            throw new DWBusinessException(MapUtils.getString(body, "message"));
        }

        // 获取Tenant信息
        return body.getJSONObject("data");
    }


    /**获取租户版本*/
    public String getTenantOperationUnitVersion(String token) throws DWBusinessException {
        // Without a token, the method answers "v1" and skips the IAM call.
        if (StringUtils.isEmpty(token)) {
            return "v1";
        }
        JSONObject tenantInfo = getTenantInfo(token);

        // A null "data" object or a missing "version" key both give "v1".
        return Optional.ofNullable(tenantInfo).map(t -> MapUtils.getString(t, "version", "v1")).orElse("v1");
    }

    /**
     * 获取租户版本，从上下文获取profile => version，省去每次重新调用iam接口
     * @return String
     * @throws DWBusinessException
     */
    public String getTenantOperationUnitVersion() throws DWBusinessException {
        // A missing or empty profile is replaced with a new empty map, so the put calls below
        // always have a map to write to.
        if(DWServiceContext.getContext().getProfile() == null || MapUtils.isEmpty(DWServiceContext.getContext().getProfile())){
            DWServiceContext.getContext().setProfile(new HashMap<>());
        }

        if (!Boolean.TRUE.equals(supportTenantV2)) {
            DWServiceContext.getContext().getProfile().put("version", "v1");
            return "v1";
        }

        // The version is fetched only while the profile has no non-null "version", using the
        // "token" request header. Later calls in the same context read the cached value.
        if(!DWServiceContext.getContext().getProfile().containsKey("version") || DWServiceContext.getContext().getProfile().get("version") == null) {
            Map<String, Object> headers = DWServiceContext.getContext().getRequestHeader();
            DWServiceContext.getContext().getProfile().put("version", getTenantOperationUnitVersion(MapUtils.getString(headers, "token")));
        }

        String tenantOperationUnitVersion = MapUtils.getString(DWServiceContext.getContext().getProfile(), "version");

        return  Optional.ofNullable(tenantOperationUnitVersion).orElse("v1");
    }

    public boolean isTenantOperationUnitV2() {
        try {
            // Only the exact string "v2" counts. A lookup failure is logged and answered as false.
            return "v2".equals(getTenantOperationUnitVersion());
        } catch (DWBusinessException e) {
            LOGGER.error("get tenant operation unit version error:", e);
            return false;
        }
    }

    /**
     * Reads only what is already cached in the context and never calls IAM. A null profile or a
     * missing version counts as "v1", so this returns false until the instance method has cached
     * "v2".
     */
    public static boolean isTenantOperationUnitV2FromContext() {
        String version = Optional.ofNullable(DWServiceContext.getContext().getProfile())
                .map(p -> MapUtils.getString(p, "version")).orElse("v1");
        return "v2".equals(version);
    }

}
