/*
 * TenantObject holding separate FlowNode and FlowLink lists; links name their endpoints by strings
 * rather than holding node objects.
 */
package com.drarenor.athena.domain.core.flow;

import com.drarenor.athena.domain.common.TenantObject;
import java.util.ArrayList;
import java.util.List;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class FlowGraph extends TenantObject {

    private List<FlowNode> nodes;

    private List<FlowLink> links;
}
