/*
 * Plain mapper, not a MyBatis-Plus BaseMapper, with one insert for calendar log rows.
 */
package com.drarenor.athena.atmc.dao.calendar.mapper;

import com.drarenor.athena.atmc.dao.calendar.entity.CalendarLogDO;

/**
 * CalendarLogMapper
 */
public interface CalendarLogMapper {
    void insert(CalendarLogDO calendarLogDO);
}
