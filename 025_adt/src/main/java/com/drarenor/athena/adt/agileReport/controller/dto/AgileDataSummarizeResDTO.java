package com.drarenor.athena.adt.agileReport.controller.dto;

import lombok.Data;

import java.io.Serializable;

/**
 * 通用报告摘要返回
 *
 */
@Data
public class AgileDataSummarizeResDTO implements Serializable {

    /**摘要提示词*/
    private String summarizeMsg;

    /**摘要*/
    private String summarizeData;

    /**是否获取到摘要*/
    private boolean isData;
}
