/*
 * Declares a DWService contract for SmartUserConfig records. It offers batch saving of a list,
 * querying through a QuerySmartUserConfigRequest, and deletion through a DeleteVo, with results
 * wrapped in ResultBean.
 */
package com.drarenor.athena.knowledgegraph.synonym.controller;

import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.synonym.domain.QuerySmartUserConfigRequest;
import com.drarenor.athena.knowledgegraph.synonym.domain.SmartUserConfig;
import com.drarenor.athena.knowledgegraph.synonym.domain.po.DeleteVo;
import com.drarenor.athena.knowledgegraph.synonym.domain.po.ResultBean;

import java.util.List;

public interface ISmartUserConfigService extends DWService {

    ResultBean<?> saveAll(List<SmartUserConfig> smartUserConfigs);

    ResultBean<Object> findList(QuerySmartUserConfigRequest requestBean);

    ResultBean<Object> delete(DeleteVo changeBlock);

}
