/*
 * Mutable holder of four submit settings; Lombok @Data generates accessors, equals, hashCode and
 * toString.
 */
package com.drarenor.athena.uibot.activity.domain;

import lombok.Data;

import java.util.Map;

@Data
public class SubmitProcessor {
    private String type;
    private String serviceName;
    private String activePoint;
    private Map<String, Object> extendParas;
}
