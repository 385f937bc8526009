/*
 * Configures MyBatis-Plus with MySQL pagination and with timestamps filled automatically on insert
 * and update.
 */
package com.drarenor.athena.atmc.config;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;

import java.time.LocalDateTime;

import org.apache.ibatis.reflection.MetaObject;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MybatisPlusConfig {

    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // Queries given a Page argument get a count query and a MySQL LIMIT added by this
        // interceptor.
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor(DbType.MYSQL));
        return interceptor;
    }

    @Bean
    public MetaObjectHandler metaObjectHandler() {
        return new MetaObjectHandler() {
            @Override
            public void insertFill(MetaObject metaObject) {
                // Strict fill sets a value only when the entity has a property of that name and
                // type that is still null, so dates already set are kept.
                this.strictInsertFill(metaObject, "createDate", LocalDateTime.class, LocalDateTime.now());
                this.strictInsertFill(metaObject, "modifyDate", LocalDateTime.class, LocalDateTime.now());
            }

            @Override
            public void updateFill(MetaObject metaObject) {
                // Updates fill only modifyDate; createDate is not touched here.
                this.strictUpdateFill(metaObject, "modifyDate", LocalDateTime.class, LocalDateTime.now());
            }
        };
    }
}
