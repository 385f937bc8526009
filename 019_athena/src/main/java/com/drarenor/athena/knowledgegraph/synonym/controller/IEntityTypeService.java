/*
 * Declares a DWService contract with two scopes. EntityType operations are keyed by app number and
 * deleted through a DeleteVo. SystemEntityType operations take no app number and are paged,
 * listed, inserted in batches and deleted by code.
 */
package com.drarenor.athena.knowledgegraph.synonym.controller;

import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.synonym.dao.SystemEntityType;
import com.drarenor.athena.knowledgegraph.synonym.domain.EntityType;
import com.drarenor.athena.knowledgegraph.synonym.domain.po.DeleteVo;
import com.drarenor.athena.knowledgegraph.synonym.domain.po.ResultBean;

import java.util.List;

public interface IEntityTypeService extends DWService {

    /**
     * A single call taking one EntityType covers both creating and updating it.
     */
    public ResultBean<Object> creatOrUpdate(EntityType entityType);

    public ResultBean<Object> getList(String appNo);

    public ResultBean<Object> getPage(String appNo, int pageNo, int pageSize);

    public ResultBean<Object> delete(DeleteVo deleteVo);

    public ResultBean<Object> deleteList(DeleteVo deleteVo);

    /**
     * Pages system entity types without an app number and takes a name alongside the paging
     * arguments.
     */
    ResultBean<Object> getSystemEntityTypePage(int pageNo, int pageSize, String name);

    ResultBean<Object> getAllSystemEntityType();

    /**
     * System entity types are deleted by code, whereas app entity types are deleted through a
     * DeleteVo.
     */
    ResultBean<Object> deleteSystemEntityType(String code);

    ResultBean<Object> insertSystemEntityType(List<SystemEntityType> systemEntityTypes);


    ResultBean<Object> listByNames(List<String> names);
}
