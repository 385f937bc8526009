/*
 * Mapper for VerityOperate, with only the inherited BaseMapperPlus CRUD and id lookup.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper;

import com.drarenor.athena.apimgmt.model.VerityOperate;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ApiMgmtVerityOperateMapper extends BaseMapperPlus<VerityOperate> {
}
