package com.drarenor.athena.dtdapp.pojo.vo;

import java.util.List;

import lombok.Data;

/**
 * 工作行事曆查詢-單筆資訊
 */
@Data
public class WorkCalendarInfos {

	//法人地區
	private String area;
	//法人地區下的所有行事曆資訊
	private List work_calendar_info;
}
