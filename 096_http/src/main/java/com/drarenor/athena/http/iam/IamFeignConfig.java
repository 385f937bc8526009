package com.drarenor.athena.http.iam;

import com.drarenor.athena.http.iam.api.IamAppApi;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.context.annotation.Configuration;

/**
 * 启用 IAM 的 Feign 客户端（http.iam.api）扫描，与 CacConfig 启用 CAC 客户端的方式相同
 */
@Configuration
@ConditionalOnClass(FeignClient.class)
@EnableFeignClients(basePackageClasses = IamAppApi.class)
public class IamFeignConfig {
}
