/*
 * Bundles what component builders receive: the report theme configuration, the data execution
 * context, the agile data platform report and a free-form map for extra values.
 */
package com.drarenor.athena.show.domain;

import com.drarenor.athena.show.assistant.ExecuteContext;
import com.drarenor.athena.show.domain.agileDataDTO.AgileReport;
import com.drarenor.athena.show.domain.showDefine.ThemeMapReport;
import lombok.Data;

import java.util.Map;

@Data
public class BuildContext {

    //報告主題配置
    private ThemeMapReport themeMapReport;

    //數據執行上下文
    private ExecuteContext executeContext;

    //敏捷數據中台的報告配置
    private AgileReport agileReport;

    // 擴展欄位
    Map<String, Object> option;
}
