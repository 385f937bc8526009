/*
 * Declares view operations: a test lookup by code, an email call taking recommenders and receivers
 * strings, two deprecated Bk operations, and data map queries. postDataMap and postDataMapPublic
 * take the same SimpleRequest, and only the public one carries AllowAnonymous. Every method
 * declares DWException.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.po.BkRequest;
import com.drarenor.athena.knowledgegraph.po.SimpleRequest;

public interface IViewService extends DWService {

	Object getTest(String code) throws DWException;

	Object getEmail(String recommenders, String receivers) throws DWException;

	@Deprecated
	Object postBk(BkRequest body) throws DWException;
	@Deprecated
	Object postBkMeta(BkRequest body) throws DWException;

	Object postDataMap(SimpleRequest simpleRequest) throws DWException;

	@AllowAnonymous
	Object postDataMapPublic(SimpleRequest simpleRequest) throws DWException;
}
