/*
 * MyBatis mapper for ApprovedStatus rows, declaring nothing beyond BaseMapperPlus.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper;

import com.drarenor.athena.apimgmt.model.ApprovedStatus;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ApiMgmtApprovedStatusMapper extends BaseMapperPlus<ApprovedStatus> {
}
