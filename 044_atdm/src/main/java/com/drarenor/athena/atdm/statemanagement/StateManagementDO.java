/*
 * Holds one state-management record: tenant, process serial number, activity, action and
 * composition identifiers, its business keys and its create and modify timestamps. Lombok
 * generates accessors, chained setters, a builder and constructors.
 */
package com.drarenor.athena.atdm.statemanagement;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Accessors(chain = true)
public class StateManagementDO {
    private Long id;
    private String tenantId;
    private String processSerialNumber;
    private String tmActivityId;
    private String actionId;
    private String compositionId;
    private List<StateManagementDataKeyDO> businessKeys;
    private LocalDateTime createDate;
    private LocalDateTime modifyDate;
}
