/*
 * Spring binds the properties under athena.dbswitch into this bean, and creates it only when
 * athena.dbswitch.enable is exactly true. readMode and writeMode are plain strings that
 * ShardProcessor resolves through ReadType and WriteType on each route or write, not at startup.
 */
package com.drarenor.athena.framework.rw.router;

import java.util.List;
import java.util.Map;

import lombok.Data;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "athena.dbswitch")
@ConditionalOnProperty(prefix = "athena.dbswitch", name = "enable", havingValue = "true", matchIfMissing = false)
@Data
public class DbSwitchConfig {
    /*新旧库开关*/
    private boolean enable ;
    /*旧数据源名*/
    private String oldDatasourceName ;
    /*新数据源名*/
    private String newDatasourceName ;
    /*读库模式*/
    private String readMode ;
    /*写库模式*/
    private String writeMode ;
    /*tableName映射*/
    private Map<String,String> tableMapping ;
    /*mapper所在包*/
    private List<String> mapperBasePackages ;
}
