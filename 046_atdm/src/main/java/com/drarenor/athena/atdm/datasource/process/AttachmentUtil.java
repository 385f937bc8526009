/*
 * Static helpers that decide whether attachments apply to a page or data source type, and that
 * turn loose configuration into an AttachmentConfigInfo and a list of categories to query.
 */
package com.drarenor.athena.atdm.datasource.process;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atdm.UiBotConstants;
import com.drarenor.athena.atdm.activity.domain.AttachmentConfig;
import com.drarenor.athena.atdm.activity.domain.AttachmentConfigInfo;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 附件数据源处理的判断与配置解析
 */
public final class AttachmentUtil {

    private AttachmentUtil() {
    }

    /**
     * Only these three page codes enable attachments; any other code, including null, does not.
     */
    public static boolean isPageCodeEnableAttachment(String pageCode) {
        return "task-detail".equals(pageCode)
                || "project-detail".equals(pageCode)
                || "basic-data".equals(pageCode);
    }

    /**
     * 原始数据(RAWDATA)没有业务数据标识，不挂附件
     */
    public static boolean sourceTypeEnableAttachment(String sourceType) {
        // A null source type counts as enabled.
        return !UiBotConstants.ACTION_CATEGORY_RAW_DATA.equals(sourceType);
    }

    public static AttachmentConfigInfo toAttachment(Object param) {
        if (null == param) {
            // Null gives a fresh info whose configs list stays null, unlike the JSON path below.
            return new AttachmentConfigInfo();
        }
        if (param instanceof AttachmentConfigInfo) {
            return (AttachmentConfigInfo) param;
        }
        // Any other object, such as a map, is converted by a JSON round trip, and a missing
        // configs list becomes an empty one.
        AttachmentConfigInfo info = JsonUtils.jsonToObject(JsonUtils.objectToString(param), AttachmentConfigInfo.class);
        if (info.getConfigs() == null) {
            info.setConfigs(new ArrayList<>());
        }
        return info;
    }

    /**
     * 要查询的附件分类: 上传分类，加上可读时的读取分类
     */
    public static List<String> getQueryCategories(AttachmentConfig attachmentConfig) {
        List<String> categories = new ArrayList<>();
        if (StringUtils.isNotBlank(attachmentConfig.getUploadCategory())) {
            categories.add(attachmentConfig.getUploadCategory());
        }
        // Read categories are added unless readEnable is explicitly false, so null counts as
        // enabled; blanks and duplicates are skipped, so upload A with read [A, B, blank] gives
        // [A, B].
        if (!BooleanUtils.isFalse(attachmentConfig.getReadEnable()) && attachmentConfig.getReadCategory() != null) {
            for (String category : attachmentConfig.getReadCategory()) {
                if (StringUtils.isNotBlank(category) && !categories.contains(category)) {
                    categories.add(category);
                }
            }
        }
        return categories;
    }
}
