/*
 * Declares a MapStruct mapping from a backlog quantity request to its DTO, with a shared instance
 * obtained through the MapStruct factory.
 */
package com.drarenor.athena.atmc.semc.assembler;

import com.drarenor.athena.atmc.semc.dto.BacklogQuantityDTO;
import com.drarenor.athena.atmc.semc.req.BacklogQuantityReq;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper
public interface BacklogQuantityAssembler {

    BacklogQuantityAssembler INSTANCE = Mappers.getMapper(BacklogQuantityAssembler.class);

    BacklogQuantityDTO convert2DTO(BacklogQuantityReq backlogQuantityReq);

}
