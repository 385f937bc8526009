/*
 * Reads and removes projects through MyBatis-Plus wrappers on the project mapper. The paged list
 * and its count are both built from the same name filter in nameLike, so the page and the total
 * agree on which rows match.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.drarenor.athena.apimgmt.dao.ApiMgmtProjectDao;
import com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper.ApiMgmtProjectMapper;
import com.drarenor.athena.apimgmt.dto.PageReqCondition;
import com.drarenor.athena.apimgmt.model.Project;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Repository;

/**
 * Projects; the paged query filters by name (the condition of the page request).
 */
@Primary
@Repository
public class ApiMgmtProjectDaoMybatisImpl
        extends GenericDaoMybatisImpl<ApiMgmtProjectMapper, Project, Long>
        implements ApiMgmtProjectDao {

    @Override
    public Project getByCode(String code) {
        // A null code returns null without querying.
        if (code == null) {
            return null;
        }
        // LIMIT 1 keeps selectOne from failing when several projects share the code; with no ORDER
        // BY, which of them comes back is left to the database.
        return baseMapper.selectOne(new LambdaQueryWrapper<Project>().eq(Project::getProjectCode, code).last("LIMIT 1"));
    }

    @Override
    public Project getByName(String name) {
        return baseMapper.selectOne(new LambdaQueryWrapper<Project>().eq(Project::getProjectName, name).last("LIMIT 1"));
    }

    @Override
    public List<Project> queryByIdList(List<Long> list) {
        // A null or empty list returns an empty list without a query.
        if (list == null || list.isEmpty()) {
            return new ArrayList<>();
        }
        return baseMapper.selectBatchIds(list);
    }

    @Override
    public List<Project> selectPageable(PageReqCondition<String> pageReqCondition) {
        // Newest edits come first. The raw LIMIT offset,count form means an offset of 20 with a
        // page size of 10 reads rows 21 to 30.
        return baseMapper.selectList(nameLike(pageReqCondition).orderByDesc(Project::getEditTime)
                .last("LIMIT " + pageReqCondition.getOffset() + "," + pageReqCondition.getPageSize()));
    }

    @Override
    public Project selectById(Long id) {
        return baseMapper.selectById(id);
    }

    @Override
    public List<Project> selectAll() {
        return baseMapper.selectList(new LambdaQueryWrapper<Project>().orderByAsc(Project::getProjectId));
    }

    @Override
    public Long countByName(String name) {
        return baseMapper.selectCount(new LambdaQueryWrapper<Project>().eq(Project::getProjectName, name));
    }

    @Override
    public void deleteById(Long id) {
        baseMapper.deleteById(id);
    }

    @Override
    public Long pageCount(PageReqCondition<String> pageReqCondition) {
        return baseMapper.selectCount(nameLike(pageReqCondition));
    }

    private LambdaQueryWrapper<Project> nameLike(PageReqCondition<String> pageReqCondition) {
        // The LIKE on the name is added only when the condition is not blank, so a blank or null
        // condition matches every project.
        return new LambdaQueryWrapper<Project>().like(StrUtil.isNotBlank(pageReqCondition.getCondition()), Project::getProjectName,
                pageReqCondition.getCondition());
    }
}
