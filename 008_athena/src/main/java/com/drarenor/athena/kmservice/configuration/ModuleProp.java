/*
 * Holds endpoint addresses and related settings bound from configuration keys under the module
 * prefix. Lombok generates the getters and setters that Spring uses to fill each field.
 */
package com.drarenor.athena.kmservice.configuration;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "module")
@Data
public class ModuleProp {

    /**
     * Relaxed binding fills this from module.iam-url or module.iamUrl. Any key left unset keeps
     * its field null.
     */
    private String iamUrl;

    private String lcdpUrl;

    private String kmUrl;

    private String atmcUrl;

    private String tbbUrl;

    private String abiUrl;

    private String mdcUrl;

    private String sdUrl;

    private String apimgmtUrl;

    private String espUrl;

    private String audcUrl;

    private String cacUrl;

    private String eocUrl;
    
    private String lmcUrl;
    
    private String tmHost;
    /**
     * 微服务id
     */
    private String appId;

    private String iamApToken;
}
