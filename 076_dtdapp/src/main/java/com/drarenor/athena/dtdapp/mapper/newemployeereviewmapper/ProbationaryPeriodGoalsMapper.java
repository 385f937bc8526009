package com.drarenor.athena.dtdapp.mapper.newemployeereviewmapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.dtdapp.pojo.entity.newemployeereview.ProbationaryPeriodGoals;

/**
 * <p>
 * 试用期目标 Mapper 接口
 * </p>
 *
 */
public interface ProbationaryPeriodGoalsMapper extends BaseMapper<ProbationaryPeriodGoals> {

}
