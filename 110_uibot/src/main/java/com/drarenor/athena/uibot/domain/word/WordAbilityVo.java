/*
 * Two code lists that start empty, so callers can add to them without null checks.
 */
package com.drarenor.athena.uibot.domain.word;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 当前租户启用/停用的能力场景编码
 */
@Data
public class WordAbilityVo {
    private List<String> disabled = new ArrayList<>();
    private List<String> enabled = new ArrayList<>();
}
