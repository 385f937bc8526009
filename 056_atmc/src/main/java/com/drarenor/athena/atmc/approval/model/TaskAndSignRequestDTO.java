/*
 * Request body naming task codes, application codes and business key maps; Lombok generates
 * accessors.
 */
package com.drarenor.athena.atmc.approval.model;

import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * TaskAndSignRequestDTO
 */
@Data
public class TaskAndSignRequestDTO {
    private List<String> taskCodes;
    private List<String> appCodes;
    private List<Map<String, Object>> businessKeys;
}
