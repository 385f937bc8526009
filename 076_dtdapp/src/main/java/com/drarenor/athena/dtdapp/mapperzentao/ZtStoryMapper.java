/*
 * Story data access: BaseMapper CRUD plus lookups of stories, or of their ids, by project, module,
 * product or plan, with the SQL kept outside this interface.
 */
package com.drarenor.athena.dtdapp.mapperzentao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtStory;
import com.drarenor.athena.dtdapp.pojo.vo.ztkanban.ZtStoryVO;

import java.util.List;

public interface ZtStoryMapper extends BaseMapper<ZtStory> {
    List<ZtStory> getProjectDemandByProjectId(Integer projectId);
    List<ZtStory> getStoryByModuleId(List<String> moduleIdList);
    List<ZtStory> getStoryByProductId(List<Integer> projectIds);
    Integer getStoryByPlanId(List<String> planIdList , String status);
    /**
     * Takes pageNum, pageSize and orderByField, so paging and sorting happen in the query. The Sum
     * variant below takes the same module list and status and returns a Long total.
     */
    List<ZtStoryVO> getStoryByProductIdOrModuleId(List<String> moduleIdList ,String status,String stage,String type,String priority,String source,String category,String title,Integer pageNum, Integer pageSize,String orderByField);
    Long getStoryByProductIdOrModuleIdSum(List<String> moduleIdList , String status);
    List<String> getStoryIdByProductIds(List<Integer> productIds);
    List<String> getStoryIdByModuleIds(List<String> moduleIdList);
}
