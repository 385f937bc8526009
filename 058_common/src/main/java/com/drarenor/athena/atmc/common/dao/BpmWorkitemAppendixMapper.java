package com.drarenor.athena.atmc.common.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.BpmWorkitemAppendix;

import java.util.Collection;

import org.springframework.stereotype.Component;

/**
 * Bpm附件信息 DAO
 */
@Component
public interface BpmWorkitemAppendixMapper extends BaseMapper<BpmWorkitemAppendix> {

	/**
	 * 批量插入chunk
	 * @param entityList 任务列表
	 * @return 影响的条数
	 */
	Integer insertBatchSomeColumn(Collection<BpmWorkitemAppendix> entityList);
}
