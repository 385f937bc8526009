/*
 * MyBatis-Plus mapper for BpmProcess rows. Beside BaseMapper's generic CRUD it adds lookups by
 * project, by tenant plus process serial number (full or partial row), by task id, batch insert
 * and id queries.
 */
package com.drarenor.athena.atmc.common.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.BpmProcess;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * Bpm流程 DAO
 */
@Component
public interface BpmProcessMapper extends BaseMapper<BpmProcess> {

	public List<BpmProcess> selectListByProjectId(@Param("projectId") Long projectId);
	/**
	 * Returns one process or null, and MyBatis throws TooManyResultsException if a tenant has two
	 * rows with the same serial number.
	 */
	public BpmProcess getByTenantIdAndProcessSerialNumber(@Param("tenantId") String tenantId,
														  @Param("processSerialNumber") String processSerialNumber);

	BpmProcess getPartialByTenantIdAndProcessSerialNumber(@Param("tenantId") String tenantId,
														  @Param("processSerialNumber") String processSerialNumber);

	/**
	 * 批量插入chunk
	 * @param entityList 任务列表
	 * @return 影响的条数
	 */
	Integer insertBatchSomeColumn(Collection<BpmProcess> entityList);

	/**
	 * 根据任务id查询流程列表
	 * @param actionId 任务id
	 * @return 查询的流程列表
	 */
	List<BpmProcess> selectByTaskId(@Param("taskId") Long actionId);
	Long queryById(@Param("id") Long id);

	List<Long> queryByIds(@Param("ids") List<Long> ids);
}
