/*
 * Request holding news ids and a target status for a bulk status change, checked by Bean
 * Validation.
 */
package com.drarenor.athena.semc.dto.news;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.hibernate.validator.constraints.Range;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class UpdateNewsStatusReq implements Serializable {

  private static final long serialVersionUID = -5089380165003428500L;

  /**
   * Rejects a null list as well as an empty one.
   */
  @NotEmpty(
	  message = "the idList can not be empty")
  private List<Long> idList;


  /**
   * Range skips null, so NotNull catches a missing value; only 0 or 1 pass, so a value of 2 fails.
   */
  @NotNull(
	  message = "the newsStatus can not be null")
  @Range(min = 0, max = 1, message = "the newsStatus is illegal")
  private Integer newsStatus;

}
