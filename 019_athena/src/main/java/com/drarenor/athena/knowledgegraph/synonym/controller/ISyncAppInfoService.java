/*
 * Declares a DWService contract for two record kinds, LocalAppInfo and EntityTypeConfig. Both can
 * be saved in batches, updated singly and deleted through a DeleteVo, and LocalAppInfo also has a
 * separate batch insert. Reads look up local app info by app number, fetch everything, or fetch
 * entity configs by app number and entity name.
 */
package com.drarenor.athena.knowledgegraph.synonym.controller;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.synonym.domain.EntityTypeConfig;
import com.drarenor.athena.knowledgegraph.synonym.domain.LocalAppInfo;
import com.drarenor.athena.knowledgegraph.synonym.domain.po.DeleteVo;
import com.drarenor.athena.knowledgegraph.synonym.domain.po.ResultBean;

import java.util.List;

public interface ISyncAppInfoService extends DWService {

    public ResultBean<?> saveLocalAll(List<LocalAppInfo> localAppInfos);

    public ResultBean<Object> updateLocal(LocalAppInfo changeBlock);

    public ResultBean<?> saveEntityConfigAll(List<EntityTypeConfig> entityTypeConfigs);

    public ResultBean<Object> updateEntityTypeConfig(EntityTypeConfig changeBlock);

    /**
     * Declared as an operation separate from saveLocalAll, although both take a list of
     * LocalAppInfo.
     */
    public ResultBean<?> insertLocalAll(List<LocalAppInfo> changeList);

    public ResultBean<Object> deleteLocal(DeleteVo deleteVo);

    public ResultBean<Object> deleteEntityConfig(DeleteVo deleteVo);

    public ResultBean<Object> getFindLocalList(String appNo);

    public ResultBean<Object> getFindLocal(String appNo);

    @AllowAnonymous
    public ResultBean<Object> getFindAll();

    @AllowAnonymous
    public ResultBean<Object> getEntityConfigs(String appNo, String entityName);
}
