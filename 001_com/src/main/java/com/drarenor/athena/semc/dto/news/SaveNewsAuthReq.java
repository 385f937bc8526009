/*
 * Request body for granting access to a single news item. newsId is required, allAuthFlag is
 * limited to 0 or 1, and authType is limited to 1 through 5. Because @Range accepts null, both
 * integers may be absent, and authId and authName carry no constraint.
 */
package com.drarenor.athena.semc.dto.news;

import java.io.Serializable;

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
public class SaveNewsAuthReq implements Serializable {
    /**
     * This is the fixed serialization version, so changing it stops earlier serialized instances
     * from deserializing.
     */
    private static final long serialVersionUID = 7194115365882931528L;

    /**
     * id
     */
    @NotNull(message = "{NotNull.Folder.id}")
    private Long newsId;

    /**
     * 是否全员: 0-否, 1-是
     */
    @Range(min = 0, max = 1, message = "the allAuthFlag is illegal")
    private Integer allAuthFlag;

    /**
     * 授权id
     */
    private Long authId;

    /**
     * 授权类型
     */
    @Range(min = 1, max = 5, message = "the authType is illegal")
    private Integer authType;

    /**
     * 授权名称
     */
    private String authName;

}
