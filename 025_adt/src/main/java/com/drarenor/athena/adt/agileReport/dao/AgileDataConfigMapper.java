package com.drarenor.athena.adt.agileReport.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.adt.domain.po.AgileDataConfig;

import org.springframework.stereotype.Component;

/*
提供敏捷数据配置DAO Mapper
 */

@Component
public interface AgileDataConfigMapper extends BaseMapper<AgileDataConfig> {

}
