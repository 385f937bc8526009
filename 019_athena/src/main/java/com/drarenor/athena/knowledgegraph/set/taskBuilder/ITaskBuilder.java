/*
 * Contract for task builders: accept tests whether a part applies, and builder then works on that
 * part using the set parse context.
 */
package com.drarenor.athena.knowledgegraph.set.taskBuilder;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.knowledgegraph.set.SetParseContext;
import com.drarenor.athena.set.part.Part;

public interface ITaskBuilder {

    boolean accept(Part partName);

    void builder(SetParseContext setParseContext, Part part) throws DWBusinessException;

}
