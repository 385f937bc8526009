/*
 * Parser contract where accept decides from the SetParseContext alone, and parse then handles a
 * Part against that context, possibly throwing DWBusinessException.
 */
package com.drarenor.athena.knowledgegraph.set;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.set.part.Part;

public interface IOperateParser {

	boolean accept(SetParseContext context);

	void parse(SetParseContext context, Part part) throws DWBusinessException;
}
