package com.drarenor.athena.adt.agileReport.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.adt.domain.po.AgileDataClassifications;

import org.springframework.stereotype.Component;

/*
提供数据分类DAO Mapper
 */

@Component
public interface AgileDataClassificationsMapper extends BaseMapper<AgileDataClassifications> {

}
