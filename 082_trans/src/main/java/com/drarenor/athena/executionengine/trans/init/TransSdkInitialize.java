/*
 * Sets the shared static ConfigConstant.KM_DOMAIN_URL, which TransThemeMapClient puts in front of
 * its request path, so it must run before any query.
 */
package com.drarenor.athena.executionengine.trans.init;

import com.drarenor.athena.executionengine.trans.core.constant.ConfigConstant;

public class TransSdkInitialize {

    public static void initConfig(String kmDomain){
        ConfigConstant.KM_DOMAIN_URL = kmDomain;
    }
}
