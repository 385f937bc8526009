/*
 * Declares the /erp endpoints, which take ErpSyncBill, ErpSyncRecord, ErpClean, Erp2FormDTO and
 * Erp2DataDTO bodies or plain ids and return mostly untyped Object results. Every method declares
 * DWException. Only getUpgradeErp2 carries @AllowAnonymous.
 */
package com.drarenor.athena.datamap.service;

import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.datamap.povo.ErpClean;
import com.drarenor.athena.domain.erp.Erp2DataDTO;
import com.drarenor.athena.domain.erp.Erp2FormDTO;
import com.drarenor.athena.domain.erp.Erp2FormInfo;
import com.drarenor.athena.domain.erp.ErpSyncBill;
import com.drarenor.athena.domain.erp.ErpSyncRecord;

import java.util.List;

@DWRestfulService
public interface IErpService extends DWService {
	
	@DWRequestMapping(path="/erp/sync",method=DWRequestMethod.POST)
	Object postSync(ErpSyncBill bill) throws DWException;

	/**
	 * The body is a bare List<String>, so the request carries its entries as a JSON-style array
	 * rather than as a wrapper object.
	 */
	@DWRequestMapping(path="/erp/updatePageView",method=DWRequestMethod.POST)
	Object postUpdatePageView(List<String> types) throws DWException;

	@DWRequestMapping(path="/erp/update",method=DWRequestMethod.POST)
	Object postUpdate(ErpSyncRecord record) throws DWException;

	/**
	 * The return type is a raw List, so callers get no compile-time element type and must cast
	 * each element themselves.
	 */
	@DWRequestMapping(path="/erp/records",method=DWRequestMethod.GET)
	List getRecords() throws DWException;

	@DWRequestMapping(path="/erp/record",method=DWRequestMethod.GET)
	Object getRecord(String id) throws DWException;

	@DWRequestMapping(path="/erp/clean",method=DWRequestMethod.POST)
	Object postClean(ErpClean clean) throws DWException;

	/**
	 * This method and postCreate return or accept the Erp2 form types, unlike the untyped Object
	 * results of the sync calls above.
	 */
	@DWRequestMapping(path="/erp/erp2FormInfo",method=DWRequestMethod.GET)
	Erp2FormInfo getErp2FormInfo() throws DWException;

	@DWRequestMapping(path="/erp/create",method=DWRequestMethod.POST)
	Object postCreate(Erp2FormDTO data) throws DWException;

	@DWRequestMapping(path="/erp/projectByData",method=DWRequestMethod.POST)
	Object postProjectByData(Erp2DataDTO data) throws DWException;

	@AllowAnonymous
	@DWRequestMapping(path="/erp/upgradeErp2",method=DWRequestMethod.GET)
	Object getUpgradeErp2() throws DWException;

}
