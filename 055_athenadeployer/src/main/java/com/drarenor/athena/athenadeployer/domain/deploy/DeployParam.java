/*
 * Deploy request with application and tenant id lists, plus a boxed flag, which may be null, for
 * copying other applications.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class DeployParam {

    private List<String> applicationList;

    private List<String> tenantIdList;

    private Boolean copyOtherApplication;
}
