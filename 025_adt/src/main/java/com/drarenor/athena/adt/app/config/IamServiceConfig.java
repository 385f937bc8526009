package com.drarenor.athena.adt.app.config;

import com.drarenor.athena.atmc.http.restful.iam.TenantService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * IAM 的用户与租户服务(包 atmc.http.restful.iam 不在本服务的扫描范围内)
 */
@Configuration
@Import({UserService.class, TenantService.class})
public class IamServiceConfig {
}
