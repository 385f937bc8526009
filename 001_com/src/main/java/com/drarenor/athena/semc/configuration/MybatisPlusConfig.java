/*
 * Registers the tenant line interceptor first and the pagination interceptor second, both on one
 * MybatisPlusInterceptor bean.
 */
package com.drarenor.athena.semc.configuration;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.handler.TenantLineHandler;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.TenantLineInnerInterceptor;
import com.drarenor.athena.semc.util.Utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.StringValue;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * MyBatis-Plus paging for the Page queries of the services, and the tenant line that the mappers'
 * {@code @InterceptorIgnore(tenantLine = "true")} and {@code InterceptorIgnoreUtil} switch off: the tables whose
 * entities carry tenant_id, and the reports' table, whose insert names no tenant, are limited to the signed-in
 * user's tenant; without a signed-in user (queue, schedule) no line is added.
 */
@Configuration
public class MybatisPlusConfig {

    /**
     * Exact, case-sensitive names. A table missing here never receives the tenant condition, even
     * when it has a tenant_id column.
     */
    private static final Set<String> TENANT_TABLES = new HashSet<>(Arrays.asList(
            "preinstalled_application_instance", "semc_biz_obj_common_use", "semc_fine_report", "semc_folder",
            "semc_import_record", "semc_import_template", "semc_todo", "semc_todo_refresh_set", "t_background_logo",
            "t_company_factory", "t_customized_menu", "t_erp_sso_info", "t_erp_sso_param", "t_event_tracking",
            "t_homepage_logo", "t_job_bench", "t_job_bench_custom", "t_job_bench_import", "t_label_system_auth",
            "t_label_system_custom", "t_label_system_custom_import", "t_label_system_data",
            "t_label_system_data_import", "t_label_system_pre", "t_manage_menu", "t_manage_menu_auth",
            "t_message_channel", "t_message_channel_template", "t_mobile_applicaton_column",
            "t_mobile_datasource_auth", "t_mobile_datasource_classification", "t_mobile_datasource_info",
            "t_mobile_datasource_preset", "t_mobile_label_system_pre", "t_mobile_portal_info",
            "t_mobile_portal_info_auth", "t_mobile_portal_info_content", "t_mobile_portal_preview",
            "t_mobile_portal_type_use", "t_mobile_sso_info", "t_mobile_start_set", "t_news", "t_news_announcement",
            "t_news_announcement_auth", "t_news_announcement_favorite", "t_news_announcement_like",
            "t_news_announcement_read", "t_news_announcement_type", "t_news_announcement_type_auth", "t_notice",
            "t_portal_count_month", "t_portal_info", "t_portal_info_auth", "t_portal_info_content",
            "t_portal_info_use", "t_portal_knowledge_application", "t_portal_layout_custom", "t_read_advertisement",
            "t_template_bench", "t_template_bench_custom", "t_template_bench_import", "t_template_info",
            "t_template_info_tenant", "t_template_portal_info", "t_template_portal_info_content",
            "t_template_system_custom", "t_template_system_custom_import", "t_template_system_data",
            "t_template_tenant_group", "t_template_user_mapping", "t_template_user_tenant",
            "t_tenant_attribute_value", "t_third_job_config", "t_third_message_config", "t_third_message_info",
            "t_third_message_read_info", "t_third_sso_info", "t_third_todo_config", "t_topic_preset",
            "tenant_portal_record", "user_portal_record"));

    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // Anonymous handler; the tenant column is TenantLineHandler's default, tenant_id.
        interceptor.addInnerInterceptor(new TenantLineInnerInterceptor(new TenantLineHandler() {
            @Override
            public Expression getTenantId() {
                // The tenant id goes in as a string literal, so tenant "t1" yields the condition
                // tenant_id = 't1'.
                return new StringValue(Utils.getTenantId());
            }

            @Override
            public boolean ignoreTable(String tableName) {
                // Backticks are stripped before lookup. For `t_news` with tenant "t1", the name
                // becomes t_news, it is found, and the condition is added. For any table while
                // Utils.getTenantId() is null, the method returns true and the SQL stays
                // unchanged.
                return Utils.getTenantId() == null || !TENANT_TABLES.contains(tableName.replace("`", ""));
            }
        }));
        // MySQL dialect, so Page queries are rewritten with LIMIT and get a count query.
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor(DbType.MYSQL));
        return interceptor;
    }
}
