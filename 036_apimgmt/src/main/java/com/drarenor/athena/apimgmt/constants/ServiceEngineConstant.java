package com.drarenor.athena.apimgmt.constants;

/**
 * 集成平臺常數
 *
 */
public class ServiceEngineConstant {

    /**
     * 集成平臺的 Key
     */
    public static final String SERVICE_ENGINE_KEY = "<service-engine-key>";

    /**
     * 正規表示法: 集成平臺的 host 語法
     */
    public static final String REGEX_CMP_HOST = "<host[\\s]*[\\w=\"\\s\\./\\-+,:%\\*@\\|#!$\\[\\]^()\\{\\}~\\?;']*>";

    /**
     * 正規表示法: 集成平臺的 service 語法
     */
    public static final String REGEX_CMP_SRV = "<service[\\s]*[\\w=\"\\s\\./\\-+,:%\\*@\\|#!$\\[\\]^()\\{\\}~\\?;']*>";

    /**
     * 正規表示法: 集成平臺的 host + service 語法
     */
    public static final String REGEX_CMP_HOST_SRV =
            "<host[\\s]*[\\w=\"\\s\\./\\-+,:%\\*@\\|#!$\\[\\]^()\\{\\}~\\?;']*>"
                    + "[\\s]*<service[\\s]*[\\w=\"\\s\\./\\-+,:%\\*@\\|#!$\\[\\]^()\\{\\}~\\?;']*>";
}
