/*
 * Registers two ExpressionResolver beans under fixed names and a default Jackson-backed
 * JsonSerializer. Each is created only when the context lacks a bean of that name or type. After
 * injection, the class hands whichever JsonSerializer the context supplied to the static
 * JsonUtils, so code that calls JsonUtils uses the same serializer as the container.
 */
package com.drarenor.athena.config;

import com.drarenor.athena.utils.JsonUtils;
import com.drarenor.athena.utils.expression.ExpressionResolver;
import com.drarenor.athena.utils.json.JacksonJsonSerializer;
import com.drarenor.athena.utils.json.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

/**
 * @description: 初始化Bean
 */
@Configuration
public class UtilConfig implements InitializingBean {

    /**
     * Each name serves as both the bean name and the key its missing-bean condition checks, so a
     * bean an application defines under the same name takes its place.
     */
    public static final String BEAN_URL_PATH="urlPathExpressionResolver"; // 支持路径$表达式
    public static final String BEAN_URL="urlExpressionResolver"; // 支持回应$表达式

    /**
     * The injection is optional and deferred, so the field may point to the serializer that
     * utilJsonSerializer in this same class produces.
     */
    @Autowired(required = false)
    @Lazy
    private JsonSerializer jsonSerializer;

    /**
     * URL Getter值实例
     */
    @ConditionalOnMissingBean(name = BEAN_URL)
    @Bean(name = BEAN_URL)
    public ExpressionResolver urlExpressionResolver(){
        return ExpressionResolver.keyNotExistSafe("");
    }

    /**
     * URL Getter值实例
     */
    @ConditionalOnMissingBean(name = BEAN_URL_PATH)
    @Bean(name = BEAN_URL_PATH)
    public ExpressionResolver urlPathExpressionResolver(){
        // Unlike urlExpressionResolver, this one is built with "{" and "}" as its bounds.
        return ExpressionResolver.keyNotExistSafe("{", "}","");
    }

    @Bean
    @ConditionalOnMissingBean
    public JsonSerializer utilJsonSerializer(ObjectMapper objectMapper) {
        JacksonJsonSerializer jacksonJsonSerializer = new JacksonJsonSerializer();
        // The call goes through the class, so the mapper is a static setting shared by every
        // JacksonJsonSerializer instance, not only the one returned here.
        JacksonJsonSerializer.setObjectMapper(objectMapper);
        return jacksonJsonSerializer;
    }

    @Override
    public void afterPropertiesSet() {
        // The field is optional, so this guards the case where nothing was injected and leaves
        // JsonUtils unchanged.
        if (this.jsonSerializer != null) {
            JsonUtils.setJsonSerializer(jsonSerializer);
        }
    }
}
