/*
 * MyBatis mapper over ZtDept: it adds BaseMapper CRUD, queryDeptList by parent id, and three lists
 * of ZtBugWarningDTO for a period, one each for external, serious and normal bugs.
 */
package com.drarenor.athena.dtdapp.mapperzentao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.dtdapp.pojo.dto.zt.ZtBugWarningDTO;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtDept;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * Departments of Zentao (queryDeptList in mappers/zentao/ZtDeptMapper.xml) and the bug statistics of a period.
 */
public interface ZtDeptMapper extends BaseMapper<ZtDept> {

    List<ZtDept> queryDeptList(@Param("pid") Integer pid);

    /**
     * The period bounds are plain strings, so callers must format them the way the mapped SQL
     * compares them.
     */
    List<ZtBugWarningDTO> findAllExternalBugs(@Param("startTime") String startTime, @Param("endTime") String endTime);

    List<ZtBugWarningDTO> findAllSeriousBugs(@Param("startTime") String startTime, @Param("endTime") String endTime);

    List<ZtBugWarningDTO> findAllNormalBugs(@Param("startTime") String startTime, @Param("endTime") String endTime);
}
