/*
 * Declares the MapStruct conversion from a BizObjAuthRel row to its view object; the
 * implementation below supplies both convert overloads inherited from BaseMapper.
 */
package com.drarenor.athena.semc.entity.common;

import com.drarenor.athena.semc.vo.common.BizObjAuthRelVo;
import com.drarenor.athena.semc.vo.common.BizObjAuthRelVoToBizObjAuthRelMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(config = AutoMapperConfig__199.class, uses = {BizObjAuthRelVoToBizObjAuthRelMapper.class}, imports = {})
public interface BizObjAuthRelToBizObjAuthRelVoMapper extends BaseMapper<BizObjAuthRel, BizObjAuthRelVo> {
}
