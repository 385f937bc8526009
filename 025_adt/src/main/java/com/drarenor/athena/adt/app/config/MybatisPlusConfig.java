/*
 * Registers MyBatis-Plus's PaginationInterceptor as a Spring bean so that paged queries are
 * intercepted and paginated.
 */
package com.drarenor.athena.adt.app.config;

import com.baomidou.mybatisplus.extension.plugins.PaginationInterceptor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MybatisPlusConfig{
	@Bean
	public PaginationInterceptor paginationInterceptor() {
		return new PaginationInterceptor();
	}
}
