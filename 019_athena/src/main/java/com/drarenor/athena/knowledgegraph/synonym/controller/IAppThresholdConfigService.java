/*
 * Declares a DWService contract for reading and changing AppThresholdConfig records. Reads are
 * scoped by an app number and a category code, while writes take either a batch list or a single
 * record. Every operation reports back through a ResultBean with an Object payload.
 */
package com.drarenor.athena.knowledgegraph.synonym.controller;

import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.synonym.domain.AppThresholdConfig;
import com.drarenor.athena.knowledgegraph.synonym.domain.po.DeleteVo;
import com.drarenor.athena.knowledgegraph.synonym.domain.po.ResultBean;

import java.util.List;

public interface IAppThresholdConfigService extends DWService {

    public ResultBean<Object> getList(String appNo, String categoryCode);

    public ResultBean<Object> delete(DeleteVo deleteVo);

    public ResultBean<Object> insertList(List<AppThresholdConfig> changeList);

    public ResultBean<Object> update(AppThresholdConfig changeBlock);
}
