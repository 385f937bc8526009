/*
 * Reads t_job_bench, where benches form a tree through parent_id. A row counts as live when
 * del_flag is null or 0, and inline results are ordered by label_index. Only selectBenchList
 * filters by a tenant passed in as a parameter. The other annotated methods switch off
 * MyBatis-Plus tenant-line injection, so they can reach rows of any tenant, for example benches
 * under shared templates.
 */
package com.drarenor.athena.semc.mapper.bench;

import org.apache.ibatis.annotations.Select;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.bench.JobBench;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface JobBenchMapper extends BaseMapper<JobBench> {
    /**
     * Returns the live children of parentId within the given tenant. A null or empty idList means
     * no id filter; otherwise only those ids are kept. For example, parentId 0 with idList [3, 4]
     * yields at most benches 3 and 4, in label_index order.
     */
    @Select("<script>select * from t_job_bench where tenant_id = #{tenantId} and parent_id = #{parentId} and (del_flag is null or del_flag = 0)<if test='idList != null and idList.size() > 0'> and id in <foreach collection='idList' item='id' open='(' separator=',' close=')'>#{id}</foreach></if> order by label_index</script>")
    List<JobBench> selectBenchList(@Param(value = "idList") List<Long> idList,
                                   @Param(value = "parentId") Long parentId,
                                   @Param(value = "tenantId") String tenantId);

    /**
     * The tenant-line interceptor is skipped here, so this query is not limited to the current
     * tenant.
     */
    @InterceptorIgnore(tenantLine="true")
    List<JobBench> selectTempBench(@Param(value = "templateIds") List<Long> templateIds);

    /**
     * Both filters are optional and are joined with AND. If both lists are null or empty, it
     * returns every live bench in the table across all tenants. With parentIdList [1] and idList
     * [8], it returns bench 8 only if its parent is 1.
     */
    @InterceptorIgnore(tenantLine="true")
    @Select("<script>select * from t_job_bench where (del_flag is null or del_flag = 0)<if test='parentIdList != null and parentIdList.size() > 0'> and parent_id in <foreach collection='parentIdList' item='id' open='(' separator=',' close=')'>#{id}</foreach></if><if test='idList != null and idList.size() > 0'> and id in <foreach collection='idList' item='id' open='(' separator=',' close=')'>#{id}</foreach></if> order by label_index</script>")

    List<JobBench> selectBenchByTemp(@Param(value = "parentIdList") List<Long> parentIdList,
                                     @Param(value = "idList") List<Long> idList);

    JobBench checkBenchList(@Param(value = "parentId") Long parentId, @Param(value = "name") String name);

    /**
     * 由排程标准模板查询子节点
     * @param parentId
     * @return
     */
    @InterceptorIgnore(tenantLine="true")
    List<JobBench> selectChildByTemp(@Param(value = "parentId") Long parentId);

    /**
     * 根据条件查询
     * @param jobBenchDTO
     * @param userIdList
     * @return
     */
    @InterceptorIgnore(tenantLine="true")
    List<JobBench> selectByParam(@Param(value = "req") JobBench jobBenchDTO, @Param(value = "userIdList") List<String> userIdList);

    Integer getIndexByTen(@Param(value = "tenantId") String tenantId);
}
