/*
 * One stored component tree for an app and paradigm. Its type separates a base-function list from
 * a mechanism list, which also carries mechanismCode.
 */
package com.drarenor.athena.knowledgegraph.domain;

import com.drarenor.athena.domain.common.TenantObject;
import com.drarenor.athena.domain.component.bo.ComponentStructuredListType;
import com.drarenor.athena.domain.component.bo.StructuredComponentBO;
import java.util.List;
import lombok.Data;

@Data
public class ComponentStructuredList extends TenantObject {

    private String paradigm;

    private String mechanismCode;

    private List<StructuredComponentBO> components;

    private String appCode;

    private ComponentStructuredListType type;
}
