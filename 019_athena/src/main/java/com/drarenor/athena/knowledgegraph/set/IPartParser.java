/*
 * Parser contract where accept decides from the Part itself, and parse handles it within a
 * SetParseContext.
 */
package com.drarenor.athena.knowledgegraph.set;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.set.part.Part;

public interface IPartParser {
	boolean accept(Part part);
	void parse(SetParseContext context, Part part) throws DWBusinessException;
}
