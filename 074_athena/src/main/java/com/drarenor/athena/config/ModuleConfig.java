/*
 * Binds properties under the "module" prefix into one Module entry per field, each carrying a
 * domain, name, app token and app id; Lombok's @Data supplies the getters and setters that
 * Spring's setter-based binding uses, and other beans can inject this class to read a module's
 * settings.
 */
package com.drarenor.athena.config;

import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(
    prefix = "module"
)
@Data
public class ModuleConfig {
    ModuleConfig.Module esp;
    ModuleConfig.Module testesp;
    ModuleConfig.Module eoc;
    ModuleConfig.Module km;
    ModuleConfig.Module iam;
    ModuleConfig.Module lcdp;
    ModuleConfig.Module gmc;
    ModuleConfig.Module deploy;
    ModuleConfig.Module deploy_service;
    ModuleConfig.Module deployServiceHW;
    ModuleConfig.Module deployServiceAZ;
    Module test_deploy_service;
    ModuleConfig.Module mdc;
    ModuleConfig.Module tbb;
    ModuleConfig.Module abi;
    ModuleConfig.Module cac;
    Module uibot;
    Module kafka_middle;
    Module eai;
    Module sd;
    Module rh;
    Module emc;
    Module om;
    Module utas;
    Module aitool;
    Module apimgmt;
    Module devOm;
    Module bmd;
    Module operate_platform;
    Module asa;
    Module bffservice;
    Module aim;
    Module boss;
    Module boss_iam;
    Module dptai;
    Module dcdp;
    Module dmp;
    /**
     * Unlike its neighbours, each element is a whole ModuleConfig, so every list entry can carry
     * its own full set of modules.
     */
    List<ModuleConfig> app_env_extend;
    Module ddp;
    Module fx;
    Module bpm;
    Module tad;
    Module atmc;
    Module smartdata;
    Module businessplatform;
    Module testSd;
    Module taskEngine;
    Module testScconsole;
    Module testWorkflow;
    Module kmDeployerService;
    Module scrumbi;
    Module tdd;
    Module atdp;
    Module mobile;
    Module ania;
    Module adt;
    Module adq;
    Module semc;
    Module paramCenter;

    /**
     * Fields start null, and any module absent from configuration stays null after binding.
     */
    public ModuleConfig() {
    }

    @Data
    public static class Module {
        private String domain;
        private String name;
        private String appToken;
        private String appId;

        /**
         * The no-argument constructor lets the binder create each nested Module before setting its
         * fields.
         */
        public Module() {
        }
    }
}
