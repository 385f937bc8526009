package com.drarenor.athena.domain.monitorRule.secondCalculate;

import java.util.List;

import lombok.Data;

/**
 * 统计字段项DTO
 */
@Data
public class StatisticsFieldDTO {

    /**
     * 需要统计的字段集合
     */
    List<String> statisticalFields;

    /**
     * 新字段名称
     */
    private String newField;

    /**
     * 统计方法
     * 支持的统计方法包括 count(次数),sum(求和),max(最大值),min(最小值),avg(平均值),distinct_count(独立字段数量)
     */
    private String statisticalMethod;

    /**
     * 统计结果展现方式，{0,1,2}
     * 0:缺省，表示只有统计结果
     * 1:表示保留资料细节和统计结果
     * 2:表示不保留资料细节，去重展现资料和统计结果
     */
    private String mode;

    /**
     * 统计方式,{float，int，string,bool}
     */
    private String type;

    /**
     * 小数点位数,可以为空
     */
    private String endPos;

    /**
     * 描述
     */
    private String title;
}
