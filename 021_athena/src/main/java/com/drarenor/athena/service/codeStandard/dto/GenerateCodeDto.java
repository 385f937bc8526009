/*
 * Request body for standard code generation: manual parameters, a required type code choosing the
 * category, and a rule configuration; the annotations feed OpenAPI documentation.
 */
package com.drarenor.athena.service.codeStandard.dto;

import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Map;

import lombok.Data;

@Data
@Tag(name = "生成标准code请求dto")
public class GenerateCodeDto {
    @Schema(description = "手动输入参数的map")
    private Map<String,String> paramMap;

    @Schema(description = "类型code 侦测、任务,其他等等:default 应用:application  视图:dataView 业务对象:businessObj",requiredMode = Schema.RequiredMode.REQUIRED)
    private String typeCode;

    private RuleConfig ruleConfig;

}
