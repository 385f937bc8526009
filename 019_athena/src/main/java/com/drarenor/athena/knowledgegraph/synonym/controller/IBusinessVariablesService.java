/*
 * Declares a DWService contract for BusinessVariablesValue records. Reads by app number and
 * category code come as a page, a full list, or a list without values. Writes cover batch insert,
 * single update, delete and sync, each driven by a record, a list or a DeleteVo.
 */
package com.drarenor.athena.knowledgegraph.synonym.controller;

import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.synonym.domain.BusinessVariablesValue;
import com.drarenor.athena.knowledgegraph.synonym.domain.po.DeleteVo;
import com.drarenor.athena.knowledgegraph.synonym.domain.po.ResultBean;

import java.util.List;

public interface IBusinessVariablesService extends DWService {

    public ResultBean<Object> insertList(List<BusinessVariablesValue> changeList);

    public ResultBean<Object> update(BusinessVariablesValue changeBlock);

    public ResultBean<Object> delete(DeleteVo deleteVo);

    public ResultBean<Object> getPage(String appNo, String categoryCode, int pageNo, int pageSize);

    public ResultBean<Object> getList(String appNo, String categoryCode);

    public ResultBean<Object> getListNoValue(String appNo, String categoryCode);

    public ResultBean<Object> syncData(DeleteVo deleteVo);

    /**
     * Takes no arguments, so it is not bounded by any app number or category code from the caller.
     */
    public ResultBean<Object> dealHistoryData();
}
