/*
 * Exposes only the inherited BaseMapper CRUD operations for WordTaskTag entities, as a Spring
 * repository.
 */
package com.drarenor.athena.uibot.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.uibot.domain.word.WordTaskTag;

import org.springframework.stereotype.Repository;

@Repository
public interface WordTaskTagMapper extends BaseMapper<WordTaskTag> {


}
