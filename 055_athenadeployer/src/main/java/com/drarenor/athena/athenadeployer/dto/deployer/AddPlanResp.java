/*
 * Response data from adding a plan: a warning message, an id and executeApp names.
 */
package com.drarenor.athena.athenadeployer.dto.deployer;

import java.util.List;

import lombok.Data;

@Data
public class AddPlanResp {
    private String warnMsg;
    private String id;
    List<String> executeApp;
}
