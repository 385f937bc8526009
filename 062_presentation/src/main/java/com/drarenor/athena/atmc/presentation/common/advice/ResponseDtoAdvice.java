/*
 * Wraps JSON response bodies from controllers in the web server package into a BaseResultDTO that
 * carries HTTP 200 status and its reason phrase, unless the body's exact class is on an exclusion
 * list. The supports method admits only Jackson-based converters. beforeBodyWrite then puts the
 * body in a MappingJacksonValue and swaps its value for the wrapper. afterPropertiesSet must run
 * before any write, because it fills excludedClassNames and the exclusion loop would throw
 * NullPointerException on a null array.
 */
package com.drarenor.athena.atmc.presentation.common.advice;

import com.drarenor.athena.appcore.domain.BaseResultDTO;

import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.MethodParameter;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.AbstractJackson2HttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonValue;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * @description 排除不需要增强的DTO(提供继承指定返回响应类型的功能[内置baseResultDTO])
 **/
@ControllerAdvice(basePackages = "com.drarenor.athena.atmc.presentation.server.web")
public class ResponseDtoAdvice implements ResponseBodyAdvice<Object>, InitializingBean {

    /**
     * 不进行响应增强处理的DTO类名
     */
    private String[] excludedClassNames;

    /**
     * 默认排除的DTO（内置）
     */
    private static final String[] DEFAULT_EXCLUDED_CLASS_NAMES = new String[]{
            BaseResultDTO.class.getName()
    };

    /**
     * 支持进行增强处理的响应类型。
     * <p>消息转换器必须继承于{@code AbstractJackson2HttpMessageConverter}</p>
     * @param methodParameter the return type of the controller method
     * @param converterType the selected converter type
     * @return boolean
     */
    @Override
    public boolean supports(MethodParameter methodParameter, Class<? extends HttpMessageConverter<?>> converterType) {
        // Only converters extending AbstractJackson2HttpMessageConverter qualify, because the
        // result is returned as a MappingJacksonValue, which those converters read.
        return AbstractJackson2HttpMessageConverter.class.isAssignableFrom(converterType);
    }

    @Override
    public Object beforeBodyWrite(Object body, MethodParameter methodParameter, MediaType mediaType,
                                  Class<? extends HttpMessageConverter<?>> selectedConverterType,
                                  ServerHttpRequest serverHttpRequest,
                                  ServerHttpResponse serverHttpResponse) {
        MappingJacksonValue container = getOrCreateContainer(body);
        beforeBodyWriteInternal(container);
        return container;
    }

    /**
     * 返回数据增强处理
     * @param bodyContainer mappingJacksonValue
     */
    protected void beforeBodyWriteInternal(MappingJacksonValue bodyContainer) {
        // 获取返回数据
        Object value = bodyContainer.getValue();
        // 判断是否为不需要进行处理的数据
        if (isExcludedValue(value)) {
            // Excluded bodies pass through unchanged, so an already built BaseResultDTO is not
            // wrapped a second time.
            return;
        }

        // 进行增强处理
        // 基本结果DTO
        BaseResultDTO result = new BaseResultDTO();
        result.setStatus(HttpStatus.OK.value());
        result.setStatusDescription(HttpStatus.OK.getReasonPhrase());
        // A null body is still wrapped, but the response field stays unset, so the client gets
        // status 200 with no payload.
        if (Objects.nonNull(value)) {
            result.setResponse(value);
        }
        bodyContainer.setValue(result);
    }

    /**
     * 是否为未进行增强处理的实例对象
     * @param value value
     * @return boolean
     */
    private boolean isExcludedValue(Object value) {
        // Matching is on the exact class name, so a subclass of BaseResultDTO is not excluded and
        // would be wrapped.
        return value != null && isExcludedClass(value.getClass());
    }

    private boolean isExcludedClass(Class<?> clazz) {
        for (String excludedClassName : excludedClassNames) {
            if(Objects.equals(excludedClassName, clazz.getName())) {
                return true;
            }
        }
        return false;
    }

    protected MappingJacksonValue getOrCreateContainer(Object body) {
        // Reusing an existing container keeps any serialization view or filters already set on it.
        return (body instanceof MappingJacksonValue ?
                (MappingJacksonValue) body : new MappingJacksonValue(body));
    }

    @Override
    public void afterPropertiesSet() {
        if (this.excludedClassNames == null) {
            this.excludedClassNames = DEFAULT_EXCLUDED_CLASS_NAMES;
        } else {
            // A configured list is extended, not replaced; for example ["a.Foo"] becomes ["a.Foo",
            // BaseResultDTO's class name].
            this.excludedClassNames = ArrayUtils.addAll(this.excludedClassNames, DEFAULT_EXCLUDED_CLASS_NAMES);
        }
    }

}
