/*
 * Names a collection together with the name of its database.
 */
package com.drarenor.athena.athenadeployer.domain;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class CollectionPKPO {
    private String collection;
    private String databaseName;
}
