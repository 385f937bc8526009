/*
 * Abstract base that gives request DTOs creation and modification timestamps, with a SuperBuilder
 * so subclass builders can set both through super(b).
 */
package com.drarenor.athena.aim.sdk.meta.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

import java.time.LocalDateTime;

/**
 * 基础实体类
 *
 */
@Getter
@Setter
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public abstract class BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * 创建时间
     */
    protected LocalDateTime createDate;

    /**
     * 修改时间
     */
    protected LocalDateTime modifyDate;

}
