/*
 * Declares a MapStruct mapper that turns a list of deploy-message persistence objects into view
 * objects. Setting componentModel to spring makes the implementation an injectable bean, and
 * INSTANCE gets one for use outside Spring.
 */
package com.drarenor.athena.knowledgegraph.utils;

import com.drarenor.athena.knowledgegraph.po.DeployMessagePO;
import com.drarenor.athena.knowledgegraph.vo.DeployMessageVO;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper(componentModel = "spring")
public interface ConvertObjectMapper {

    public static final ConvertObjectMapper INSTANCE = Mappers.getMapper(ConvertObjectMapper.class);

    List<DeployMessageVO> deployPoToVo(List<DeployMessagePO> deployMessagePOList);
}
