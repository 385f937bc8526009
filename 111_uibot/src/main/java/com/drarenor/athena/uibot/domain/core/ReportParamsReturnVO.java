package com.drarenor.athena.uibot.domain.core;

import com.drarenor.athena.uibot.domain.po.ReportMongoParamsPO;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.List;

/**
 * 参数返回VO
 *
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class ReportParamsReturnVO extends ReportDataReturnVO{

    /**
     * 参数列表
     */
    private List<ReportMongoParamsPO> paramsPO;


}
