/*
 * Holds the settings of a selection window in the DSL with no logic of its own: its title and
 * style, how rows are picked (first row, single or multiple, key fields), the query actions that
 * load data, suggestions or all options, the buttons and submit actions, the returned fields, the
 * component layout and per-language texts. Other code fills and reads these fields.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl;

import com.drarenor.athena.athena_deployer_service.domain.dsl.component.AbstractComponent;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field; flags are
 * Boolean wrappers, so an unset flag stays null rather than false and readers must handle null.
 */
@Data
public class TmOperationOpenWindowDefine {

	/**
	 * 為前端表頭顯示名稱
	 */
	private String title;

	/**
	 * 表示要用什麼開窗樣式
	 */
	private String style;

	/**
	 * 為該組件套用時，是否要自動選取列表第一排
	 */
	private Boolean selectedFirstRow;

	/**
	 * 是否開窗多選，如果為false則只能單選。
	 */
	private Boolean multipleSelect;

	/**
	 * 選取時作為key的欄位名稱
	 */
	private List<String> mergeKey;
	/**
	 * 透過get_data_action所讀取到的容器作渲染畫面
	 */
	private TmQueryAction getDataAction;
	/**
	 * 為讀取建議選項的action
	 */
	private TmQueryAction suggestAction;
	/**
	 * 為讀取可以選取的全部選項的action
	 */
	private TmQueryAction allAction;
	/**
	 * 多個讀取資料的action
	 */
	private List<TmQueryAction> getDataActions;
	/**
	 * 為按鈕的行為定義，包含按鈕類型與顯示模式
	 */
	private List<TmOperationOpenWindowDefineButton> buttons;

	/**
	 * 為表單提交類型
	 */
	private SubmitType submitType;

	/**
	 * 提交時執行的action
	 */
	private List<TmAction> submitActions;

	/**
	 * 為開窗類別
	 */
	private String category;

	/**
	 * 為開窗回應資料顯示的欄位
	 */
	private List<ReturnFields> returnFields;

	/**
	 * 是否可以自定義內容，有true/false兩種
	 */
	private Boolean isCustomize;

	/**
	 * 是否套用到對應陣列裡的物件資訊，有true/false兩種
	 */
	private Boolean applyToArray;

	/**
	 * 需關注的角色
	 */
	private List<String> roleAttention;

	/**
	 * 是否支援批次
	 */
	private Boolean supportBatch;

	/**
	 * 是否使用hasNext判斷是否有下一頁
	 */
	private Boolean useHasNext;
	/**
	 * 是否啟用進階搜尋
	 */
	private Boolean enableAdvancedSearch;

	/**
	 * 是否透過API搜尋
	 */
	private Boolean enableSearchByApi;

	/**
	 * 參數類型
	 */
	private String parameterType;

	/**
	 * 主鍵值欄名
	 */
	private String primaryField;

	/**
	 * 前端排版內容
	 */
	private List<AbstractComponent> layout;

	/**
	 * 多語設定
	 */
	private Map<String, Map<String, String>> lang;

}
