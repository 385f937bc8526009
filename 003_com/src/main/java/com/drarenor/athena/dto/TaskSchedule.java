/*
 * Tenant-scoped schedule entry that ties a task code and mechanism logic code to data states, a
 * standard polling rule, and an action type and id.
 */
package com.drarenor.athena.dto;

import com.drarenor.athena.domain.common.TenantObject;
import com.drarenor.athena.kg.monitorRule.StandardPollingRule;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
public class TaskSchedule extends TenantObject {
  private String taskCode;
  private String mechanismLogicCode;
  private List<String> dataStates;
  private StandardPollingRule standardPollingRule;
  private String type;
  private String actionType;
  private String actionCommonId;
}
