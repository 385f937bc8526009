/*
 * Declares a DWService contract for BigScreenViewConfig records. Records are listed by app number
 * and category code, fetched by id, inserted in batches, updated one at a time, and deleted
 * through a DeleteVo. Results come back as ResultBean objects.
 */
package com.drarenor.athena.knowledgegraph.synonym.controller;

import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.synonym.domain.BigScreenViewConfig;
import com.drarenor.athena.knowledgegraph.synonym.domain.po.DeleteVo;
import com.drarenor.athena.knowledgegraph.synonym.domain.po.ResultBean;

import java.util.List;

public interface IBigScreenViewConfigService extends DWService {

    public ResultBean<Object> getList(String appNo, String categoryCode);

    public ResultBean<Object> delete(DeleteVo deleteVo);

    public ResultBean<Object>  insertList(List<BigScreenViewConfig> changeList);

    public ResultBean<Object> update(BigScreenViewConfig changeBlock);

    public ResultBean<Object> findOne(String id);

    /**
     * This is the only method here that declares a checked Exception, so callers must handle or
     * propagate it; appNos arrives as a single String.
     */
    ResultBean<Object> getQuerySceneByAppList(String appNos) throws Exception;
}
