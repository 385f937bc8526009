/*
 * Maps t_job_bench_custom rows, each linking a bench to a label system entry at a position
 * (label_index). It adds a batch insert and two read queries written as inline MyBatis scripts,
 * and both reads left join t_label_system_custom to add the label's name and data category.
 */
package com.drarenor.athena.semc.mapper.bench;

import org.apache.ibatis.annotations.Select;

import org.apache.ibatis.annotations.Insert;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.bench.JobBenchCustom;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface JobBenchCustomMapper extends BaseMapper<JobBenchCustom> {
    /**
     * Writes the whole list in one multi-row INSERT, and the database sets create_time and
     * modify_time with now(), ignoring any times on the entities. The list must hold at least one
     * element, since every value tuple comes from the foreach.
     */
    @Insert("<script>insert into t_job_bench_custom (bench_id, system_id, label_index, tenant_id, create_time, modify_time) values <foreach collection='list' item='c' separator=','>(#{c.benchId}, #{c.systemId}, #{c.labelIndex}, #{c.tenantId}, now(), now())</foreach></script>")
    Integer insertBatch(@Param(value = "list") List<JobBenchCustom> jobBenchCustomList);

    /**
     * Tenant-line filtering is turned off, so the bench id alone picks the rows. A null or empty
     * systemIdList drops the system filter. For example, benchId 5 with [7, 9] returns only bench
     * 5's rows for systems 7 and 9, ordered by label_index. Rows whose system has no label entry
     * still come back, with null name.
     */
    @InterceptorIgnore(tenantLine="true")
    @Select("<script>select c.*, s.name_zh, s.data_category as label_data_category from t_job_bench_custom c left join t_label_system_custom s on s.id = c.system_id where c.bench_id = #{benchId}<if test='systemIdList != null and systemIdList.size() > 0'> and c.system_id in <foreach collection='systemIdList' item='id' open='(' separator=',' close=')'>#{id}</foreach></if> order by c.label_index</script>")
    List<JobBenchCustom> selectBenchJob(@Param(value = "systemIdList") List<Long> systemIdList,@Param(value = "benchId") Long benchId);

    List<JobBenchCustom> delBenchJob(@Param(value = "benchIdList") List<Long> benchIdList);

    /**
     * Same columns and tenant bypass as selectBenchJob, but it matches several benches at once.
     * Here the IN list is unconditional, so benchIdList must be non-empty.
     */
    @InterceptorIgnore(tenantLine="true")
    @Select("<script>select c.*, s.name_zh, s.data_category as label_data_category from t_job_bench_custom c left join t_label_system_custom s on s.id = c.system_id where c.bench_id in <foreach collection='benchIdList' item='id' open='(' separator=',' close=')'>#{id}</foreach> order by c.label_index</script>")
    List<JobBenchCustom> selectBenchBy(@Param(value = "benchIdList") List<Long> benchIdList);

    List<JobBenchCustom> selectBySystem(@Param(value = "systemIdList") List<Long> systemIdList);
}
