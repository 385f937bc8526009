/*
 * Carries a monitor rule id and its name; Lombok supplies a builder, both constructors and
 * accessors.
 */
package com.drarenor.athena.domain.monitorRule;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MonitorVO {
    private String monitorRuleId;
    private String name;
}
