/*
 * Normalizes a task activity in place so page parsing can rely on a non-null data source map and a
 * non-null page. A null activity is ignored.
 */
package com.drarenor.athena.uibot.activity;

import com.drarenor.athena.uibot.activity.domain.TmActivity;
import com.drarenor.athena.uibot.activity.domain.TmPage;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * 将设计器/主题地图返回的任务定义整理成页面解析所需的格式
 */
public class ConvertTmActivityUtils {

    public static void convert(String pageCode, TmActivity tmActivity) {
        if (tmActivity == null) {
            return;
        }
        if (tmActivity.getDataSources() == null) {
            tmActivity.setDataSources(new HashMap<>());
        }
        TmPage page = tmActivity.getPages();
        if (page == null) {
            page = new TmPage();
            tmActivity.setPages(page);
        }
        // When the page names no data source and exactly one exists, that one becomes the page's
        // source; with zero or several, the name stays empty.
        if (StringUtils.isEmpty(page.getDataSourceName()) && tmActivity.getDataSources().size() == 1) {
            page.setDataSourceName(tmActivity.getDataSources().keySet().iterator().next());
        }
    }
}
