/*
 * Maps data-name nodes, and lists of them, between entity and business object, and makes deep
 * copies of entity trees. copy duplicates a node without its children, parent or version link.
 * afterDeepCopy then copies the children through copyList, which calls copy again, so the whole
 * subtree is duplicated level by level.
 */
package com.drarenor.athena.apimgmt.converter;

import com.drarenor.athena.apimgmt.model.StandardApiDataName;
import com.drarenor.athena.apimgmt.model.bo.StandardApiDataNameBo;

import java.util.List;

import org.mapstruct.AfterMapping;
import org.mapstruct.InheritInverseConfiguration;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.MappingTarget;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

@Mapper(uses = ApimgmtBaseConverter.class)
public interface StandardApiDataNameConverter {

    StandardApiDataNameConverter INSTANCE = Mappers.getMapper(StandardApiDataNameConverter.class);

    @Mappings({
            // Renames the key flags and the children list; toEntity inherits these mappings in
            // reverse.
            @Mapping(source = "isDatakey", target = "isDataKey"),
            @Mapping(source = "isBusinesskey", target = "isBusinessKey"),
            @Mapping(source = "childrens", target = "childList")
    })
    StandardApiDataNameBo toBo(StandardApiDataName entity);

    @InheritInverseConfiguration
    StandardApiDataName toEntity(StandardApiDataNameBo bo);

    List<StandardApiDataNameBo> toBoList(List<StandardApiDataName> entityList);

    List<StandardApiDataName> toEntityList(List<StandardApiDataNameBo> boList);


    //深拷贝
    @Mappings({
            @Mapping(target = "childrens", ignore = true),  // 手动处理 childrens
            @Mapping(target = "standardApiVersion", ignore = true), // 防止循环引用
            @Mapping(target = "parent", ignore = true) // 防止循环引用
    })
    StandardApiDataName copy(StandardApiDataName source);

    List<StandardApiDataName> copyList(List<StandardApiDataName> sourceList);

    /**
     * Copied children get no parent link, because copy leaves parent unset.
     */
    @AfterMapping
    default void afterDeepCopy(@MappingTarget StandardApiDataName target, StandardApiDataName source) {
        if (source == null) {
            return;
        }
        // 手动深拷贝 children
        target.setChildrens(copyList(source.obtainChildren()));
    }
}
