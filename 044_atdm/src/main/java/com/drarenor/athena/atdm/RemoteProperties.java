/*
 * Holds the base addresses of the remote services this module calls, plus three mock settings, as
 * one Spring bean whose fields are filled from configuration at startup. Other beans, such as the
 * aam and atmc clients, read an address through the Lombok getter and append their own path to it.
 * Calling refresh re-reads the service addresses from the Environment, so later getter calls see
 * the new values; the mock fields are set only at startup.
 */
package com.drarenor.athena.atdm;

import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.Data;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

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

    @Value("${ptm.uri:}")
    private String ptmUri;

    @Value("${audc.uri:}")
    private String audcUri;

    @Value("${cac.uri:}")
    private String cacUri;

    @Value("${tdd.uri:}")
    private String tddUri;

    @Value("${adsc.uri:}")
    private String adscUri;

    @Value("${abt.uri:}")
    private String abtUri;

    @Value("${cloudeia.uri:}")
    private String cloudeiaUri;

    @Value("${athena.mock.env:}")
    private String athenaMockEnv;

    @Value("${athena.mock.tenantId:}")
    private String athenaMockTenantId;

    @Value("${athena.mock.user:}")
    private String athenaMockUser;

    /**
     * Excluded from JSON so that serializing this bean yields only the configured strings; refresh
     * depends on it having been injected before it is called.
     */
    @JsonIgnore
    @Autowired
    private Environment environment;

    /**
     * 重新从当前配置读取各服务地址
     */
    public void refresh() {
        // Each key uses an empty-string default, matching the ':' default in the field
        // annotations, so a key that has disappeared clears the address rather than keeping the
        // old value.
        webUri = environment.getProperty("web.uri", "");
        uibotUri = environment.getProperty("uibot.uri", "");
        webSmartDataUri = environment.getProperty("smartdata.uri", "");
        webAtmcUri = environment.getProperty("atmc.uri", "");
        iamUri = environment.getProperty("iam.uri", "");
        webThemeMapUri = environment.getProperty("themeMap.uri", "");
        bpmUri = environment.getProperty("bpm.uri", "");
        rabbitMqUri = environment.getProperty("rabbit.mquri", "");
        espUri = environment.getProperty("esp.uri", "");
        mdcUri = environment.getProperty("mdc.uri", "");
        eocUri = environment.getProperty("eoc.uri", "");
        // Unlike the startup injection of aam.uri, which has no default and so needs the key
        // present, a missing key here yields an empty string.
        aamUri = environment.getProperty("aam.uri", "");
        ptmUri = environment.getProperty("ptm.uri", "");
        audcUri = environment.getProperty("audc.uri", "");
        cacUri = environment.getProperty("cac.uri", "");
        tddUri = environment.getProperty("tdd.uri", "");
        adscUri = environment.getProperty("adsc.uri", "");
        abtUri = environment.getProperty("abt.uri", "");
        cloudeiaUri = environment.getProperty("cloudeia.uri", "");
    }
}
