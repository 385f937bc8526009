/*
 * Declares a MapStruct mapping from the page-definition DTO to the DoubleDocumentPageDefine domain
 * object, usable as a Spring bean or through INSTANCE.
 */
package com.drarenor.athena.uibot.dto;

import com.drarenor.athena.uibot.activity.domain.DoubleDocumentPageDefine;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper(componentModel = "spring")
public interface DoubleDocumentPageDefineConvertor {

	DoubleDocumentPageDefineConvertor INSTANCE = Mappers.getMapper(DoubleDocumentPageDefineConvertor.class);

	DoubleDocumentPageDefine to(DoubleDocumentPageDefineDTO taskPageDefineDTO);
}
