/*
 * Mapper for custom label-system data, adding a cross-tenant id lookup and a name lookup.
 */
package com.drarenor.athena.semc.mapper.portal;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.portal.LabelSystemCustom;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 标签自定义数据表 Mapper 接口
 * </p>
 */
public interface LabelSystemCustomMapper extends BaseMapper<LabelSystemCustom> {

    /**
     * The tenant-line interceptor is skipped, so rows for these ids are not narrowed by tenant.
     */
    @InterceptorIgnore(tenantLine = "true")
    List<LabelSystemCustom> selByIds(@Param("ids") List<Long> ids);

    /**
     * Returns a single entity, and MyBatis raises an error if the query yields more than one row.
     */
    LabelSystemCustom selByName(@Param("nameZh") String nameZh, @Param("dataCategory") Integer dataCategory);
}
