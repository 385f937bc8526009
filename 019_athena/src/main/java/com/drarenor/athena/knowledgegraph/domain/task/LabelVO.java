/*
 * Describes one label by display and original name, how it is obtained and the fields it returns;
 * Lombok equality ignores fields inherited from CodedEntity.
 */
package com.drarenor.athena.knowledgegraph.domain.task;

import com.drarenor.athena.kg.domain.CodedEntity;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @Description 标签信息
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class LabelVO extends CodedEntity {
    private String name;
    private String originName;
    private boolean defaultEffective;
    private String obtainType;
    private List<ReturnFieldVO> returnFields;

}
