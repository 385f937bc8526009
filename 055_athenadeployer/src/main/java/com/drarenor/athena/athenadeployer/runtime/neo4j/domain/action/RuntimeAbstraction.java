/*
 * Defines keyed objects that expose a dimension and a list of runtime variable parameters.
 */
package com.drarenor.athena.athenadeployer.runtime.neo4j.domain.action;

import java.util.List;

public interface RuntimeAbstraction {

    /**
     * Interface fields are implicitly static final constants; 1, 2 and 4 each occupy a separate
     * bit.
     */
    public Integer tenant = 1; //租户

    public Integer product = 2; //产品(应用)

    public Integer unit = 4; //组织

    String getKey();

    Integer getDimension();

    List<RuntimeVariable> getParams();

}
