/*
 * A TenantObject that carries a flow's nodes and links as untyped lists; equality also covers the
 * inherited fields.
 */
package com.drarenor.athena.agiledataquery.domain.core.flow;

import com.drarenor.athena.agiledataquery.domain.common.TenantObject;
import java.util.ArrayList;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class FlowGraph extends TenantObject {

    private ArrayList<Object> nodes;

    private ArrayList<Object> links;
}
