package com.drarenor.athena.mongodb.domain.other;

import lombok.Data;

/**
 * 预置数据
 */
@Data
public class PresetData {
}
