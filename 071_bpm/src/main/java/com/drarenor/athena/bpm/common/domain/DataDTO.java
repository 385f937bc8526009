package com.drarenor.athena.bpm.common.domain;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * 对应 BaseMgrEntity 的 DTO 基类
 */
@Getter
@Setter
public class DataDTO extends GeneralDTO {
    private Serializable id;
}
