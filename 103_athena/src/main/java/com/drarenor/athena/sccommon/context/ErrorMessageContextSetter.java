/*
 * Builder that fills a fresh ErrorMessageDTO through chained calls; set() then publishes it to
 * ErrorMessageContext for the current thread. Nothing is stored until set() is called.
 */
package com.drarenor.athena.sccommon.context;

import com.drarenor.athena.sccommon.pojo.bo.ErrorMessageDTO;

import java.beans.FeatureDescriptor;
import java.util.Map;
import java.util.stream.Stream;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

public class ErrorMessageContextSetter {

    private ErrorMessageDTO errorMessageDTO = new ErrorMessageDTO();

    public ErrorMessageContextSetter tenantId(String tenantId){
        errorMessageDTO.setTenantId(tenantId);
        return this;
    }

    public ErrorMessageContextSetter appCode(String appCode){
        errorMessageDTO.setAppCode(appCode);
        return this;
    }

    public ErrorMessageContextSetter templateId(String templateId){
        errorMessageDTO.setTemplateId(templateId);
        return this;
    }

    public ErrorMessageContextSetter eocInfo(Map<String, Object> eocInfo){
        errorMessageDTO.setEocInfo(eocInfo);
        return this;
    }

    public void set(){
        ErrorMessageDTO oldErrorMessageDTO = ErrorMessageContext.DATA_THREAD_LOCAL.get();
        // With no DTO yet on this thread, the builder's own instance is stored, so later chained
        // calls on this same setter change the stored object directly.
        if(oldErrorMessageDTO == null){
            oldErrorMessageDTO = this.errorMessageDTO;
        }else{
            // 只覆盖新设置的非空属性
            BeanUtils.copyProperties(this.errorMessageDTO, oldErrorMessageDTO, getNullPropertyNames(this.errorMessageDTO));
        }

        ErrorMessageContext.DATA_THREAD_LOCAL.set(oldErrorMessageDTO);
    }

    /**
     * Reads every property through a Spring BeanWrapper and returns the names whose current value
     * is null, for use as the ignore list of BeanUtils.copyProperties.
     */
    public static String[] getNullPropertyNames(Object source) {
        final BeanWrapper wrappedSource = new BeanWrapperImpl(source);
        return Stream.of(wrappedSource.getPropertyDescriptors())
                .map(FeatureDescriptor::getName)
                .filter(propertyName -> wrappedSource.getPropertyValue(propertyName) == null)
                .toArray(String[]::new);
    }
}
