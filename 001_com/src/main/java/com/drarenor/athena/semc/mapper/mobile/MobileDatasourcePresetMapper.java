/*
 * Generic BaseMapper CRUD for MobileDatasourcePreset entities; no custom queries are declared.
 */
package com.drarenor.athena.semc.mapper.mobile;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.mobile.MobileDatasourcePreset;

public interface MobileDatasourcePresetMapper extends BaseMapper<MobileDatasourcePreset> {
}
