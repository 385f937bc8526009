/*
 * Request for a designer export preview. It inherits the search keyword and adds explicit ids.
 */
package com.drarenor.athena.dto.assembly.importexport;

import com.drarenor.athena.dto.assembly.designer.DesignerPageQo;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 设计器导出预览：按主键列表，无主键时按查询条件
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class DesignerExportPreviewReqDto extends DesignerPageQo {
    private List<String> idList;
}
