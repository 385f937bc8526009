/*
 * Per-report parameter value record; ReportExcelServiceImpl matches saved Excel results by
 * checking each entry's paramsKey against the requested keys and its frontValue against the
 * requested values.
 */
package com.drarenor.athena.uibot.domain.po;

import lombok.AllArgsConstructor;
import lombok.experimental.SuperBuilder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class ReportModelParamsPO extends ReportMongoPO {
    private Object afterValue;
    private Object canEdit;
    private Object defaultValue;
    private Object frontValue;
    private Boolean isUse;
    private Object order;
    private Object paramsId;
    private String paramsKey;
    private Long reportId;
    private String paramsName;
    private Object uniqueKey;
    private Object updateUser;
}
