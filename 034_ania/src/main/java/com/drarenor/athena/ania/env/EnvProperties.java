/*
 * Spring creates one instance of this component and fills every field from the application's
 * configuration at startup, so other beans can read endpoint URLs, AI call settings, Agora
 * credentials and feature flags through the getters and setters Lombok generates. A placeholder
 * with a colon supplies a default when its key is missing: usually an empty string, "dev" for the
 * profile and false for the alarm flag. A placeholder with no colon has no default, so startup
 * fails if that key is absent.
 */
package com.drarenor.athena.ania.env;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@Data
public class EnvProperties {

    private static final Logger LOGGER = LoggerFactory.getLogger(EnvProperties.class);

    /**
     * Takes the raw profile text, so with several active profiles this holds the whole
     * comma-separated list, and "dev" when none is set.
     */
    @Value("${spring.profiles.active:dev}")
    private String active;
    @Value("${rest-url.iam:}")
    private String iamUri;
    @Value("${rest-url.atmcUrl:}")
    private String atmcUrl;
    @Value("${rest-url.dmc:}")
    private String dmcUri;
    @Value("${rest-url.trans:}")
    private String transUri;
    @Value("${rest-url.esUrl:}")
    private String esUri;
    @Value("${rest-url.gmcUrl:}")
    private String gmcUri;
    @Value("${rest-url.cacUrl:}")
    private String cacUri;
    /**
     * Jackson leaves this field out when the bean is serialized to JSON. The same applies to aiKey
     * and agoraAppCertificate.
     */
    @JsonIgnore
    @Value("${rest-url.appToken}")
    private String appToken;
    @Value("${properties.country:}")
    private String country;
    @Value("${rest-url.aiUri:}")
    private String aiUri;
    @JsonIgnore
    @Value("${ai.key:}")
    private String aiKey;
    @Value("${ai.topic:}")
    private String aiTopic;
    @Value("${ai.method:}")
    private String aiMethod;
    @Value("${ai.model:}")
    private String aiModel;
    /**
     * These AI settings stay as text and are empty when unset, so any numeric use needs its own
     * empty check and parsing.
     */
    @Value("${ai.timeout:}")
    private String aiTimeout;
    @Value("${ai.temperature:}")
    private String aiTemperature;
    @Value("${ai.top_p:}")
    private String aiTop_p;
    @Value("${ai.max_tokens:}")
    private String aiMax_tokens;
    @Value("${ai.stop:}")
    private String aiStop;
    @Value("${rest-url.aimUrl:}")
    private String aimUrl;
    @Value("${rest-url.kmoUri:}")
    private String kmoUri;
    @Value("${rest-url.kcfUri:}")
    private String kcfUri;
    @Value("${rest-url.kbsUri:}")
    private String kbsUri;
    @Value("${rest-url.qaUri:}")
    private String qaUri;
    @Value("${rest-url.imUri:}")
    private String imUri;
    @Value("${rest-url.atzUri:}")
    private String atzUri;
    @Value("${rest-url.asaUri:}")
    private String asaUri;
    /**
     * Bound to the aniaAppId key, not to a key named bucket.
     */
    @Value("${rest-url.aniaAppId:}")
    private String bucket;
    @Value("${rest-url.dmcPreview:}")
    private String dmcPreview;
    @Value("${rest-url.aniaUri:}")
    private String aniaUri;
    /**
     * Reads the same key as cacUri, so both fields always start with the same value.
     */
    @Value("${rest-url.cacUrl:}")
    private String cacUrl;
    @Value("${agora.appId}")
    private String agoraAppId;
    @JsonIgnore
    @Value("${agora.appCertificate}")
    private String agoraAppCertificate;
    @Value("${agora.orgName}")
    private String agoraOrgName;
    @Value("${agora.appName}")
    private String agoraAppName;
    @Value("${agora.host}")
    private String agoraHost;
    @Value("${agora.appKey}")
    private String agoraAppKey;

    @Value("${supplier.type}")
    private String supplierType;
    @Value("${rest-url.km:}")
    private String kmUrl;
    @Value("${rest-url.knowledge:}")
    private String knowledgeUri;
    @Value("${rest-url.utas:}")
    private String utasUri;

    @Value("${rest-url.smartDataAlarm}")
    private String smartDataAlarm;
    /**
     * Spring turns the text "true" or "false" into the boolean. For this field name, Lombok
     * generates isAlarm() and setAlarm().
     */
    @Value("${properties.isAlarm:false}")
    private boolean isAlarm;

    @Value("${rest-url.knowledgeUrl:}")
    private String knowledgeUrl;
    @Value("${rest-url.kafkaMiddle}")
    private String kafkaMiddle;
    @Value("${rest-url.airh}")
    private String airh;
    @Value("${rest-url.designerUri:}")
    private String designerUri;
    @Value("${rest-url.tenantDesignerUri:}")
    private String tenantDesignerUri;

    @Value("${rest-url.lmc:}")
    private String lmcUri;

    @Value("${rest-url.aniaWebUri:}")
    private String aniaWebUri;
    @Value("${rest-url.mobileUri:}")
    private String mobileUri;

    @Value("${rest-url.cam:}")
    private String camUri;
    @Value("${rest-url.agiledataechoUri:}")
    private String agiledataechoUri;
}
