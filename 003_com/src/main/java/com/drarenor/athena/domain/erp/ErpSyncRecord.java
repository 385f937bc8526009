/*
 * Records one ERP sync for a tenant: create and update times, a status code, the synced bill, form
 * values keyed by name, the project and approval task codes, the task and project action ids used
 * for two-way linking, and the full document template text. Lombok generates only getters and
 * setters, with no equals or hashCode.
 */
package com.drarenor.athena.domain.erp;

import com.drarenor.athena.domain.common.TenantObject;
import io.swagger.annotations.ApiModelProperty;
import lombok.Getter;
import lombok.Setter;

import java.util.Map;

@Getter
@Setter
public class ErpSyncRecord extends TenantObject {

    @ApiModelProperty(value = "记录")
    private String recordId;

    @ApiModelProperty(value = "创建时间")
    private Long createTime;

    @ApiModelProperty(value = "更新时间")
    private Long updateTime;

    @ApiModelProperty(value = "状态")
    private Integer status;

    @ApiModelProperty(value = "ERP2.0 单据")
    private ErpSyncBill bill;

    @ApiModelProperty(value = "表单取值")
    private Map<String, NameValue> formData;

    @ApiModelProperty(value = "项目code")
    private String projectCode;

    @ApiModelProperty(value = "待办任务code")
    private String approveTaskCode;

    @ApiModelProperty(value = "双向对接之任务action id")
    private String taskActionId;

    @ApiModelProperty(value = "双向对接之项目action id")
    private String projectActionId;

    @ApiModelProperty(value = "单据完整模板")
    private String template;

}
