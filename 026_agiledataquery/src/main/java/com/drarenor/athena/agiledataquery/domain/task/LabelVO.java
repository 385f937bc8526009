/*
 * Extends CodedEntity with a label's name, original name, obtain type and returned fields.
 */
package com.drarenor.athena.agiledataquery.domain.task;

import com.drarenor.athena.agiledataquery.domain.CodedEntity;
import lombok.Data;

import java.util.List;

@Data
public class LabelVO extends CodedEntity {

    private String name;

    private String originName;

    /**
     * Primitive boolean, so it is false unless set.
     */
    private boolean defaultEffective;

    private String obtainType;

    private List<ReturnFieldVO> returnFields;
}
