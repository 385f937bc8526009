// A stand-in for the platform's DAP framework: the DW data access beans over the program's one data source
// (dw-dataSource, dw-proxyDataSource, dw-dao).
package com.drarenor.app.container;

import com.drarenor.app.dao.DWDao;

import javax.sql.DataSource;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnSingleCandidate;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.TransactionAwareDataSourceProxy;

@Configuration(proxyBeanMethods = false)
@ConditionalOnClass(TransactionAwareDataSourceProxy.class)
@ConditionalOnSingleCandidate(DataSource.class)
@AutoConfigureAfter(name = "org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration")
public class DapDataSourceConfiguration {

    private static final String PROXY = "dw-proxyDataSource";

    @Bean
    public static BeanFactoryPostProcessor dwDataSourceAlias() {
        return beanFactory -> {
            if (beanFactory.containsBean("dw-dataSource")) {
                return;
            }
            for (String name : beanFactory.getBeanNamesForType(DataSource.class, false, false)) {
                if (!PROXY.equals(name)) {
                    beanFactory.registerAlias(name, "dw-dataSource");
                    return;
                }
            }
        };
    }

    @Bean(name = PROXY, autowireCandidate = false)
    public TransactionAwareDataSourceProxy dwProxyDataSource(DataSource dataSource) {
        return new TransactionAwareDataSourceProxy(dataSource);
    }

    @Bean("dw-dao")
    public DWDao dwDao(BeanFactory beanFactory) {
        return new DWDao(beanFactory.getBean(PROXY, DataSource.class));
    }
}
