/*
 * Static helpers for calendar teams and tasks: private-team tests on Integer or String codes,
 * guards that throw when a team is private, missing or lacks a user, member lookup by user id, and
 * a task-id prefix test.
 */
package com.drarenor.athena.atmc.calendar.model;

import com.drarenor.athena.atmc.dao.calendar.entity.CalendarTeamMemberDO;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import org.apache.commons.lang3.StringUtils;

import java.util.List;
import java.util.Objects;

/**
 * CalendarUtil
 */
public class CalendarUtil {

    /**
     * Team type 0 is the private team ("my calendar") every user owns; shared teams are type 1.
     */
    public static final int PRIVATE_TEAM_TYPE = 0;

    private static final String CALENDAR_TASK_PREFIX = "calendar";

    private CalendarUtil() {
    }

    public static boolean isPrivateTeam(Integer type) {
        // Objects.equals boxes 0 and compares values, so only 0 gives true and null gives false.
        return Objects.equals(PRIVATE_TEAM_TYPE, type);
    }

    public static boolean isPrivateTeam(String type) {
        // Matches only the exact string "0"; null, " 0" or "00" give false.
        return String.valueOf(PRIVATE_TEAM_TYPE).equals(type);
    }

    public static void checkIsPrivateTeam(Integer type, ErrorCodeEnum errorCode) {
        if (isPrivateTeam(type)) {
            throw errorCode.getBusinessException();
        }
    }

    public static void alterTeamNotExist(boolean notExist) {
        if (notExist) {
            throw ErrorCodeEnum.CALENDAR_TEAM_NOT_EXIST.getBusinessException();
        }
    }

    public static CalendarTeamMemberDO findTeamMemberByUserId(String userId, List<CalendarTeamMemberDO> members) {
        // A null list or user id yields null instead of a stream error; members whose memberUserId
        // is null never match.
        if (members == null || userId == null) {
            return null;
        }
        return members.stream().filter(member -> userId.equals(member.getMemberUserId())).findFirst().orElse(null);
    }

    public static boolean isTeamMemberByUserId(String userId, List<CalendarTeamMemberDO> members) {
        return findTeamMemberByUserId(userId, members) != null;
    }

    public static void checkIsTeamMemberByUserId(String userId, List<CalendarTeamMemberDO> members) {
        if (!isTeamMemberByUserId(userId, members)) {
            // Raises a permission exception, unlike the other guards, which raise business
            // exceptions.
            throw ErrorCodeEnum.CALENDAR_NOT_TEAM_MEMBER.getPermissionException();
        }
    }

    public static boolean isCalendarTaskJungleByTmTaskId(String tmTaskId) {
        // Case-insensitive prefix test: "CalendarX1" gives true, while "xcalendar" and null give
        // false.
        return StringUtils.startsWithIgnoreCase(tmTaskId, CALENDAR_TASK_PREFIX);
    }
}
