/*
 * Holds one activity's panel configuration as a Lombok data class: its data sources, filters,
 * pages, approval and overdue rules, and parameters. The datamap marker decides which engine runs
 * the activity.
 */
package com.drarenor.athena.uibot.activity.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * Datamond活動的面板結構
 *
 */
@Data
public class TmActivity {
	
	private String pattern;
	
	private String category;

	private String activityId;

	private Object activityName;

	private Map<String, TmQueryAction> dataSources; // 設定活動主表

	private List<TmDataFilter> dataFilters; // 資料按照規則分類

	@Deprecated
	private List<TmDataProcess> dataProcessors; // 設定Process Data規則

	private TmPage pages;

	private TenantCardTitleDefinition tenantCardTitleDefinition;

	private Map<String, Object> activityParameter; // 傳遞參數

	private String startApproveActivityName; // 開始審批活動名稱

	//optional: 開始審批活動設定 預設為空 開始審批後的通用活動清單
	private List<String> startApproveActivity;

	private TmApprove approve; //審批設定

	@Deprecated
	private List<TmApproval> approves; //審批設定

	private Integer groupDispatchType; // 群組派發-派發設定

	private AttachmentConfigInfo attachment; // 附件被邏輯刪除後該顯示的文字

	private List<TmOverdueRule> overdueRules;

	private String authorityPrefix; // 委派權限設定

	private String datamap;// BY2.0 Task的新活動类型的标记

	private Boolean merge;// BY2.0 merge属性，看是否进行合并操作

	private String executeType;// 指定BY2.0 走AA还是呼叫端

	private Map<String,Object> mechnismConfig; // 审批机制配置

	@JsonIgnore
	public Boolean isTaskEngine(){
		return this.getDatamap() != null && "2.0".equals(this.getDatamap());
	}

	/**
	 * A missing datamap falls back to the flow engine. Any value other than null, "1.0" or "2.0"
	 * makes both engine checks false.
	 */
	@JsonIgnore
	public Boolean isFlowEngine(){
		return this.getDatamap() == null || "1.0".equals(this.getDatamap());
	}

}
