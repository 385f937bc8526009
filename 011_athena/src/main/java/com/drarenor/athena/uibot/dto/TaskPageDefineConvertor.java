/*
 * Converts a TaskPageDefineDTO into the TaskPageDefine domain object through a MapStruct-generated
 * implementation.
 */
package com.drarenor.athena.uibot.dto;

import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper(componentModel = "spring")
public interface TaskPageDefineConvertor {

    /**
     * Lookup for callers outside Spring injection.
     */
    TaskPageDefineConvertor INSTANCE = Mappers.getMapper(TaskPageDefineConvertor.class);

    TaskPageDefine to(TaskPageDefineDTO taskPageDefineDTO);

}
