/*
 * Carries the filters for an attachment query: tenant, task and project ids, plus category and row
 * data key lists.
 */
package com.drarenor.athena.base.sdk.aam.application.meta.request;

import com.drarenor.athena.base.sdk.common.application.annotation.ElementNotBlank;
import lombok.Data;

import java.util.List;

/**
 * Lombok generates the getters, setters, equals, hashCode and toString for all five fields.
 */
@Data
public class QueryAttachmentReqDTO {

    private String tenantId;
    //任务id
    private String taskId;

    //项目id
    private String projectId;

    /**
     *附件的分类
     */
    @ElementNotBlank
    private List<String> categoryList;

    @ElementNotBlank
    private List<String> rowDataKeyList;
}
