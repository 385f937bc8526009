/*
 * Holds configuration for the solution, data collection, job and import/export settings, with
 * defaults set in the field initializers. After construction, init fills appToken, iamDomain,
 * gmcDomain and the solution logo URL from other Spring environment properties when binding left
 * them null. It then calls importExport.init, which copies the import file size limit and the
 * allowed image types into static fields of ImportExportConstants. Those static fields are shared
 * across the process, so whichever init runs last decides their values.
 */
package com.drarenor.athena.config;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.drarenor.athena.constants.ImportExportConstants;

import jakarta.annotation.PostConstruct;
import jakarta.validation.constraints.Min;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

import org.hibernate.validator.constraints.Range;
import org.springframework.boot.context.properties.NestedConfigurationProperty;
import org.springframework.util.unit.DataSize;

@Data
public class AssemblyProp {
    /**
     * When binding leaves this null, init falls back to the rest-url.appToken property.
     */
    private String appToken;

    private String iamDomain;

    private String gmcDomain;

    /**
     * 解决方案配置
     */
    @NestedConfigurationProperty
    private SolutionProp solution = new SolutionProp();
    /**
     * 数据搜集配置
     */
    @NestedConfigurationProperty
    private DataCollector collector = new DataCollector();
    /**
     * 任务配置
     */
    @NestedConfigurationProperty
    private JobProp job = new JobProp();
    /**
     * 导入导出配置
     */
    @NestedConfigurationProperty
    private DataImportExportProp importExport = new DataImportExportProp();

    /**
     * 产品代码
     */
    private String productCode = "lcdp";

    @Data
    public static class EnvConfig {
        private String iamDomain;
        private String gmcDomain;
    }

    @Data
    public static class SolutionProp {
        /**
         * gmc的图标路径
         */
        private String gmcLogoImgUrl;
    }

    @Data
    public static class DataCollector {
        /**
         * 单次拉取量
         */
        @Range(min = 1L, max = 10000L)
        private int pageSize = 100;

        /**
         * 步长时间
         */
        @Range(min = 1L)
        private Duration stepSpan = Duration.ofHours(10L);

        /**
         * 调度器开始时间
         */
        private LocalDateTime startTime;

    }

    @Data
    public static class JobProp {

        /**
         * Disabled by default, so jobs stay off unless configuration turns them on.
         */
        private Boolean enabled = false;

        /**
         * 线程池最大线程数量限制
         */
        @Range(min = 1L, max = 100L)
        private int maxThreads = 5;
        /**
         * 单次任务转化最大执行量
         */
        @Min(0L)
        private int maxRunJob = 100;
        /**
         * 任务执行超时时间
         */
        private Duration timeout = Duration.ofMinutes(30L);
    }

    @Data
    public static class DataImportExportProp {
        /**
         * 导入文件大小限制
         */
        private DataSize importFileMaxSize = DataSize.ofMegabytes(50L);
        /**
         * 图片类型
         */
        private List<String> allowImageType = List.of();

        @PostConstruct
        public void init() {
            if (importFileMaxSize != null) {
                // The cast truncates to whole megabytes, so 1536 KB becomes 1 while the byte limit
                // keeps 1572864.
                ImportExportConstants.MAX_ZIP_SIZE_MB = (int) importFileMaxSize.toMegabytes();
                ImportExportConstants.MAX_ZIP_SIZE_BYTES = importFileMaxSize.toBytes();
            }
            // The default is an empty list, which leaves the constants' image formats unchanged,
            // so they are replaced only when formats are configured.
            if (CollUtil.isNotEmpty(allowImageType)) {
                ImportExportConstants.SUPPORTED_IMAGE_FORMATS = allowImageType;
            }
        }
    }

    @PostConstruct
    public void init() {
        if (appToken == null) {
            appToken = SpringUtil.getProperty("rest-url.appToken");
        }
        if (iamDomain == null) {
            iamDomain = SpringUtil.getProperty("module.iam.domain");
        }
        if (gmcDomain == null) {
            gmcDomain = SpringUtil.getProperty("module.gmc.domain");
        }
        // The logo URL falls back to the IAM module's app-logo property.
        if (solution.gmcLogoImgUrl == null) {
            solution.gmcLogoImgUrl = SpringUtil.getProperty("module.iam.app-logo");
        }
        // The nested object is created with new rather than by Spring, so its init runs only
        // through this call.
        importExport.init();
    }

}
