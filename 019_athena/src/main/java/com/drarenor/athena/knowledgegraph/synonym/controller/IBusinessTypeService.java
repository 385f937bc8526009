/*
 * Declares a DWService contract for BusinessType records. Lookups by app number and category code
 * return either a single system record or a page chosen by pageNo and pageSize. The contract also
 * covers a single-record update and a sync driven by a DeleteVo.
 */
package com.drarenor.athena.knowledgegraph.synonym.controller;

import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.synonym.domain.BusinessType;
import com.drarenor.athena.knowledgegraph.synonym.domain.po.DeleteVo;
import com.drarenor.athena.knowledgegraph.synonym.domain.po.ResultBean;

public interface IBusinessTypeService  extends DWService {

    public ResultBean<Object> update(BusinessType changeBlock);

    ResultBean<Object> getSystemOne(String appNo, String categoryCode);

    public ResultBean<Object> getPage(String appNo, String categoryCode, int pageNo, int pageSize);

    public ResultBean<Object> syncData(DeleteVo deleteVo);

}
