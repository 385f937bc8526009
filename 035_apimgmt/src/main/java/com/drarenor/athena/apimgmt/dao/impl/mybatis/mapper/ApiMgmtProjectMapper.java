/*
 * MyBatis mapper for Project rows with a paged search. selectPageable returns one page of rows
 * matching pageReqCondition, and pageCount returns the matching total for that same condition;
 * page is passed without a @Param name.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper;

import com.drarenor.athena.apimgmt.dao.impl.mybatis.MpPage;
import com.drarenor.athena.apimgmt.dto.PageReqCondition;
import com.drarenor.athena.apimgmt.model.Project;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ApiMgmtProjectMapper extends BaseMapperPlus<Project> {
    List<Project> selectPageable(@Param("pageReqCondition") PageReqCondition<String> pageReqCondition, MpPage<Project> page);

    Long pageCount(@Param("pageReqCondition") PageReqCondition<String> pageReqCondition);
}
