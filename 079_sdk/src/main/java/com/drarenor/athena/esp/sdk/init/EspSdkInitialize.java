/*
 * Fills URLConstant and AppConstant from explicit domains or from the application properties;
 * Invoker calls the no-argument form while the ESP URL is unset.
 */
package com.drarenor.athena.esp.sdk.init;

import com.drarenor.app.common.DWApplicationPropertiesUtils;
import com.drarenor.athena.esp.sdk.constants.AppConstant;
import com.drarenor.athena.esp.sdk.constants.URLConstant;

public class EspSdkInitialize {

    private static final String APPLICATION_PROPERTIES_NAME = "application";

    public static void initConfig(String espDomain, String mdcDomain, String tmDomain) {
        // The three-domain form keeps the current EOC URL.
        initConfig(espDomain, mdcDomain, tmDomain, URLConstant.EOC_BASE_URL);
    }

    public static void initConfig(String espDomain, String mdcDomain, String tmDomain, String eocDomain) {
        // Only the ESP domain gets a path added: esp-host becomes esp-host/CROSS/RESTful. A null
        // domain leaves the URL null, so Invoker will load the configuration again on its next
        // call.
        URLConstant.ESP_REST_BASE_URL = espDomain == null ? null : espDomain + "/CROSS/RESTful";
        URLConstant.MDC_BASE_URL = mdcDomain;
        URLConstant.TM_BASE_URL = tmDomain;
        URLConstant.EOC_BASE_URL = eocDomain;
    }

    /**
     * Takes the domains (esp.sdk.{esp,espdp,mdc,tm,eoc}.domain) and the app token (iamApToken) from the
     * application properties.
     */
    public static void initConfig() {
        initConfig(getProperty("esp.sdk.esp.domain"), getProperty("esp.sdk.mdc.domain"), getProperty("esp.sdk.tm.domain"), getProperty("esp.sdk.eoc.domain"));
        // Only this property-based form sets the ESPDP URL.
        URLConstant.ESPDP_BASE_URL = getProperty("esp.sdk.espdp.domain");
        // A token set earlier, by code or by a previous call, is not overwritten.
        if (AppConstant.APP_TOKEN == null) {
            AppConstant.APP_TOKEN = getProperty("iamApToken");
        }
    }

    private static String getProperty(String key) {
        return DWApplicationPropertiesUtils.getProperty(APPLICATION_PROPERTIES_NAME, key);
    }
}
