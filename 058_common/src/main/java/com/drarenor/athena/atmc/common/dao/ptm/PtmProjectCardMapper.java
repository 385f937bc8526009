package com.drarenor.athena.atmc.common.dao.ptm;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.QueryTaskVO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmProjectCard;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * The interface Ptm project card mapper.
 */
@Component
public interface PtmProjectCardMapper extends BaseMapper<PtmProjectCard> {


    /**
     * 批量插入
     *
     * @param projectCardPartialList 插入的数据
     * @return 影响行数
     */
    Integer insertBatchSomeColumn(Collection<PtmProjectCard> projectCardPartialList);

    /**
     * 关闭项目
     *
     * @param projectCardId the project card id
     * @param state         the state
     * @param modifyDate    the modify date
     * @return integer integer
     */
    Integer closeProjectCard(@Param("projectCardId") Long projectCardId, @Param("state") Integer state, @Param("modifyDate") LocalDateTime modifyDate);


    /**
     * 查询分区表中的某一分区数据
     * @param projectCardIds
     * @return
     */
    List<PtmProjectCard> getProjectCardPartialByIds(@Param("projectCardIds") List<Long> projectCardIds);

    /**
     * 增加阅读次数
     * @param projectCardId
     * @param modifyDate
     * @return
     */
    int increaseReadCount(@Param("projectCardId") Long projectCardId, @Param("modifyDate") LocalDateTime modifyDate);


    /**
     * 分区表更新
     * @param projectCardId
     * @param favorite
     * @param modifyDate
     * @return
     */
    int updateFavorite(@Param("projectCardId") Long projectCardId, @Param("favorite") Integer favorite,
                       @Param("modifyDate") LocalDateTime modifyDate);

    /**
     * 更新提交的backlogId
     * @param backlogId
     * @return
     */
    int updateSubmitId(@Param("backlogId") Long backlogId);

    /**
     * 查询项目任务卡片最新的更新时间
     * @param userId
     * @param tenantId
     * @return
     */
    LocalDateTime selectLastModifyDate(@Param("userId") String userId, @Param("tenantId") String tenantId);

    /**
     * 更新项目任务类型为项目的任务卡片的执行者
     *
     * @param record 项目任务卡片
     * @return 响应行数
     */
    int reassign(@Param("record") PtmProjectCard record);

    /**
     * 判断当前项目任务卡片是否存在
     *
     * @param projectCardId 项目任务卡片ID
     * @return 存在条数，返回0代表不存在
     */
    int exists(@Param("projectCardId") Long projectCardId);

    /**
     * 已过期
     * @param tenantId 租戶ID
     * @param projectCodeList 過期的專案編號列表
     * @return
     */
    int markProjectExpired(@Param("tenantId") String tenantId, @Param("projectCodeList") List<String> projectCodeList);

    /**
     * 未過期
     * @param tenantId 租戶ID
     * @param projectCodeList 未過期的專案編號列表
     * @return
     */
    int markProjectNoExpired(@Param("tenantId") String tenantId, @Param("projectCodeList") List<String> projectCodeList);

    /**
     * 徹底清除任務卡
     * @param tenantId 租戶ID
     * @param projectCodeList 要清除的任務卡專案編號列表
     */
    void clearPtmProjectBacklogCompletely(@Param("tenantId") String tenantId,@Param("projectCodeList")  List<String> projectCodeList);

    /**
     * 徹底清除任務卡(舊模式)
     * @param tenantId 租戶ID
     * @param projectCodeList 要清除的任務卡專案編號列表
     */
    void clearPtmProjectBacklogCompletelyOld(@Param("tenantId") String tenantId, @Param("projectCodeList") List<String> projectCodeList);

    /**
     * 查询租户项目列表
     * @param tenantId 租戶ID
     */
    List<PtmProjectCard> getProjectsByTenantId(String tenantId);

    /**
     * 任务查询
     * @param params
     * @return
     */
    List<QueryTaskVO> queryTask(Map<String, Object> params);

    /**
     * 任务拉回(撤回,撤销)
     * @param id
     * @param tenantId
     */
    int updateState(@Param("id") Long id, @Param("tenantId") String tenantId);

    /**
     * 选出要清除的项目的所有任务卡id
     * @param tenantId
     * @param projectCodeList
     */
    List<Long> selectPtmProjectBacklogCompletelyOld (@Param("tenantId") String tenantId,
                                                        @Param("projectCodeList") List<String> projectCodeList);

    List<Long> selectPtmProjectBacklogCompletely(@Param("tenantId")String tenantId,@Param( "projectCodeList")List<String> projectCodeList);
}
