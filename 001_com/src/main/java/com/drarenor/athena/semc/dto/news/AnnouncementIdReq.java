/*
 * Carries a required announcement id and an optional topped flag that validation limits to 0 or 1,
 * plus three extra string fields; Lombok generates the accessors and both constructors.
 */
package com.drarenor.athena.semc.dto.news;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.hibernate.validator.constraints.Range;

/**
 * 功能描述：公告IDreq
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AnnouncementIdReq implements Serializable {

    private static final long serialVersionUID = 2128817326090501511L;

    /**
     * 主键id
     */
    @NotNull(message = "主键id不能为空")
    private Long    id;

    /**
     * 是否置顶标识
     */
    @Range(min = 0L, max = 1L, message = "是否置顶标识不合法")
    private Integer toppedFlag;

    /**
     * These three string fields have no validation constraints, so each may be null.
     */
    private String  thirdNewsId;

    private String  thirdAppId;

    private String  thirdAppCode;
}
