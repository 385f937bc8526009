package com.drarenor.athena.atmc.calendar.model;

import lombok.Data;

/**
 * CalendarUtil
 */
@Data
public class CalendarUtil {

}
