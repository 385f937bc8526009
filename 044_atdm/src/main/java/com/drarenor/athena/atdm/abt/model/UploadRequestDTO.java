/*
 * Groups action, activity, user and master ids with table data, action info and a parser bean.
 */
package com.drarenor.athena.atdm.abt.model;

import com.drarenor.athena.atdm.importstatistics.dto.ActionInfoDTO;
import com.drarenor.athena.atdm.importstatistics.dto.TableDTO;
import com.drarenor.athena.atdm.importstatistics.util.excel.ExcelParserBean;
import lombok.Data;

@Data
public class UploadRequestDTO {
    private String actionId;

    private String activityId;

    private String userId;

    private String masterId;

    private TableDTO tableDTO;

    private ActionInfoDTO actionInfo;

    ExcelParserBean parserBean;
}
