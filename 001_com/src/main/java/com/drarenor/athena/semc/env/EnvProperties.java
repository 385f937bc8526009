/*
 * Gathers service URLs, application identifiers and tokens from Spring configuration into one
 * bean. Its Lombok-generated getters serve other beans and also the JSON output of the env
 * endpoint. After injection it passes the four esp domains to the ESP SDK, so startup needs those
 * keys to be set.
 */
package com.drarenor.athena.semc.env;

import com.drarenor.athena.esp.sdk.init.EspSdkInitialize;
import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import javax.annotation.PostConstruct;

@Data
@Component
public class EnvProperties {
    private static final Logger LOGGER = LoggerFactory.getLogger(EnvProperties.class);

    /**
     * Falls back to dev when no profile is active.
     */
    @Value("${spring.profiles.active:dev}")
    private String active;

    /**
     * A placeholder that ends in a colon defaults to an empty string, so a missing key gives an
     * empty URL rather than a startup failure.
     */
    @Value("${rest-url.iam:}")
    private String iamUri;

    @Value("${rest-url.bossIam:}")
    private String bossIamUri;

    @Value("${rest-url.emcUrl:}")
    private String emcUrl;

    @Value("${rest-url.atmcUrl:}")
    private String atmcUrl;

    @Value("${rest-url.audcUrl:}")
    private String audcUrl;

    @Value("${rest-url.kbsUri:}")
    private String kbsUri;

    @Value("${rest-url.mobileUrl:}")
    private String mobileUrl;

    @Value("${rest-url.homePageUrl:}")
    private String homePageUrl;

    @Value("${rest-url.dmc:}")
    private String dmcUri;

    @Value("${rest-url.labelFileId:}")
    private String labelFileId;

    @Value("${rest-url.trans:}")
    private String transUri;

    @Value("${rest-url.esUrl:}")
    private String esUri;

    @Value("${rest-url.gmcUrl:}")
    private String gmcUri;

    @Value("${rest-url.cacUrl:}")
    private String cacUri;

    /**
     * This key has no default, so the context fails to start without it, and JsonIgnore keeps the
     * token out of the env response.
     */
    @JsonIgnore
    @Value("${rest-url.appToken}")
    private String appToken;

    /**
     * The four esp domains also have no defaults and must be set before the SDK is initialized
     * below.
     */
    @Value("${esp.espDomain}")
    private String espDomain;

    @Value("${esp.mdcDomain}")
    private String mdcDomain;

    @Value("${esp.kmDomain}")
    private String kmDomain;

    @Value("${esp.eocDomain}")
    private String eocDomain;

    @JsonIgnore
    @Value("${esp.athenaAppToken}")
    private String athenaAppToken;

    @Value("${rest-url.semcAppId:}")
    private String semcAppId;

    @Value("${rest-url.appId:}")
    private String appId;
    @Value("${properties.country:}")
    private String country;

    @Value("${rest-url.appIconUrl:}")
    private String appIconUrl;

    @Value("${rest-url.appCustomizeUrl:}")
    private String appCustomizeUrl;

    @Value("${rest-url.thirdPartySystemId:}")
    private String thirdPartySystemId;

    @Value("${rest-url.templateUserId:}")
    private String templateUserId;

    @Value("${rest-url.templateTenantId:}")
    private String templateTenantId;

    @Value("${rest-url.aniaUrl:}")
    private String aniaUrl;

    @Value("${rest-url.semcWebUrl:}")
    private String semcWebUrl;

    @Value("${rest-url.aimUrl:}")
    private String aimUrl;

    @Value("${maycur.mayCurEntCode:}")
    private String mayCurEntCode;
    /**
     * This key is optional, yet it is hidden from the JSON output like the tokens.
     */
    @JsonIgnore
    @Value("${maycur.mayCurSecret:}")
    private String mayCurSecret;

    /**
     * Runs once after every Value field is injected, so the SDK gets the resolved domains rather
     * than nulls.
     */
    @PostConstruct
    public void initEspSdk() {
        EspSdkInitialize.initConfig(espDomain, mdcDomain, kmDomain, eocDomain);
    }

}
