package com.drarenor.athena.semc.mapper.portal;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.common.CompanyFactory;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * Exposed as a MyBatis mapper and Spring repository with inherited CRUD only.
 */
@Mapper
@Repository
public interface CompanyFactoryMapper extends BaseMapper<CompanyFactory> {
}
