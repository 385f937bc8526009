package com.drarenor.athena.apimgmt.infra.spring.config;

import cn.hutool.core.util.StrUtil;

import com.drarenor.athena.apimgmt.ApiMgmtApplicationParameter;
import com.drarenor.athena.apimgmt.common.json.JacksonJsonSerializer;
import com.drarenor.athena.apimgmt.common.json.JsonSerializer;
import com.drarenor.athena.apimgmt.infra.prop.ApiMgmtDmcProp;
import com.drarenor.athena.apimgmt.infra.prop.ApiMgmtMailProp;
import com.drarenor.athena.apimgmt.infra.prop.ApiMgmtMdcProp;
import com.drarenor.athena.apimgmt.infra.prop.ApiMgmtProp;
import com.drarenor.athena.apimgmt.infra.util.PathContextUtil;
import com.drarenor.athena.apimgmt.schedule.ApiMgmtSyncMdcFailDataTask;
import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;
import com.drarenor.loadbalance.scan.DWPathScan;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.SchedulingConfigurer;

/**
 * <h1>ApiMgmt 配置</h1>
 * 绑定 apimgmt.* 设定, 并由 DW 主机提供 002 的 DW 服务 (模组 dap.module.name)。
 */
@Configuration
@EnableScheduling
@DWPathScan(basePackage = {"com.drarenor.athena.apimgmt.rest", "com.drarenor.apimgmt.api"})
@MapperScan("com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper")
public class ApiMgmtConfig {

    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // mybatis-plus page queries get their LIMIT from this interceptor, written for MariaDB.
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor(DbType.MARIADB));
        return interceptor;
    }

    @Bean
    @ConfigurationProperties(prefix = "apimgmt")
    public ApiMgmtProp apiMgmtProp() {
        return new ApiMgmtProp();
    }

    @Bean
    @ConfigurationProperties(prefix = "apimgmt.mdc")
    public ApiMgmtMdcProp apiMgmtMdcProp() {
        return new ApiMgmtMdcProp();
    }

    @Bean
    @ConfigurationProperties(prefix = "apimgmt.dmc")
    public ApiMgmtDmcProp apiMgmtDmcProp() {
        return new ApiMgmtDmcProp();
    }

    @Bean
    @ConfigurationProperties(prefix = "apimgmt.mail")
    public ApiMgmtMailProp apiMgmtMailProp() {
        return new ApiMgmtMailProp();
    }

    @Bean
    public JsonSerializer apiMgmtJsonSerializer(ObjectMapper objectMapper) {
        return new JacksonJsonSerializer(objectMapper);
    }

    @Bean
    public ApiMgmtUtilConfig apiMgmtUtilConfig() {
        return new ApiMgmtUtilConfig();
    }

    /**
     * Resends the failed MDC syncs on the cron apimgmt.schedule.mdc-fail-sync, when it is set.
     */
    @Bean
    public SchedulingConfigurer apiMgmtSyncMdcFailDataSchedule(ApiMgmtProp prop, ApiMgmtSyncMdcFailDataTask task) {
        return registrar -> {
            // The cron is read once, when the registrar runs. If it is blank or unset, no task is
            // scheduled, and a later change has no effect.
            if (StrUtil.isNotBlank(prop.getSchedule().getMdcFailSync())) {
                registrar.addCronTask(task::syncMdcFailData, prop.getSchedule().getMdcFailSync());
            }
        };
    }

    /**
     * The static paths and addresses that the services read, from the bound settings.
     */
    @Bean
    public Object apiMgmtApplicationParameter(ApiMgmtProp prop) {
        // The statics are set when this bean is created. The returned Class is only there because
        // a bean method must return a value.
        PathContextUtil.setProp(prop);
        ApiMgmtApplicationParameter._FILE_EXPORT_PATH = prop.getExportPath();
        ApiMgmtApplicationParameter._FILE_TEMPLATE_PATH = prop.getTemplatePath();
        ApiMgmtApplicationParameter._DEV_PLATE_URL = prop.getDevPlatform().getUrl();
        ApiMgmtApplicationParameter.SYNC_DEV_URL = prop.getSelfInvokeUrl();
        return ApiMgmtApplicationParameter.class;
    }
}
