/*
 * Task builder whose accept returns false for every part, including null, and whose builder does
 * nothing, so callers that check accept first never use it.
 */
package com.drarenor.athena.knowledgegraph.set.taskBuilder;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.knowledgegraph.set.SetParseContext;
import com.drarenor.athena.set.part.Part;

public class OrdinaryTaskBuilder implements ITaskBuilder{


    @Override
    public boolean accept(Part part) {
        return false;
    }

    @Override
    public void builder(SetParseContext setParseContext, Part part) throws DWBusinessException {

    }


}
