/*
 * Turns a date into the first or last millisecond of its calendar day, and passes null through
 * unchanged.
 */
package com.drarenor.athena.itsys.util;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

public class DateUtil {
	
	/**
	 * 取當天最早的時間<br>
	 * ex: 2016-11-22 15:23:41 ==> 2016-11-22 00:00:00
	 */
	public static Date getStartTimeOfDay(Date date){
		if(null == date){
			return date;
		}
		return DateUtils.truncate(date, Calendar.DATE);
	}
	
	/**
	 * 取當天最晚的時間<br>
	 * ex: 2016-11-22 15:23:41 ==> 2016-11-22 23:59:59.999
	 */
	public static Date getEndTimeOfDay(Date date){
		if(null == date){
			return date;
		}
		date = DateUtils.truncate(date, Calendar.DATE);
		// Adding a day before stepping back one millisecond also covers month and year ends, e.g.
		// 2016-12-31 15:00 becomes 2017-01-01 00:00:00, then 2016-12-31 23:59:59.999.
		date = DateUtils.addDays(date, 1);
		
		// 23:59:59.999
		date = DateUtils.addMilliseconds(date, -1);
		
		return date;
	}

}
