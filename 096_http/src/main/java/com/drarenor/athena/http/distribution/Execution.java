/*
 * Carries a result code and its description; Lombok @Data adds accessors, equals and toString.
 */
package com.drarenor.athena.http.distribution;

import lombok.Data;

/**
 * 标准报文的执行结果
 */
@Data
public class Execution {
    private String code;
    private String description;
}
