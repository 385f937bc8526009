/*
 * Mapper for label-system authorization links. It offers a per-tenant listing, delete and select
 * by authId, and a batch insert. It also has a search with explicit paging values and a count
 * query that takes the same filter arguments.
 */
package com.drarenor.athena.semc.mapper.portal;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.portal.LabelSystemAuth;
import com.drarenor.athena.semc.entity.portal.LabelSystemSource;
import com.drarenor.athena.semc.vo.common.BizObjAuthRelBatchSystemVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface LabelSystemAuthMapper extends BaseMapper<LabelSystemAuth> {

    /**
     * Rows come back as BizObjAuthRelBatchSystemVo objects, not LabelSystemAuth entities.
     */
    List<BizObjAuthRelBatchSystemVo> selectByLabelList(@Param("tenantId") String tenantId);

    /**
     * Returns the affected-row count for the given authId.
     */
    Integer delLabelAuth(@Param("authId") Long authId);

    List<LabelSystemAuth> selectByAuth(@Param("authId") Long authId);

    /**
     * The whole list is bound as authList for a single batch statement.
     */
    Integer batchSaveAuth(@Param("authList") List<LabelSystemAuth> authList);

    /**
     * Paging values are passed in as plain integers rather than through a MyBatis-Plus Page. name
     * and nameTw are separate arguments. Preset sources, custom sources and permitted system ids
     * arrive as three distinct lists.
     */
    List<BizObjAuthRelBatchSystemVo> pageSelectAuthList(@Param("startNum") Integer startNum, @Param("pageSize") Integer pageSize, @Param("name") String name,
                                                  @Param("nameTw")String nameTw,  @Param("tenantId") String tenantId, @Param("preList") List<LabelSystemSource> preList,
                                                  @Param("customList") List<LabelSystemSource> customList, @Param("permSystemIdList") List<Long> permSystemIdList);


    /**
     * Mirrors pageSelectAuthList's parameter list one for one, so the same filter values can be
     * passed to both calls.
     */
    Long countAuthList(@Param("startNum") Integer startNum, @Param("pageSize") Integer pageSize, @Param("name") String name,
                       @Param("nameTw")String nameTw,  @Param("tenantId") String tenantId, @Param("preList") List<LabelSystemSource> preList,
                       @Param("customList") List<LabelSystemSource> customList, @Param("permSystemIdList") List<Long> permSystemIdList);
}
