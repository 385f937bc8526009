/*
 * Queries and checks TemplateBench rows by id lists, parent ids, template ids, a JobBench request
 * and a name, on top of the generic BaseMapper operations. Four lookups opt out of the tenant-line
 * interceptor and so are not limited to the current tenant. selectBenchList, checkBenchList and
 * getIndexByTen keep whatever tenant condition the interceptor adds.
 */
package com.drarenor.athena.semc.mapper.temp;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.bench.JobBench;
import com.drarenor.athena.semc.entity.temp.TemplateBench;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface TemplateBenchMapper extends BaseMapper<TemplateBench> {

    List<TemplateBench> selectBenchList(@Param("idList") List<Long> idList, @Param("parentId") Long parentId, @Param("templateId") Long templateId);

    @InterceptorIgnore(tenantLine = "true")
    List<TemplateBench> selectTempBench(@Param("templateIds") List<Long> templateIds, @Param("parentId") Long parentId);

    @InterceptorIgnore(tenantLine = "true")
    List<TemplateBench> selectBenchByTemp(@Param("parentIdList") List<Long> parentIdList, @Param("idList") List<Long> idList);

    /**
     * Returns a single TemplateBench, so parentId and name together must match at most one row,
     * because MyBatis throws when a single-object method receives several rows.
     */
    TemplateBench checkBenchList(@Param("parentId") Long parentId, @Param("name") String name);

    @InterceptorIgnore(tenantLine = "true")
    List<TemplateBench> selectChildByTemp(@Param("parentId") Long parentId);

    @InterceptorIgnore(tenantLine = "true")
    List<TemplateBench> selectByParam(@Param("req") JobBench jobBench,@Param("userIdList") List<String> userIdList);

    /**
     * tenantId is passed explicitly as a String, and the Integer result can be null when no row
     * comes back, so unboxing it to int would throw.
     */
    Integer getIndexByTen(@Param("tenantId")String tenantId);
}
