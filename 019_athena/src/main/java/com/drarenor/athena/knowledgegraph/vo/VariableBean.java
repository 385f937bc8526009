/*
 * Groups variable entries and their ids with an OperationUnit and a flag; Lombok names the
 * primitive boolean getter isNeedGetDefault.
 */
package com.drarenor.athena.knowledgegraph.vo;

import com.drarenor.athena.knowledgegraph.domain.common.OperationUnit;

import java.util.List;

import lombok.Data;

@Data
public class VariableBean {
    private List<VariableVo> variableVoList;
    private boolean needGetDefault;
    private OperationUnit eocMap;
    private List<String> variableIds;
}
