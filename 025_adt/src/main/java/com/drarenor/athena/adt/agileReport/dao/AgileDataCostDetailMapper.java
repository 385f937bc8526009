package com.drarenor.athena.adt.agileReport.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.adt.domain.po.AgileDataCostDetail;

import org.springframework.stereotype.Component;

/*
提供敏捷成本明细DAO Mapper
 */

@Component
public interface AgileDataCostDetailMapper extends BaseMapper<AgileDataCostDetail> {

}
