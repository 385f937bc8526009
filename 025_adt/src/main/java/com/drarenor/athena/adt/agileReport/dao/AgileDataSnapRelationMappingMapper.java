package com.drarenor.athena.adt.agileReport.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.adt.domain.po.AgileDataSnapRelationMapping;

import org.springframework.stereotype.Component;

/*
提供数据DMCID关联关系SnapshotID 数据访问 Dao Mapper
 */

@Component
public interface AgileDataSnapRelationMappingMapper extends BaseMapper<AgileDataSnapRelationMapping> {

}
