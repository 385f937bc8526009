/*
 * Registers the parameter runner and DAO beans when a DataSource class is on the classpath and the
 * condition matches, and component-scans the package. The runner is given a list of data sources
 * gathered from two places: the default dw-dataSource when the top-level flag is on, and each
 * routed data source whose app id has its own enabled flag set. The DAO bean wraps the DWDao bean.
 */
package com.drarenor.athena.appparameter.config;

import com.drarenor.app.dao.DWDao;
import com.drarenor.athena.appparameter.condition.AppParamCondition;
import com.drarenor.athena.appparameter.constants.AppParamConstants;
import com.drarenor.athena.appparameter.dao.IAppParamDao;
import com.drarenor.athena.appparameter.dao.impl.AppParamDaoImpl;
import com.drarenor.athena.appparameter.runner.AppParamRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.core.env.Environment;
import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * 应用参数自动加载逻辑
 */
@Configuration
@ComponentScan(AppParamConstants.COMPONENT_SCANNER)
@ConditionalOnClass(DataSource.class)
@Conditional(AppParamCondition.class)
public class AppParamAutoConfiguration {

    private static final Log LOGGER = LogFactory.getLog(AppParamAutoConfiguration.class);

    public AppParamAutoConfiguration() {
        LOGGER.info("Create 'AppParamAutoConfiguration' instance.");
    }

    /**
     * Both data-source parameters are optional injections. The runner is built only after the
     * proxy data-source bean exists, and only when no other AppParamRunner bean is defined.
     */
    @Bean
    @DependsOn(AppParamConstants.BEAN_NAME_DW_PROXY_DATASOURCE)
    @ConditionalOnMissingBean
    public AppParamRunner appParamRunner(Environment environment,
                                         @Qualifier(AppParamConstants.BEAN_NAME_DW_DATASOURCE) @Autowired(required = false) DataSource dataSource,
                                         @Qualifier(AppParamConstants.BEAN_NAME_DW_MULTIPLE_DS) @Autowired(required = false) AbstractRoutingDataSource routingDataSource) {
        List<DataSource> dataSources = new ArrayList<>();
        // Only the top-level flag controls the default source. If the condition matched through a
        // merged-app key alone, only routed sources are collected.
        if (AppParamCondition.isAppParamEnabled(environment)) {
            dataSources.add(dataSource);
        }

        if (!Objects.isNull(routingDataSource)) {
            // Only targets that the routing data source has already resolved when this bean is
            // created are considered.
            dataSources.addAll(filterDataSource(routingDataSource.getResolvedDataSources(), environment));
        }
        return new AppParamRunner(dataSources);
    }

    @Bean(AppParamConstants.BEAN_NAME_APP_PARAM_DAO)
    @DependsOn(AppParamConstants.BEAN_NAME_DW_DAO)
    @ConditionalOnMissingBean
    public IAppParamDao appParamDao(@Qualifier(AppParamConstants.BEAN_NAME_DW_DAO) DWDao dwDao) {
        return new AppParamDaoImpl(dwDao);
    }

    /**
     * Each key of the resolved map is cast to String and used as the app id in the property
     * template. For example, key "a1" looks up dap.merged.apps.a1.app.param.enabled, which
     * defaults to false. A non-String key throws ClassCastException.
     */
    private List<DataSource> filterDataSource(Map<Object, DataSource> dataSources, Environment environment) {
        List<DataSource> dataSourceList = new ArrayList<>();
        dataSources.forEach((dsName, dataSource) -> {
            String appId = (String)dsName;
            if (Boolean.parseBoolean(environment.getProperty(
                    String.format(AppParamConstants.DAP_MERGED_ENABLED, appId), Boolean.FALSE.toString()))) {
                dataSourceList.add(dataSource);
            }
        });
        return dataSourceList;
    }

}
