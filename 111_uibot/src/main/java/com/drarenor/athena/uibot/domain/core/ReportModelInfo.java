package com.drarenor.athena.uibot.domain.core;

import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.domain.po.ReportModelParamsPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoReportPO;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

/**
 * openapi 报表模型信息
 *
 */
@Builder
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class ReportModelInfo {

    /**
     * 报表模型信息 PO
     */
    private ReportMongoReportPO reportMongoReportPO;
    /**
     * 模型参数列表
     */
    private List<ReportModelParamsPO> paramsList;
    /**
     * afc 服务操作
     */
    private AFCOperationDTO aFCOperationDTO;
    /**
     * 是否走的更新逻辑
     */
    private boolean isUpdate;

}
