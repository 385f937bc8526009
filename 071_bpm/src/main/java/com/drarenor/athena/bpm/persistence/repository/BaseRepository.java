/*
 * Base mapper for entities, adding a batch insert whose argument is bound under the name list.
 */
package com.drarenor.athena.bpm.persistence.repository;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface BaseRepository<T> extends BaseMapper<T> {

    int insertBatchSomeColumn(@Param("list") List<T> t);
}
