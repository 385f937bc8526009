/*
 * One spreadsheet-style attachment: excelSettingDTO column settings, data rows and the file name.
 */
package com.drarenor.athena.atmc.email.domain;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;

import net.sf.json.JSONObject;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;

/**
 * AttachementDTO
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AttachementDTO {
    private List<PtmBacklogMessageDTO.excelSettingDTO> metadata;
    /**
     * Rows are json-lib JSONObject instances, not fastjson objects.
     */
    private List<JSONObject> data;
    private String fileName;
}
