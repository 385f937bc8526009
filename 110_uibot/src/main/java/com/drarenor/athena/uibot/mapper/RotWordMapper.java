/*
 * Exposes only the inherited BaseMapper CRUD operations for RotWord entities, as a Spring
 * repository.
 */
package com.drarenor.athena.uibot.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.uibot.domain.word.RotWord;

import org.springframework.stereotype.Repository;

@Repository
public interface RotWordMapper extends BaseMapper<RotWord> {

}
