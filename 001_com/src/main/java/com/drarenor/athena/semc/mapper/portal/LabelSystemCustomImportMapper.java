/*
 * Generic BaseMapper CRUD for LabelSystemCustomImport rows; no custom statements.
 */
package com.drarenor.athena.semc.mapper.portal;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.portal.LabelSystemCustomImport;

public interface LabelSystemCustomImportMapper extends BaseMapper<LabelSystemCustomImport> {

}
