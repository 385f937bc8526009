/*
 * Declares save, delete and query operations that all take the same TriplesRequest body and are
 * all marked AllowAnonymous. Save and delete declare DWException, while query declares the broader
 * Exception.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.po.TriplesRequest;

public interface ITriplesService extends DWService {

	@AllowAnonymous
	Object postTriplesSave(TriplesRequest body) throws DWException;

	@AllowAnonymous
	Object postTriplesDel(TriplesRequest body) throws DWException;

	@AllowAnonymous
	Object postTriplesQuery(TriplesRequest body) throws Exception;
}
