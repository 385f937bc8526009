/*
 * Groups one tenant's ComponentBO list under a single application code.
 */
package com.drarenor.athena.domain.component.bo;

import java.util.List;
import lombok.Data;

@Data
public class TenantAppComponentListBO {

    private String tenantId;

    private String appCode;

    private List<ComponentBO> components;
}
