/*
 * Carries a request to save menu permissions for one authorization target, identified by authId,
 * authType and authName. Bean Validation rejects it when any of those is missing or blank, or when
 * allMenuAuthFlag is outside 0 to 1.
 */
package com.drarenor.athena.semc.dto.menu.manage;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotBlank;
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
public class SaveMenuAuthReq implements Serializable {


    private static final long serialVersionUID = -7775442112519972219L;

    /**
     * No constraint applies here, so a null or empty key list passes validation.
     */
    private List<String> menuKeyList;

    /**
     * Range treats null as valid, so the flag may be omitted; when set, only 0 and 1 pass.
     */
    @Range(min = 0, max = 1, message = "the allMenuAuthFlag is illegal")
    private Integer allMenuAuthFlag;

    @NotNull(message = "{NotNull.BizObjAuthRelVo.authId}")
    private Long authId;


    @NotNull(message = "{NotNull.BizObjAuthRelVo.authType}")
    private Integer authType;


    @NotBlank(message = "{NotBlank.BizObjAuthRelVo.authName}")
    private String authName;

}
