/*
 * Exposes topic preset rows through BaseMapper CRUD, marked both for MyBatis mapper scanning and
 * as a Spring repository.
 */
package com.drarenor.athena.semc.mapper.portal;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.machine.TopicPreset;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Repository
@Mapper
public interface TopicPresetMapper extends BaseMapper<TopicPreset> {
}
