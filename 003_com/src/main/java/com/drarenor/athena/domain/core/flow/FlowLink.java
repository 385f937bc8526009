/*
 * Edge from one string endpoint to another with a condition string and mechanism variables; the
 * builder and both constructors allow fluent building or no-args creation then setters.
 */
package com.drarenor.athena.domain.core.flow;

import com.drarenor.athena.mechanism.common.MechanismVariable;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class FlowLink {

    private String to;

    private String from;

    private String condition;

    private List<MechanismVariable> variables;
}
