/*
 * Declares data access for TemplateBenchCustom rows: BaseMapper supplies the generic single-row
 * operations, and the added methods take id lists bound under the @Param names that their mapped
 * statements refer to. The two list lookups carry @InterceptorIgnore, so the tenant-line
 * interceptor adds no tenant condition to them.
 */
package com.drarenor.athena.semc.mapper.temp;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.temp.TemplateBenchCustom;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface TemplateBenchCustomMapper extends BaseMapper<TemplateBenchCustom> {

    Integer insertBatch(@Param("list") List<TemplateBenchCustom> list);

    @InterceptorIgnore(tenantLine = "true")
    List<TemplateBenchCustom> selectBenchJob(@Param("systemIdList") List<Long> systemIdList,@Param("benchId") Long benchId);

    Integer delBenchJob(@Param("benchIdList") List<Long> benchIdList);

    @InterceptorIgnore(tenantLine = "true")
    List<TemplateBenchCustom> selectBenchBy(@Param("benchIdList") List<Long> benchIdList,@Param("systemIdList") List<Long> systemIdList);
}
