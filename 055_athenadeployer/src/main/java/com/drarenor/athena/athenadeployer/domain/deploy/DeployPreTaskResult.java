/*
 * Holds a tenant id list and a list of Relation objects, using chained setters.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;

import java.util.List;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class DeployPreTaskResult {
    private List<String> tenantIdList;
    private List<Relation> testApplication2testCommonRelations;
}
