package com.drarenor.athena.atmc.util.dingding;

import com.aliyun.teaopenapi.models.Config;

/**
 * Sample
 */
public class Sample {

    /**
     * Each call builds a new client with its own new Config.
     */
    public static com.aliyun.dingtalktodo_1_0.Client createDingtalktodoClient() throws Exception {
        return new com.aliyun.dingtalktodo_1_0.Client(config());
    }

    public static com.aliyun.dingtalkoauth2_1_0.Client createClient() throws Exception {
        return new com.aliyun.dingtalkoauth2_1_0.Client(config());
    }

    /**
     * Only protocol and regionId are set here; every other Config field keeps its default.
     */
    private static Config config() {
        Config config = new Config();
        config.protocol = "https";
        config.regionId = "central";
        return config;
    }
}
