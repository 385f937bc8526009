/*
 * Registers SafeMdcTraceFilter for every URL with order Integer.MAX_VALUE, the lowest precedence,
 * so it runs after the other ordered filters. It is dispatched for REQUEST, ASYNC and ERROR, but
 * not for FORWARD or INCLUDE.
 */
package com.drarenor.athena.adt.app.config.filter;

import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SafeMdcFilterConfiguration {

	@Bean
	public FilterRegistrationBean<SafeMdcTraceFilter> safeMdcTraceFilterRegistration(
			SafeMdcTraceFilter filter) {
		FilterRegistrationBean<SafeMdcTraceFilter> reg =
				new FilterRegistrationBean<SafeMdcTraceFilter>(filter); // 显式泛型
		reg.setName("safeMdcTraceFilter");
		reg.setOrder(Integer.MAX_VALUE);
		reg.addUrlPatterns("/*");
		reg.setDispatcherTypes(EnumSet.of(
				DispatcherType.REQUEST, DispatcherType.ASYNC, DispatcherType.ERROR));
		return reg;
	}
}
