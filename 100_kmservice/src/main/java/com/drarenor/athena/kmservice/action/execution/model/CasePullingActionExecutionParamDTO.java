/*
 * Extends an execution parameter with case data: a map of input values to test and a list of
 * branches. Both are stored as given by the constructor or the setters.
 */
package com.drarenor.athena.kmservice.action.execution.model;

import java.util.List;
import java.util.Map;

/**
 * case枝
 */
public class CasePullingActionExecutionParamDTO extends ActionExecutionParamDTO {
  /**
   * 判断的输入，key为case的判断字段，value为判断字段的值
   */
  private Map<String,Object> caseInput;

  /**
   * These are the branches that are weighed against caseInput. The field is null when the object
   * is built through the no-argument constructor.
   */
  private List<CaseBranchDTO> caseBranches;


  /**
   * Leaves both case fields null, so their values must come later through the setters.
   */
  public CasePullingActionExecutionParamDTO() {
  }

  /**
   * Passes name, value and type to the parent constructor, then stores the map and list references
   * without copying them.
   */
  public CasePullingActionExecutionParamDTO(String name, String value, ActionParamTypeEnum type, Map<String, Object> caseInput, List<CaseBranchDTO> caseBranches) {
    super(name, value, type);
    this.caseInput = caseInput;
    this.caseBranches = caseBranches;
  }

  public Map<String, Object> getCaseInput() {
    return caseInput;
  }

  public void setCaseInput(Map<String, Object> caseInput) {
    this.caseInput = caseInput;
  }

  public List<CaseBranchDTO> getCaseBranches() {
    return caseBranches;
  }

  public void setCaseBranches(List<CaseBranchDTO> caseBranches) {
    this.caseBranches = caseBranches;
  }
}
