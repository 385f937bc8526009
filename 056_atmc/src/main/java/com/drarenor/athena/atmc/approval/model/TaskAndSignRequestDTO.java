package com.drarenor.athena.atmc.approval.model;

import lombok.Data;

import java.util.List;

/**
 * TaskAndSignRequestDTO
 */
@Data
public class TaskAndSignRequestDTO {
    private String taskCodes;
    private String appCodes;
    private String businessKeys;
}
