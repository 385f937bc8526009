/*
 * Holds one form's id, multi-language name, a config string kept as raw text, and its table
 * schema; Lombok generates accessors and chainable setters.
 */
package com.drarenor.athena.athena_deployer_service.domain.form;

import com.drarenor.athena.dto.action.MultiLanguageDTO;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class Form {
    private String formId;
    /**
     * 表单名称
     */
    private MultiLanguageDTO<String> formName;
    /**
     * 这边仅存储及转发，不多加解析
     */
    private String formConfig;
    /**
     * 数据结构
     */
    private FormSchema formSchema;

}
