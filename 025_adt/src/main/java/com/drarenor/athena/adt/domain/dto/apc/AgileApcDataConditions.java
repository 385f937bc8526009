package com.drarenor.athena.adt.domain.dto.apc;

import lombok.Data;

import java.io.Serializable;

/**
 * Apc对应的conditions数据
 */
@Data
public class AgileApcDataConditions implements Serializable {
}
