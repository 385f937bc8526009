/*
 * Declares data access for Project records keyed by Long, with lookups by code, name, id and id
 * list, and deletion by id. It also has a paged query, selectPageable, and a pageCount method that
 * take the same PageReqCondition<String> type.
 */
package com.drarenor.athena.apimgmt.dao;

import com.drarenor.athena.apimgmt.dto.PageReqCondition;
import com.drarenor.athena.apimgmt.model.Project;

import java.util.List;

public interface ApiMgmtProjectDao extends GenericDao<Project, Long> {
    Project getByCode(String code);

    Project getByName(String name);

    List<Project> queryByIdList(List<Long> list);

    List<Project> selectPageable(PageReqCondition<String> pageReqCondition);

    Project selectById(Long id);

    List<Project> selectAll();

    Long countByName(String name);

    void deleteById(Long id);

    Long pageCount(PageReqCondition<String> pageReqCondition);
}
