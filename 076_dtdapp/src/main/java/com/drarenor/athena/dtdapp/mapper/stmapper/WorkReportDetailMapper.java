/*
 * Inherits MyBatis-Plus CRUD for WorkReportDetail and adds one query filtering
 * st_work_report_detail by caller-written SQL.
 */
package com.drarenor.athena.dtdapp.mapper.stmapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.dtdapp.pojo.entity.st.WorkReportDetail;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface WorkReportDetailMapper extends BaseMapper<WorkReportDetail> {
    /**
     * ${} inserts the string verbatim, so callers pass a complete condition.
     */
    @Select("select * from st_work_report_detail where ${queryProject}")
    public List<WorkReportDetail> query(@Param("queryProject") String queryProject);
}
