package com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper;

import com.drarenor.athena.apimgmt.model.StateCode;

import org.apache.ibatis.annotations.Mapper;

/**
 *   提供了通用的 CRUD、批量操作、条件构造、分页等基于数据库表的操作方法，从数据库中查询、插入、更新或删除的数据都是一个映射对象StateCode
 */
@Mapper
public interface ApiMgmtStateCodeMapper extends BaseMapperPlus<StateCode> {
}
