/*
 * Lombok data holder for an exception-handling plan with its id, name, project code and per-key
 * MultiLanguageDTO texts.
 */
package com.drarenor.athena.athenadeployer.domain.task;

import com.drarenor.athena.athenadeployer.domain.action.MultiLanguageDTO;

import java.util.Map;

import lombok.Data;

/**
 * 例外處理計畫
 */
@Data
public class ExceptionResolvePlan {
    private String planId;
    private String planName;
    private String projectCode;
    /**
     * The Lombok getter hands back this same map.
     */
    private Map<String, MultiLanguageDTO> lang;
}
