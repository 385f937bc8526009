/*
 * Holds one indicator record as plain data, read from or written to JSON by fastjson under
 * capitalized keys, with Lombok generating the accessors, constructors, builder and toString.
 */
package com.drarenor.athena.knowledgegraph.domain.targets;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * The no-argument constructor and setters give fastjson a way to build an instance, while the
 * builder uses the all-arguments constructor.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class TBBTarget {
    /**
     * Each name attribute keeps the JSON key exactly as capitalized here, rather than a key
     * derived from the generated getter.
     */
    @JSONField(name = "IndicatorKey")
    private String IndicatorKey;
    @JSONField(name = "Athena_lang")
    private String Athena_lang;
    @JSONField(name = "Period")
    private String Period;
    @JSONField(name = "IndicatorName")
    private String IndicatorName;
    /**
     * Boxed numeric fields stay null when their key is absent.
     */
    @JSONField(name = "IndicatorValue")
    private Double IndicatorValue;
    @JSONField(name = "CompanyNo")
    private String CompanyNo;
    @JSONField(name = "CompanyName")
    private String CompanyName;
    @JSONField(name = "DepartmentNo")
    private String DepartmentNo;
    @JSONField(name = "DepartmentName")
    private String DepartmentName;
    @JSONField(name = "TrendType")
    private Integer TrendType;
    @JSONField(name = "Unit")
    private String Unit;
    @JSONField(name = "PeriodKind")
    private String PeriodKind;
    @JSONField(name = "Cycle")
    private String Cycle;
    /**
     * Inside this class, the simple name System refers to this field, not java.lang.System.
     */
    @JSONField(name = "System")
    private String System;
    @JSONField(name = "TargetValue")
    private Double TargetValue;
    @JSONField(name = "LowAlert")
    private Double LowAlert;
    @JSONField(name = "HighAlert")
    private Double HighAlert;
    @JSONField(name = "MakeBy")
    private String MakeBy;
    @JSONField(name = "Remark")
    private String Remark;
}
