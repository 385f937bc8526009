/*
 * Holds the built-in filter and sort conditions for tasks and projects as constant lists. Every
 * entry is built by one helper that carries its names in three languages. None of these lists can
 * grow.
 */
package com.drarenor.athena.atmc.backlog.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SystemWSConditionVO
 */
public class SystemWSConditionVO {

    /**
     * Exposes only static constants, so no instances are made.
     */
    private SystemWSConditionVO() {
    }

    public static final List<WSConditionVO> taskFilterWSConditionVO = Collections.singletonList(
            condition("TASK_TYPE", "任务类型", "任務類型", "Task type", null));

    /**
     * Task sorting offers time, with begin or end points, and task type. Task filtering offers
     * type only.
     */
    public static final List<WSConditionVO> taskOrderWSConditionVO = Arrays.asList(
            condition("TIME", "时间", "時間", "Time", Arrays.asList(PointInTime.begin, PointInTime.end)),
            condition("TASK_TYPE", "任务类型", "任務類型", "Task type", null));

    public static final List<WSConditionVO> projectOrderWSConditionVO = Collections.singletonList(
            condition("TIME", "时间", "時間", "Time", Arrays.asList(PointInTime.begin, PointInTime.end)));

    private static WSConditionVO condition(String code, String zhCn, String zhTw, String enUs, List<PointInTime> pointInTime) {
        // Each language code maps to that language's display name.
        Map<String, String> names = new HashMap<>();
        names.put("zh_CN", zhCn);
        names.put("zh_TW", zhTw);
        names.put("en_US", enUs);
        // The per-language names are nested under the aliasName key.
        Map<String, Map<String, String>> lang = new HashMap<>();
        lang.put("aliasName", names);
        // Every built-in condition is marked system, enabled and effective by default. aliasName
        // holds the zh_CN name.
        return WSConditionVO.builder().aliasCode(code).aliasName(zhCn).sourceType(SourceType.system)
                .pointInTime(pointInTime).enable(true).defaultEffective(true).lang(lang).build();
    }
}
