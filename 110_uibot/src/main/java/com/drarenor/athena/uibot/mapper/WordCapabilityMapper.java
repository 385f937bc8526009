/*
 * Gives MyBatis-Plus CRUD access to WordCapability entities, plus one query over a list of field
 * names.
 */
package com.drarenor.athena.uibot.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.uibot.domain.word.WordCapability;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
public interface WordCapabilityMapper extends BaseMapper<WordCapability> {

    /**
     * The list is bound under the name fields, so the mapped statement must refer to it by that
     * name.
     */
    List<WordCapability> selectWordsBysc(@Param("fields") List<String> fields);
}
