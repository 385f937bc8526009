/*
 * Carries an editor's type, interpreter service and solve plan names, option entries as key-value
 * maps, and a confirmation title.
 */
package com.drarenor.athena.uibot.activity.domain;

import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class EditorDefineDTO {

  private String type;
  private String interpreterServiceName;
  private String solvePlanName;
  private List<Map<String, Object>> options;
  private String confirmTitle;
}
