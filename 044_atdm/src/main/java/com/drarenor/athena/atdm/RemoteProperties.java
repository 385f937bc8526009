package com.drarenor.athena.atdm;

import lombok.Data;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Every ${...:} placeholder with a trailing colon defaults to an empty string, so a missing
 * property leaves the URI blank rather than failing startup.
 */
@Component
@Data
public class RemoteProperties {

    /**
     * web服务地址
     */
    @Value("${web.uri:}")
    private String webUri;

    /**
     * uibot服务地址
     */
    @Value("${uibot.uri:}")
    private String uibotUri;
    /**
     * smartdata.uri 服务路径
     */
    @Value("${smartdata.uri:}")
    private String webSmartDataUri;
    /**
     * atmc.uri 服务路径
     */
    @Value("${atmc.uri:}")
    private String webAtmcUri;
    /**
     * iam.uri服务路径
     */
    @Value("${iam.uri:}")
    private String iamUri;
    /**
     * 主题地图服务路径
     */
    @Value("${themeMap.uri:}")
    private String webThemeMapUri;

    @Value("${bpm.uri:}")
    private String bpmUri;
    /**
     * rabbitMq链接接口url
     */
    @Value("${rabbit.mquri:}")
    private String rabbitMqUri;

    /**
     * esp.uri 服务路径
     */
    @Value("${esp.uri:}")
    private String espUri;

    /**
     * 主数据uri
     */
    @Value("${mdc.uri:}")
    private String mdcUri;

    /**
     * eoc.uri 服务路径
     */
    @Value("${eoc.uri:}")
    private String eocUri;

    /**
     * aam.uri 服务路径
     */
    @Value("${aam.uri}")
    private String aamUri;
}
