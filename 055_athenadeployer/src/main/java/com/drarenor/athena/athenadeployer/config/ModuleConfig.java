/*
 * Binds the module.* properties to one Module entry (domain, name, appId) per downstream service,
 * under the bean name deployerModuleConfig.
 */
package com.drarenor.athena.athenadeployer.config;

import lombok.experimental.Accessors;

import lombok.Data;
import lombok.ToString;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration("deployerModuleConfig")
@ConfigurationProperties(prefix = "module")
@Data
@ToString
public class ModuleConfig {
    private Module deployerService;
    private Module apimgmt;
    private Module uibot;
    private Module smartdata;

    Module iam;

    Module lcdp;

    Module km;

    Module atmc;

    Module tbb;

    Module abi;

    Module mdc;

    Module sd;

    Module esp;

    Module kmDeployerService;

    Module scrumbi;

    Module bmd;

    Module rh;

    Module tdd;

    Module cac;

    Module gmc;

    Module atdp;

    Module mobile;

    Module emc;

    Module ania;

    Module adt;

    Module adq;

    /**
     * A Module field stays null when its module.<name> prefix has no properties in the
     * configuration, so callers must not assume every entry is present.
     */
    @Data
    @ToString
    public static class Module {

        private String domain;

        private String name;

        private String appId;

    }
}
