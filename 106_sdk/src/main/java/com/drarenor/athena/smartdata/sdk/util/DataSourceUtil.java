/*
 * Maps a region key to a BMD or DCP base URL by reading named entries from
 * datasource-proxy.properties on the classpath. getDcpUrl and getBmdUrl use a switch to choose the
 * property name. getPropertyValueByKey then checks a static concurrent cache, and readPropertires
 * loads the whole file on each cache miss. Only non-empty values are cached, so a missing entry is
 * read from disk again on every call.
 */
package com.drarenor.athena.smartdata.sdk.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class DataSourceUtil {
    private static final Logger logger = LoggerFactory.getLogger(DataSourceUtil.class);

    public static final String DATASOURCE_PROXY_PATH = "datasource-proxy.properties";

    /**
     * Cache keys join path and key with an underscore, e.g.
     * datasource-proxy.properties_digiBMD.paas.url. No entry is ever removed, so later edits to
     * the file are not seen for values already cached.
     */
    private static Map<String, String> cacheMap = new ConcurrentHashMap<>();


    /**
     * 获取DATASOURCE_PROXY_PATH配置文件属性值
     */
    public static String getPropertyValueByKey(String key) {
        return getPropertyValueByKey(DATASOURCE_PROXY_PATH, key);
    }

    /**
     * 根据key获取属性值，非空值会被缓存
     *
     * @param propertiesPath 配置文件路径
     * @param key
     * @return
     */
    public static String getPropertyValueByKey(String propertiesPath, String key) {
        String value = null;
        String index = propertiesPath + "_" + key;
        // Two threads that miss at the same moment may both read the file, and the later put
        // overwrites the earlier one.
        if(cacheMap.get(index) != null) {
            value = cacheMap.get(index);
        } else {
            value = readPropertires(propertiesPath, key);
            // isEmpty treats null, from a failed read or a missing key, the same as an empty
            // string, so neither is cached.
            if (!StringUtils.isEmpty(value)) {
                cacheMap.put(index, value);
            }
        }
       return value;
    }

    /**
     * 根据区域获取dcp URL
     * @param regionType 区域
     * @return
     */
    public static String getDcpUrl(String regionType) {
        String url = "";
        // regionType must not be null, because a switch on a null String throws
        // NullPointerException. Any unlisted key falls through to the huzhou entry, the same as
        // huzhou_test.
        switch (regionType) {
            case "cn_test":
                url = DataSourceUtil.getPropertyValueByKey("digiDCP.cn.test.url");
                break;
            case "cn_prod":
                url = DataSourceUtil.getPropertyValueByKey("digiDCP.cn.prod.url");
                break;
            case "tw_test":
                url = DataSourceUtil.getPropertyValueByKey("digiDCP.tw.test.url");
                break;
            case "tw_prod":
                url = DataSourceUtil.getPropertyValueByKey("digiDCP.tw.prod.url");
                break;
            case "paas":
                url = DataSourceUtil.getPropertyValueByKey("digiDCP.paas.url");
                break;
            case "huzhou_test":
            default:
                url = DataSourceUtil.getPropertyValueByKey("digiDCP.huzhou.url");
                break;
        }
        return url;
    }

    /**
     * 根据区域获取bmd URL
     * @param regionType 区域
     * @return
     */
    public static String getBmdUrl(String regionType) {
        String url = "";
        // Uses the same region mapping as getDcpUrl, with digiBMD property names.
        switch (regionType) {
            case "cn_test":
                url = DataSourceUtil.getPropertyValueByKey("digiBMD.cn.test.url");
                break;
            case "cn_prod":
                url = DataSourceUtil.getPropertyValueByKey("digiBMD.cn.prod.url");
                break;
            case "tw_test":
                url = DataSourceUtil.getPropertyValueByKey("digiBMD.tw.test.url");
                break;
            case "tw_prod":
                url = DataSourceUtil.getPropertyValueByKey("digiBMD.tw.prod.url");
                break;
            case "paas":
                url = DataSourceUtil.getPropertyValueByKey("digiBMD.paas.url");
                break;
            case "huzhou_test":
            default:
                url = DataSourceUtil.getPropertyValueByKey("digiBMD.huzhou.url");
                break;
        }
        return url;
    }

    /**
     * 从classpath下的配置文件中读取key对应的值，读取失败返回null
     */
    public static String readPropertires(String propertiesPath, String key) {
        String value = null;
        try {
            Properties pros = new Properties();

            // If the resource is absent, getResource returns null, and the NullPointerException
            // from getPath propagates to the caller instead of producing null. The URL path is
            // opened with FileInputStream, so the properties file must exist as a plain file on
            // disk.
            String path = DataSourceUtil.class.getClassLoader().getResource(propertiesPath).getPath();

            InputStream in = new FileInputStream(path);

            pros.load(in);
            // getProperty returns null for a key the file lacks, and callers cannot tell this
            // apart from a read failure.
            value = pros.getProperty(key);
            in.close();
        } catch (IOException e) {
            logger.error("DataSourceUtil.getValue(String propertiesFilePath:" + propertiesPath + ",String key:" + key + ") exception ,return null", e);
        }

        return value;
    }

}
