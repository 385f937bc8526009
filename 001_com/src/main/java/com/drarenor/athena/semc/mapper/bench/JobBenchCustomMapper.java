package com.drarenor.athena.semc.mapper.bench;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.bench.JobBenchCustom;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface JobBenchCustomMapper extends BaseMapper<JobBenchCustom> {
    Integer insertBatch(@Param(value = "list") List<JobBenchCustom> jobBenchCustomList);

    /**
     * The tenant line interceptor is disabled here, so results are not limited to the current
     * tenant.
     */
    @InterceptorIgnore(tenantLine="true")
    List<JobBenchCustom> selectBenchJob(@Param(value = "systemIdList") List<Long> systemIdList,@Param(value = "benchId") Long benchId);

    /**
     * Though named for deletion, this returns a list of rows.
     */
    List<JobBenchCustom> delBenchJob(@Param(value = "benchIdList") List<Long> benchIdList);

    /**
     * The tenant filter is skipped, so bench ids from any tenant can match.
     */
    @InterceptorIgnore(tenantLine="true")
    List<JobBenchCustom> selectBenchBy(@Param(value = "benchIdList") List<Long> benchIdList);

    /**
     * This query keeps the tenant filter, unlike selectBenchJob.
     */
    List<JobBenchCustom> selectBySystem(@Param(value = "systemIdList") List<Long> systemIdList);
}
