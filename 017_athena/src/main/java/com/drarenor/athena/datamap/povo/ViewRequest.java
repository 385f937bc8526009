/*
 * Request bean holding project, task, page, email, locale, tenant and application identifiers,
 * with code lists and free-form maps.
 */
package com.drarenor.athena.datamap.povo;

import lombok.Data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 检核动作，所携带请求任务或角色View的请求任务类
 */

@Data
public class ViewRequest {
    private String projectCode;
    private String taskCode;
    private String pageCode;
    /**
     * Starts empty so callers can add entries without a null check, though the Lombok setter can
     * still replace it with null.
     */
    private Map<String,Object> query = new HashMap<>();
    private String emailTemplateCode;
    private String emailCode;
    private String locale;
    private String tenantId;
    private String application;
    private String appCode;
    private String code;
    private String type;
    private List<String> taskCodes;
    private List<String> pageCodes;
    /**
     * Also starts empty, so it is non-null unless a setter replaces it.
     */
    private Map<String, Object> eocInfo = new HashMap<>();
    private List<String> fields;

}
