/*
 * Declares MyBatis-Plus data access for PtmBacklog rows: BaseMapper<PtmBacklog> supplies generic
 * CRUD, and each added method runs one statement registered under its own name, since none carries
 * inline SQL. Results are PtmBacklog entities, BO projections, grouped count maps or single
 * scalars, and the update methods return row counts. The methods keep no state and need no call
 * order.
 */
package com.drarenor.athena.atmc.infrastructure.mapper.biz.migration;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.MobilePtmBacklogBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmBacklogBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmBacklogProjectBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmProjectCard;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * <p>
 *  Mapper 接口
 * </p>
 *
 */
@Component
public interface PtmBacklogMapper extends BaseMapper<PtmBacklog> {

    Integer insertBatchSomeColumn(Collection<PtmProjectCard> projectCardList);

    List<PtmBacklog> selectTaskIdsByProjectCard(@Param("projectCardId") Long projectCardId);

    // 结案，同时标识为已读
    Integer closeBacklog(@Param("record") PtmBacklog record);

    /**
     * One performerId and performerName pair is bound for the whole backlogIds list; the Integer
     * is the count of rows changed.
     */
    Integer handoverPerformer(@Param("backlogIds") List<Long> backlogIds, @Param("performerId") String performerId, @Param("performerName") String performerName);

    /**
     * 将待办标识为已读，阅读数量+1
     */
    int increaseReadCount(@Param("backlogId") Long backlogId, @Param("modifyDate") LocalDateTime modifyDate);

    int updateFavorite(@Param("backlogId") Long backlogId, @Param("favorite") Integer favorite, @Param("modifyDate") LocalDateTime modifyDate);
    
    int updateSubmitId(@Param("backlogId") Long backlogId);

    /**
     * Returns null, not a default time, when no row matches; more than one row makes MyBatis
     * throw.
     */
    LocalDateTime selectLastModifyDate(@Param("userId") String userId, @Param("tenantId") String tenantId);

    List<PtmBacklogBO> selectNoFinishedOverdue(@Param("tenantId") String tenantId, @Param("userIds") List<String> userIds);

    List<PtmBacklogBO> selectNoFinishedPiningOverdue(@Param("tenantId") String tenantId, @Param("backlogIds") List<Long> backlogIds);

    /**
     * The time bounds are strings, while modifyDate elsewhere is a LocalDateTime. completed and
     * backlogIdList reach the statement as given, null included.
     */
    List<PtmBacklogBO> selectAllOverdue(@Param("tenantId") String tenantId, @Param("userIds") List<String> userIds, @Param("startTime") String startTime, @Param("endTime") String endTime, @Param("backlogIdList") List<Long> backlogIdList, @Param("completed") Boolean completed);

    PtmBacklog selectOverdueById(@Param("backlogId") Long backlogId);

    int closeOverdueBacklog(@Param("backlogId") Long backlogId, @Param("modifyDate") LocalDateTime modifyDate);

    List<PtmBacklog> selectByWorkItemId(@Param("workItemId") Long workItemId);

    List<PtmBacklogBO> selectByBacklogIds(@Param("backlogIdList") List<Long> backlogIdList, @Param("minBack") Long minBack, @Param("maxBack") Long maxBack);

    List<PtmBacklogBO> selectNoFinishedException(@Param("tenantId") String tenantId, @Param("userIds") List<String> userIds);

    List<PtmBacklogBO> selectNoFinishedPinningException(@Param("tenantId") String tenantId, @Param("backlogIds") List<Long> backlogIds);

    List<PtmBacklogBO> selectAllException(@Param("tenantId") String tenantId, @Param("userIds") List<String> userIds, @Param("startTime") String startTime, @Param("endTime") String endTime, @Param("backlogIdList") List<Long> backlogIdList, @Param("completed") Boolean completed);

    PtmBacklog selectDataUniformityById(@Param("backlogId") Long backlogId);

    /**
     * Each map is one grouped row keyed by column label, so callers read the group key and count
     * by the names the statement selects.
     */
    List<Map<String, Object>> groupCountByTaskDefCode(@Param("tenantId") String tenantId, @Param("userIds") List<String> userIds);

    List<Map<String, Object>> groupCountByPerformerId(@Param("tenantId") String tenantId, @Param("userIds") List<String> userIds);

    List<PtmBacklogBO> selectOverdueByGroupParam(@Param("tenantId") String tenantId, @Param("userIds") List<String> userIds, @Param("taskDefCode") String taskDefCode);

    List<PtmBacklogBO> selectExceptionByGroupParam(@Param("tenantId") String tenantId, @Param("userIds") List<String> userIds, @Param("taskDefCode") String taskDefCode);

    List<MobilePtmBacklogBO> selectOverdueExceptionByParam(@Param("tenantId") String tenantId, @Param("userIds") List<String> userIds, @Param("queryParam") String queryParam);

    /**
     * userIds accepts any Collection, a Set included, whereas the neighbouring queries take a
     * List.
     */
    List<PtmBacklog> selectUserOverdueAndExceptionByTimeRange(@Param("tenantId") String tenantId, @Param("userIds") Collection<String> userIds, @Param("beginTime") String beginTime, @Param("endTime") String endTime);

    List<PtmBacklog> selectCalendarBacklog(@Param("tenantId") String tenantId, @Param("userIdList") Set<String> userIdList, @Param("teamId") Long teamId, @Param("startTime") String startTime, @Param("endTime") String endTime, @Param("completed") Boolean completed);

    List<PtmBacklog> selectBacklogByTypeAndBacklogId(@Param("backlogIds") Collection<Long> backlogIds);

    List<PtmBacklogBO> selectSubIdsBatByBackIds(@Param("backlogIdList") List<Long> backlogIdList);

    /**
     * Boxed Integer result, so a missing row gives null rather than zero.
     */
    Integer selectSubIdBatByBackId(@Param("backlogId") Long backlogId);

    /**
     * Backlog ids are bound here as strings, unlike the Long ids used by
     * selectNoFinishedPiningOverdue.
     */
    List<PtmBacklogBO> selectNoFinishedOverdueByBacklogId(@Param("tenantId") String tenantId, @Param("backlogIds") List<String> backlogIds);

    List<PtmBacklogBO> selectNoFinishedExceptionByBacklogId(@Param("tenantId") String tenantId, @Param("backlogIds") List<String> backlogIds);

    /**
     * 根据待办id更新动态id
     * @param backlogId 待办id
     * @param modifyDate 修改时间
     */
    int updateBacklogActionIdByBacklogId(@Param("backlogId") Long backlogId, @Param("actionId") String actionId, @Param("modifyDate") LocalDateTime modifyDate);

    List<PtmBacklogProjectBO> selectBacklogByProjectCardId(@Param("projectCardIds") List<Long> projectCardIds);

}
