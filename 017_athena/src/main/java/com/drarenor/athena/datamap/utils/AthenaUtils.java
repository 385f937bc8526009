package com.drarenor.athena.datamap.utils;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;

import com.drarenor.athena.kmservice.utils.ServiceUtils;

public class AthenaUtils {

    public static String getCurrentLocale() {
        return ServiceUtils.getCurrentLocale();
    }

    public static String getUserId() {
        return ServiceUtils.getUserId();
    }

    /** copies the non-null properties of source onto target */
    public static void mergeObject(Object source, Object target) {
        if (source != null && target != null) {
            BeanUtil.copyProperties(source, target, CopyOptions.create().ignoreNullValue());
        }
    }
}
