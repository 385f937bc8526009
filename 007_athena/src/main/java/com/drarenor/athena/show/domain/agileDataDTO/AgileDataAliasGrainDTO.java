/*
 * Pairs an alias with a grain value returned by the agile data platform.
 */
package com.drarenor.athena.show.domain.agileDataDTO;

import lombok.Data;

/**
 * @description 敏捷數據中台返回的預添加數據結構
 */
@Data
public class AgileDataAliasGrainDTO {
    private String alias;      //別名
    private String grain;      // 粒度
}
