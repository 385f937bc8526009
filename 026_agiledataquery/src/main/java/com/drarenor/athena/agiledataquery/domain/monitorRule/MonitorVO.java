/*
 * Carries a monitor rule's id and name; Lombok provides accessors, both constructors and a
 * builder.
 */
package com.drarenor.athena.agiledataquery.domain.monitorRule;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class MonitorVO {

    private String monitorRuleId;

    private String name;

}
