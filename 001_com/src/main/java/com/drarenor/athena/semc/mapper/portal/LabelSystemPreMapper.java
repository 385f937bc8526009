/*
 * Mapper for preset label systems. It provides preset and custom system searches returning
 * LabelSystemAllVo, a list of tenant strings, and one preset per data type.
 */
package com.drarenor.athena.semc.mapper.portal;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.portal.LabelSystemPre;
import com.drarenor.athena.semc.vo.portal.LabelSystemAllVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 标签预置表 Mapper 接口
 * </p>
 */
public interface LabelSystemPreMapper extends BaseMapper<LabelSystemPre> {
    List<LabelSystemAllVo> queryPreSystem(@Param("tenantId") String tenantId, @Param("name") String name, @Param("nameTw") String nameTw, @Param("preDateTypeList") List<Integer> preDateTypeList);

    /**
     * Unlike queryPreSystem, this takes no nameTw and receives a dataCategoryList instead of a
     * data type list.
     */
    List<LabelSystemAllVo> queryCustomSystem(@Param("tenantId") String tenantId, @Param("name") String name, @Param("dataCategoryList") List<Integer> dataCategoryList);

    List<String> queryPreSystemTenant();

    /**
     * Returns one entity, so MyBatis fails if more than one row comes back for the dataType.
     */
    LabelSystemPre getInitByDataType(@Param("dataType") Integer dataType);
}
