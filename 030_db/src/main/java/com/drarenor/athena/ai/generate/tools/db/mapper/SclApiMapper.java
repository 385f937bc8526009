/*
 * Gives data access to API rows: BaseMapper supplies generic CRUD, and each declared method runs
 * the mapped statement of its name, referring to arguments by their @Param names.
 */
package com.drarenor.athena.ai.generate.tools.db.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.ai.generate.tools.db.bo.SclApi;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SclApiMapper extends BaseMapper<SclApi> {

    /**
     * 根据业务对象id批量查询API
     *
     * @param sclBusinessObjectIdList 业务对象id
     * @return api
     */
    List<SclApi> selectByBusinessObjectIds(@Param("sclBusinessObjectIdList") List<Long> sclBusinessObjectIdList);


    /**
     * Returns void, so the deleted row count is not passed back to the caller.
     */
    void deleteByProductVersionId(@Param("productVersionId") Long productVersionId);



    /**
     * 根据版本id 查询
     *
     * @param productVersionId productVersionId
     * @return api
     */
    List<SclApi> selectByByProductVersionId(@Param("productVersionId") Long productVersionId);
    
}
