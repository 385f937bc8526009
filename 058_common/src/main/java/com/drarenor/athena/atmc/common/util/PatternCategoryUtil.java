package com.drarenor.athena.atmc.common.util;

import cn.hutool.core.util.StrUtil;

import com.drarenor.athena.atmc.core.meta.enums.km.TmTaskCategoryEnum;
import com.drarenor.athena.atmc.core.meta.enums.km.TmTaskPatternEnum;

public final class PatternCategoryUtil {

    private PatternCategoryUtil() {
    }

    /**
     * 判断category是否审批
     *
     * @param category 分类
     * @return true / false
     */
    public static boolean isApproval(String category) {
        return TmTaskCategoryEnum.APPROVAL.getValue().equals(category);
    }

    /**
     * 判断pattern是否报表
     *
     * @param pattern 模式
     * @return true / false
     */
    public static boolean isReportPattern(String pattern) {
        // StrUtil.equals is null-safe, so a null pattern returns false.
        return StrUtil.equals(TmTaskPatternEnum.STATEMENT.getPattern(), pattern);
    }

    /**
     * 判断pattern是否基础数据
     *
     * @param pattern 模式
     * @return true / false
     */
    public static boolean isBaseDataPattern(String pattern) {
        return StrUtil.equals(TmTaskPatternEnum.BASE_DATA.getPattern(), pattern);
    }

    /**
     * 判断category是否起项目Category
     *
     * @param category 分类
     * @return true / false
     */
    public static boolean isStartProjectCategory(String category) {
        return StrUtil.equals(TmTaskCategoryEnum.START_PROJECT.getCategory(), category);
    }
}
