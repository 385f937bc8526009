// A stand-in for the platform's DAP framework: the DW data access beans over the program's one data source
// (dw-dataSource and dw-proxyDataSource are names of it, so it stays the single data source; dw-dao).
package com.drarenor.app.container;

import com.drarenor.app.dao.DWDao;

import javax.sql.DataSource;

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

    @Bean
    public static BeanFactoryPostProcessor dwDataSourceAliases() {
        return beanFactory -> {
            String[] names = beanFactory.getBeanNamesForType(DataSource.class, false, false);
            for (String alias : new String[] {"dw-dataSource", "dw-proxyDataSource"}) {
                if (names.length > 0 && !beanFactory.containsBean(alias)) {
                    beanFactory.registerAlias(names[0], alias);
                }
            }
        };
    }

    @Bean("dw-dao")
    public DWDao dwDao(DataSource dataSource) {
        return new DWDao(new TransactionAwareDataSourceProxy(dataSource));
    }
}
