/*
 * Spring Boot binds properties under the module prefix onto these fields through Lombok's
 * generated setters, and registers the class as a bean so other code can inject it.
 */
package com.drarenor.athena.kmservice.configuration;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Data
@Configuration
@ConfigurationProperties(prefix = "module")
public class ModuleProp {

    /**
     * Each field stays null when its property is absent, because nothing here sets a default.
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
    private String appId;
    private String iamApToken;

}
