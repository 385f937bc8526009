/*
 * Request body for saving one authorisation target (id, sid, type, name) together with a list of
 * data source entries. Bean Validation rejects blank strings and null numbers before the generated
 * mapper turns the request into a MobileDataSourceAuth.
 */
package com.drarenor.athena.semc.vo.mobile;

import com.drarenor.athena.semc.entity.mobile.MobileDataSourceAuth;

import io.github.linpeilie.annotations.AutoMapper;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
@AutoMapper(target = MobileDataSourceAuth.class)
public class MobileDataSourceAuthSaveReq implements Serializable {

  private static final long serialVersionUID = 6497000399827941640L;

  @NotBlank(message = "权限对象id不可为空")
  private String authId;

  @NotNull(message = "权限对象sid不可为空")
  private Long authSid;

  @NotNull(message = "权限类型不可为空")
  private Integer authType;

  @NotBlank(message = "权限对象名称不可为空")
  private String authName;
  /**
   * Has no validation constraint, and the generated mapper does not copy it into the entity.
   */
  public List<MobileDataSourceAuthListResp> dataSourceList;

}
