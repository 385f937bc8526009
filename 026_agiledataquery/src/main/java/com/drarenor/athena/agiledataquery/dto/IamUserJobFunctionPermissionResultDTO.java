package com.drarenor.athena.agiledataquery.dto;

import java.util.Map;

import lombok.Data;

/**
 * A job-function permission of a user at IAM: target, effect (allow/deny) and conditions by target.
 */
@Data
public class IamUserJobFunctionPermissionResultDTO {

    private String id;

    private String target;

    /**
     * Held as a plain string, and nothing here limits it to allow or deny.
     */
    private String effect;

    private Map<String, Object> conditions;
}
