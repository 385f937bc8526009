/*
 * Gives MyBatis-Plus CRUD access to ProductCapability entities, plus one query filtered by a type
 * and a list of values.
 */
package com.drarenor.athena.uibot.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.uibot.domain.word.ProductCapability;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
public interface ProductCapabilityMapper extends BaseMapper<ProductCapability> {

    List<ProductCapability> selectServiceCapabilityRelations(@Param("type") String type, @Param("values") List<String> values);
}
