/*
 * MyBatis-Plus mapper for TaskWorkitemMessage rows that also serves card search. Given a query
 * string or a list of search terms within a tenant, it returns project or backlog card ids,
 * narrowed by persons in charge, card ids or user ids. The matchUser flag on the flow-engine
 * variants passes through to the statement as a plain boolean. Messages are written one at a time
 * through insertOrUpdateMessage or as a list through batchUpdate.
 */
package com.drarenor.athena.atmc.common.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.ProjectSearch;
import com.drarenor.athena.atmc.common.domain.TaskWorkitemMessage;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * 任务项消息 DAO
 */
@Component
public interface TaskWorkitemMessageMapper extends BaseMapper<TaskWorkitemMessage> {
	/**
	 * 根据参数查询项目/任务数据
	 */
	List<ProjectSearch> findProjectCardIdByParam(@Param("queryParam") String param, @Param("tenantId") String tenantId, @Param("personInCharges") List<String> personInCharges);

	/**
	 * It returns the same type as findProjectCardIdByParam but narrows by explicit card ids
	 * instead of persons in charge.
	 */
	List<ProjectSearch> findProjectCardIdByCardIds(@Param("queryParam") String param, @Param("tenantId") String tenantId, @Param("cardIds") List<Long> cardIds);


	/**
	 * 新增或更新任务项消息
	 */
	Integer insertOrUpdateMessage(TaskWorkitemMessage message);

    List<Long> selectCardIdByParam(@Param("queryParam") String queryParam, @Param("tenantId") String tenantId);

	/**
	 * 根据检索词查询项目卡片id
	 * @param tenantId 企业id
	 * @param matchUser 是否匹配人员
	 * @return 卡片id
	 */
	List<Long> findFlowEngineProjectCardIdByTerms(@Param("tenantId") String tenantId,
												  @Param("userIds") List<String> userIds,
						 							   @Param("searchTerms") List<String> searchTerms,
						 							   @Param("projectCardIds") List<Long> projectCardIds,
												  	@Param("matchUser") boolean matchUser);

	/**
	 * 根据检索词查询任务卡片id
	 * @param tenantId 企业id
	 * @return 卡片id
	 */
	List<Long> findFlowEngineBacklogCardIdByTerms(@Param("tenantId") String tenantId,
												  @Param("userIds") List<String> userIds,
												  @Param("searchTerms") List<String> searchTerms,
												  @Param("matchUser") boolean matchUser);

    /**
     * The void return means the count of updated rows is not reported, and the list is bound under
     * the name list.
     */
    void batchUpdate(@Param("list") List<TaskWorkitemMessage> updateList);
}
