/*
 * Request carrying a news type id and its parent id, with only the parent id validated.
 */
package com.drarenor.athena.semc.dto.news;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.hibernate.validator.constraints.Range;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ValidSaveNewsTypeReqDTO implements Serializable {
  private static final long serialVersionUID = 244542737342156582L;

  private Long newsTypeId;

  /**
   * Range sets only a lower bound of 0 and skips null, which NotNull rejects.
   */
  @NotNull(message = "父级公告类型id不能为空")
  @Range(min = 0,message = "parentId is illegal")
  private Long parentId;


}
