/*
 * Holds a project's name, whether the project has versions, and its version names. It turns those
 * names into one display string, with a fallback text chosen by locale.
 */
package com.drarenor.athena.apimgmt.dto;

import cn.hutool.core.util.StrUtil;

import com.drarenor.athena.apimgmt.enums.LocaleEnum;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class ApiProjectInfoBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String projectName;

    private boolean projectHasVersion;

    private List<String> projectVersionNameList;

    /**
     * Returns the comma-joined names when that result is not blank. Otherwise it returns a
     * universal-version message if the project has versions, in English only for EN_US and in
     * Chinese for any other locale. If the project has no versions, it returns "-".
     */
    public static String buildProjectVerNameStr(List<String> projectVersionNameList, boolean projectHasVer, LocaleEnum locale) {
        String projectVerName = StrUtil.join(",", projectVersionNameList);
        if (StrUtil.isNotBlank(projectVerName)) {
            return projectVerName;
        }
        if (projectHasVer) {
            return LocaleEnum.EN_US == locale ? "All versions are universal" : "所有版本通用";
        }
        return "-";
    }

    /**
     * Applies the static builder to this object's own list and flag.
     */
    public String getProjectVersionNameStr(LocaleEnum locale) {
        return buildProjectVerNameStr(projectVersionNameList, projectHasVersion, locale);
    }
}
