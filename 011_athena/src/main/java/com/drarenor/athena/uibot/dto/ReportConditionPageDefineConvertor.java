/*
 * Declares a MapStruct mapping from ReportConditionPageDefineDTO to the ReportConditionPageDefine
 * domain object, obtainable as a Spring bean or via INSTANCE.
 */
package com.drarenor.athena.uibot.dto;

import com.drarenor.athena.uibot.activity.domain.ReportConditionPageDefine;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper(componentModel = "spring")
public interface ReportConditionPageDefineConvertor {

	ReportConditionPageDefineConvertor INSTANCE = Mappers.getMapper(ReportConditionPageDefineConvertor.class);

	ReportConditionPageDefine to(ReportConditionPageDefineDTO taskPageDefineDTO);
}
