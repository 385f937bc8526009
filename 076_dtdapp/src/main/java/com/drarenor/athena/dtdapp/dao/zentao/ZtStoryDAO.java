/*
 * Reads stories in two steps: first the ids of non-deleted stories under the given products or
 * modules, then a count or a sorted page of those ids, optionally narrowed to one status. The page
 * query goes to a mapper method that receives its ORDER BY as a ready-made string built from the
 * sort arguments.
 */
package com.drarenor.athena.dtdapp.dao.zentao;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.dtdapp.mapperzentao.ZtStoryMapper;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtStory;
import com.drarenor.athena.dtdapp.pojo.vo.ztkanban.ZtStoryVO;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

/**
 * Story ids of products or modules, and the story page of those ids with the first given sort.
 */
@Slf4j
@Service
public class ZtStoryDAO extends ServiceImpl<ZtStoryMapper, ZtStory> {

    public List<ZtStory> getProjectDemandByProjectId(Integer projectId) {
        return baseMapper.getProjectDemandByProjectId(projectId);
    }

    public List<String> getStoryIdByProductIds(List<Integer> productIds) {
        // listObjs keeps only the selected id column and converts each value with String.valueOf,
        // so the result can be passed as storyIds below.
        return listObjs(new LambdaQueryWrapper<ZtStory>().select(ZtStory::getId).in(ZtStory::getProduct, productIds)
                .eq(ZtStory::getDeleted, "0"), String::valueOf);
    }

    public List<String> getStoryIdByModuleIds(List<String> moduleIds) {
        return listObjs(new LambdaQueryWrapper<ZtStory>().select(ZtStory::getId).in(ZtStory::getModule, moduleIds)
                .eq(ZtStory::getDeleted, "0"), String::valueOf);
    }

    public Long getStoryByProductIdOrModuleIdSum(List<String> storyIds, String status) {
        // The status condition is added only when status is not blank; a null or empty status
        // counts every non-deleted story among the ids.
        return count(new LambdaQueryWrapper<ZtStory>().in(ZtStory::getId, storyIds)
                .eq(StringUtils.isNotBlank(status), ZtStory::getStatus, status).eq(ZtStory::getDeleted, "0"));
    }

    public List<ZtStoryVO> getStoryByProductIdOrModuleId(List<String> storyIds, String id_sort, String plan_end_sort, String pri_sort,
                                                         String estimate_sort, String consumed_sort, String associated_tasks_sort,
                                                         String associated_bugs_sort, Integer offset, Integer end, String status) {
        // LinkedHashMap keeps insertion order, and that order sets which column the ORDER BY sorts
        // by first.
        Map<String, String> sorts = new LinkedHashMap<>();
        sorts.put("id", id_sort);
        sorts.put("plan_end", plan_end_sort);
        sorts.put("pri", pri_sort);
        sorts.put("estimate", estimate_sort);
        sorts.put("consumed", consumed_sort);
        sorts.put("associated_tasks_number", associated_tasks_sort);
        sorts.put("associated_bugs_number", associated_bugs_sort);
        // Only non-blank sort values become clauses: "descend" gives desc and any other value
        // gives asc. With id_sort "ascend" and pri_sort "descend", the result is "id asc,pri
        // desc".
        String orderByField = sorts.entrySet().stream().filter(e -> StringUtils.isNotBlank(e.getValue()))
                .map(e -> e.getKey() + ("descend".equals(e.getValue()) ? " desc" : " asc")).collect(Collectors.joining(","));
        // offset and end form a half-open row range: offset 20 and end 30 ask for 10 rows starting
        // at row 20. The six nulls fill mapper parameters this query does not set, and a blank
        // order string is passed as null.
        return baseMapper.getStoryByProductIdOrModuleId(storyIds, status, null, null, null, null, null, null, offset, end - offset,
                StringUtils.isBlank(orderByField) ? null : orderByField);
    }
}
