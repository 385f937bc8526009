/*
 * Names a group and holds one Node, using chained setters.
 */
package com.drarenor.athena.athenadeployer.domain.deploy.pipline;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class Group {
    private String groupName;
    private Node node;
}
