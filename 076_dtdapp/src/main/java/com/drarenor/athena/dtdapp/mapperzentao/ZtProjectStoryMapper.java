/*
 * Mapped to the project-story entity for CRUD, but its two queries return the stories, and a Long
 * count of them, for a list of project ids.
 */
package com.drarenor.athena.dtdapp.mapperzentao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtProjectStory;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtStory;

import java.util.List;

public interface ZtProjectStoryMapper extends BaseMapper<ZtProjectStory> {
    List<ZtStory> getStoryByProjectId(List<Integer> projectIds);
    Long getStoryCountByProjectId(List<Integer> projectIds);
}
