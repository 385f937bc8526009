/*
 * Contract for monitor rule parsers: accept tests whether a part applies, and parse handles the
 * given rule for a set.
 */
package com.drarenor.athena.knowledgegraph.set.partParsers.monitorRule;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.knowledgegraph.domain.MonitorRule;
import com.drarenor.athena.set.Sets;
import com.drarenor.athena.set.part.Part;

public interface IMonitorRulePartParser {

    boolean accept(Part detectType);

    void parse(MonitorRule monitorRule, Sets sets) throws DWBusinessException;

}
