/*
 * Adds two lookups for TemplateSystemCustom rows to the generic BaseMapper operations: selByIds
 * bypasses the tenant-line interceptor, while selByName stays under it.
 */
package com.drarenor.athena.semc.mapper.temp;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.temp.TemplateSystemCustom;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface TemplateSystemCustomMapper extends BaseMapper<TemplateSystemCustom> {
    @InterceptorIgnore(tenantLine = "true")
    List<TemplateSystemCustom> selByIds(@Param("ids") List<Long> customIds);

    /**
     * Because it returns a single object, nameZh with dataCategory must match at most one row
     * within the tenant condition, or MyBatis throws.
     */
    TemplateSystemCustom selByName(@Param("nameZh") String nameZh, @Param("dataCategory") Integer dataCategory);

}
