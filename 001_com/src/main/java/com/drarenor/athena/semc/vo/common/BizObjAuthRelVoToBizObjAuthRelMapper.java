/*
 * Declares the MapStruct mapper that turns BizObjAuthRelVo into BizObjAuthRel through BaseMapper's
 * convert methods, with the reverse mapper registered for use.
 */
package com.drarenor.athena.semc.vo.common;

import com.drarenor.athena.semc.entity.common.BizObjAuthRel;
import com.drarenor.athena.semc.entity.common.BizObjAuthRelToBizObjAuthRelVoMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(config = AutoMapperConfig__199.class, uses = BizObjAuthRelToBizObjAuthRelVoMapper.class)
public interface BizObjAuthRelVoToBizObjAuthRelMapper extends BaseMapper<BizObjAuthRelVo, BizObjAuthRel> {
}
