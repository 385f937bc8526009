/*
 * Registers a springfox Docket bean that publishes OpenAPI 3.0 documentation for request handlers
 * in the uibot api package, under the group name UIBOT. The title, description and version come
 * from apiInfo. The enable flag read from configuration decides whether that documentation is
 * served at all.
 */
package com.drarenor.athena.uibot.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.oas.annotations.EnableOpenApi;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;

@Configuration
@EnableOpenApi
public class SwaggerConfig {

    /**
     * Falls back to false when swagger.enable is absent, so documentation stays off unless the
     * property is set to true.
     */
    @Value("${swagger.enable:false}")
    private Boolean enableSwagger;

    @Bean
    public Docket createRestApi() {
        return new Docket(DocumentationType.OAS_30)
                .enable(enableSwagger)
                .groupName("UIBOT")
                .apiInfo(apiInfo())
                .select()
                //当前包路径
                .apis(RequestHandlerSelectors.basePackage("com.drarenor.athena.uibot.api"))
                .paths(PathSelectors.any())
                .build();
    }

    //構建 api文檔的詳情
    private ApiInfo apiInfo() {
        return new ApiInfoBuilder()
                .title("UIBOT")
                .description("API接口文档")      //描述
                .version("0.0.2.0020")

                .build();
    }

}
