package com.drarenor.athena.uibot.esp.domain;

import lombok.Data;

/**
 * ESP 执行结果: code 为 "000" 表示成功
 */
@Data
public class EspExecutionDTO {
    /**
     * Compare this as a string, because parsing it as a number would lose the leading zeros.
     */
    private String code;
    private String description;
    private String sqlCode;
}
