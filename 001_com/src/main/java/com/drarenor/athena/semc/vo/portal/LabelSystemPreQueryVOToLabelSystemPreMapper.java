/*
 * Declares the MapStruct mapper from LabelSystemPreQueryVO to LabelSystemPre, with convert methods
 * inherited from BaseMapper. Its uses list names the template-side mapper, which in turn lists
 * this one. Both can therefore be called for property conversions.
 */
package com.drarenor.athena.semc.vo.portal;

import com.drarenor.athena.semc.entity.portal.LabelSystemPre;
import com.drarenor.athena.semc.entity.portal.LabelSystemPreToLabelSystemPreQueryVOMapper;
import com.drarenor.athena.semc.entity.temp.TemplateSystemPreToLabelSystemPreQueryVOMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(config = AutoMapperConfig__199.class,
		uses = {LabelSystemPreQueryVOToTemplateSystemPreMapper.class, LabelSystemPreToLabelSystemPreQueryVOMapper.class,
				TemplateSystemPreToLabelSystemPreQueryVOMapper.class},
		imports = {})
public interface LabelSystemPreQueryVOToLabelSystemPreMapper
		extends BaseMapper<LabelSystemPreQueryVO, LabelSystemPre> {

}
