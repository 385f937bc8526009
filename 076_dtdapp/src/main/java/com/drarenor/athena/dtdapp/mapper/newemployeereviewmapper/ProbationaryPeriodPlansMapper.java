package com.drarenor.athena.dtdapp.mapper.newemployeereviewmapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.dtdapp.pojo.entity.newemployeereview.ProbationaryPeriodPlans;

/**
 * <p>
 * 试用期计划 Mapper 接口
 * </p>
 *
 */
public interface ProbationaryPeriodPlansMapper extends BaseMapper<ProbationaryPeriodPlans> {

}
