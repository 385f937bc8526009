/*
 * Exposes only the inherited BaseMapper CRUD operations for WordTaskMetadata entities, as a Spring
 * repository.
 */
package com.drarenor.athena.uibot.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.uibot.domain.word.WordTaskMetadata;

import org.springframework.stereotype.Repository;

@Repository
public interface WordTaskMetadataMapper extends BaseMapper<WordTaskMetadata> {


}
