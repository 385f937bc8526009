/*
 * Request body granting one authorized party access to news types. authId, authName and authType
 * (1 to 5) are mandatory. allNewsTypeFlag may be 0, 1 or null. newsTypeIdList has no constraint,
 * so a null or empty list passes validation.
 */
package com.drarenor.athena.semc.dto.news;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.Range;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class SaveNewsTypeAuthReq implements Serializable {
    private static final long serialVersionUID = -6081643754638365147L;

    /**
     * 授权id
     */
    @NotNull(message = "authId cannot be null")
    private Long authId;

    /**
     * 授权名称
     */
    @NotBlank(message = "authName cannot be null")
    private String authName;

    /**
     * 授权类型
     */
    @NotNull(message = "authType cannot be null")
    @Range(min = 1L, max = 5L, message = "authType is illegality")
    private Integer authType;

    /**
     * 是否全选: 0-否, 1-是
     */
    @Range(min = 0, max = 1, message = "the allNewsTypeFlag is illegal")
    private Integer allNewsTypeFlag;

    /**
     * 新闻分类id列表
     */
    private List<Long> newsTypeIdList;
}
