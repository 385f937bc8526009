/*
 * Reads string settings from properties resource bundles and caches the non-empty results in one
 * shared concurrent map, keyed by bundle path and key. The region-based URL methods map a region
 * name to a property key in the default bundle and read it through that same cached lookup.
 * parseErrorInfo is separate: it turns a JSON error body into an ErrorCodeDto when both fields are
 * present.
 */
package com.drarenor.athena.smartdata.sdk.util;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.smartdata.sdk.model.ErrorCodeDto;

import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * 类功能描述: 获取配置参数
 *
 */
public class DataSourceUtil {

    private static final Logger logger = LoggerFactory.getLogger(DataSourceUtil.class);
    public static final String DATASOURCE_PROXY_PATH = "conf.datasource-proxy";

    /**
     * Shared by all callers across threads; entries are never removed, so a value stays cached for
     * the life of the class.
     */
    private static Map<String, String> cacheMap = new ConcurrentHashMap<>();

    public static String getPropertyValueByKey(String key) {
        return getPropertyValueByKey(DATASOURCE_PROXY_PATH, key);
    }

    /*
        获取properties文件的内容

     */
    public static String getPropertyValueByKey(String propertiesPath, String key) {
        String value = null;
        // Composite cache key, e.g. path "conf.datasource-proxy" and key "digiDCP.cn.prod.url"
        // give "conf.datasource-proxy_digiDCP.cn.prod.url".
        String index = propertiesPath + "_" + key;
        if (cacheMap.get(index) != null) {
            value = cacheMap.get(index);
        } else {
            value = readPropertires(propertiesPath, key);
            // Null or empty results are not cached, so a missing key is read from the bundle
            // again, and logged again, on every call.
            if (!StringUtils.isEmpty(value))
                cacheMap.put(index, value);
        }
        return value;
    }

    public static String getDcpUrl(String regionType) {
        String url = "";
        // A null regionType throws NullPointerException here, because a switch on a String
        // dereferences it.
        switch (regionType) {
            case "huzhou_test":
                url = getPropertyValueByKey("digiDCP.huzhou.url");
                break;
            case "cn_test":
                url = getPropertyValueByKey("digiDCP.cn.test.url");
                break;
            case "cn_prod":
                url = getPropertyValueByKey("digiDCP.cn.prod.url");
                break;
            case "tw_test":
                url = getPropertyValueByKey("digiDCP.tw.test.url");
                break;
            case "tw_prod":
                url = getPropertyValueByKey("digiDCP.tw.prod.url");
                break;
            case "paas":
                url = getPropertyValueByKey("digiDCP.paas.url");
                break;
            // Any unrecognised region falls back to the huzhou URL rather than returning empty.
            default:
                url = getPropertyValueByKey("digiDCP.huzhou.url");
                break;
        }
        return url;
    }

    public static String getBmdUrl(String regionType) {
        String url = "";
        switch (regionType) {
            case "huzhou_test":
                url = getPropertyValueByKey("digiBMD.huzhou.url");
                break;
            case "cn_test":
                url = getPropertyValueByKey("digiBMD.cn.test.url");
                break;
            case "cn_prod":
                url = getPropertyValueByKey("digiBMD.cn.prod.url");
                break;
            case "tw_test":
                url = getPropertyValueByKey("digiBMD.tw.test.url");
                break;
            case "tw_prod":
                url = getPropertyValueByKey("digiBMD.tw.prod.url");
                break;
            case "paas":
                url = getPropertyValueByKey("digiBMD.paas.url");
                break;
            default:
                // Unrecognised regions fall back to the huzhou entry, matching getDcpUrl.
                url = getPropertyValueByKey("digiBMD.huzhou.url");
                break;
        }
        return url;
    }

    public static String getConfigPropertyValueByKey(String key) {
        return getPropertyValueByKey(DataSourceUtil.DATASOURCE_PROXY_PATH, key);
    }

    public static String readPropertires(String propertiesPath, String key) {
        String value = null;
        try {
            // The base name is resolved on the classpath, with dots becoming path separators, so
            // the default path looks for conf/datasource-proxy.properties.
            ResourceBundle rb = ResourceBundle.getBundle(propertiesPath);
            value = rb.getString(key);
        } catch (Exception e) {
            logger.error("DataSourceUtil.getValue(String propertiesFilePath:" + propertiesPath + ",String key:" + key + ") exception ,return null", e);
        }
        return value;
    }



    public static ErrorCodeDto parseErrorInfo(String message){
        String errorCode;
        String errorMessage;
        try {
            // Malformed JSON jumps to the catch and returns null; input that parses to null leaves
            // the field null through the Optional.
            errorCode = Optional.ofNullable(JSONObject.parseObject(message)).map(item -> item.getString("errorCode")).orElse(null);
            errorMessage = Optional.ofNullable(JSONObject.parseObject(message)).map(item -> item.getString("errorMessage")).orElse(null);
        } catch (JSONException e) {
            return null;
        }

        // Both fields must be non-empty, otherwise the caller gets null.
        if(!StringUtils.isEmpty(errorCode) && !StringUtils.isEmpty(errorMessage)){
            return new ErrorCodeDto(errorCode, errorMessage);
        }
        return null;
    }
}
