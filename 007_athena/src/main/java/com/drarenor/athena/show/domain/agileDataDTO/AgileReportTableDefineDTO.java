package com.drarenor.athena.show.domain.agileDataDTO;

import lombok.Data;

/**
 * 表格组件定义 与标签定义相关 与业务强相关 作为组件定义进行使用
 */
@Data
public class AgileReportTableDefineDTO {

    /**
     * 前端交互控制参数
     * 表格是否分页控制
     */
    private Boolean enablePaging;
}
