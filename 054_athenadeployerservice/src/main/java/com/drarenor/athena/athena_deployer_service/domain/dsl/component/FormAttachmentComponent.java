/*
 * Adds placeholder text, a free-form attribute map and a bucket string to the common component
 * base.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import java.util.Map;

import lombok.Data;

@Data
public class FormAttachmentComponent extends CommonComponent{

    private String placeholder;

    private Map<String, Object> attribute;

    // bucket字段
    private String buckets;

}
