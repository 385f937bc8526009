/*
 * Chainable bean holding a form field's id, its name and its type string.
 */
package com.drarenor.athena.athena_deployer_service.domain.form;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 表单字段
 */
@Data
@Accessors(chain = true)
public class FormField {

    private String fieldId;

    private String fieldName;

    private String fieldType;
}
