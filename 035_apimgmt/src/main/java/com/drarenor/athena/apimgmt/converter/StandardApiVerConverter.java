/*
 * Declares the MapStruct mapping contract between StandardApiVersion entities and StandardApiVerBo
 * objects, for single objects and for lists.
 */
package com.drarenor.athena.apimgmt.converter;

import com.drarenor.athena.apimgmt.model.StandardApiVersion;
import com.drarenor.athena.apimgmt.model.bo.StandardApiVerBo;

import java.util.List;

import org.mapstruct.BeanMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

@Mapper(uses = ApimgmtBaseConverter.class)
public interface StandardApiVerConverter {
    /**
     * Mappers.getMapper loads the class named after this interface with the Impl suffix in the
     * same package.
     */
    StandardApiVerConverter INSTANCE = Mappers.getMapper(StandardApiVerConverter.class);

    StandardApiVerBo toBo(StandardApiVersion po);

    /**
     * With the ERROR policy, code generation fails if any entity property is neither mapped nor
     * listed here. The three listed properties are not filled from the Bo.
     */
    @BeanMapping(
            unmappedTargetPolicy = ReportingPolicy.ERROR
    )
    @Mappings({@Mapping(
            target = "standardApi",
            ignore = true
    ), @Mapping(
            target = "standardApiDataNames",
            ignore = true
    ), @Mapping(
            target = "approvedStatus",
            ignore = true
    )})
    StandardApiVersion toEntity(StandardApiVerBo version);

    List<StandardApiVersion> toEntityList(List<StandardApiVerBo> boList);

    List<StandardApiVerBo> toBoList(List<StandardApiVersion> poList);
}
