/*
 * Configures an operation that opens a window: title and style, row selection, query actions for
 * loading data, buttons, submit type and actions, returned fields and search options. Every field
 * is a reference type, so an unset option stays null rather than defaulting to false, zero or an
 * empty list.
 */
package com.drarenor.athena.uibot.activity.domain;

import com.drarenor.athena.uibot.domain.ReturnFields;
import lombok.Data;

import java.util.List;

@Data
public class TmOperationOpenWindowDefine {
    //标题
    private String title;
    //样式
    private String style;
    //是否默认选中第一条数据
    private Boolean selectedFirstRow;
    //是否支持多选反馈
    private Boolean multipleSelect;
    //拆分合并键
    @Deprecated //此配置已废弃
    private List<String> mergeKey;
    //数据动作
    private TmQueryAction getDataAction;
    /**
     * Kept as its own TmQueryAction, separate from getDataAction and allAction, so each action can
     * be set independently.
     */
    private TmQueryAction suggestAction;
    //全量模式
    private TmQueryAction allAction;
    //多关联选择的情况
    private List<TmQueryAction> getDataActions;
    //按钮
    private List<TmOperationOpenWindowDefineButton> buttons;
    //提交类型
    private SubmitType submitType;
    //提交动作
    private List<TmAction> submitActions;
    //分类
    private String category;
    //字段配置
    private List<ReturnFields> returnFields;
    //是否为自定义弹窗
    private Boolean isCustomize;
    //自动应用至data
    private Boolean applyToArray;
    //角色关注
    private List<String> roleAttention;
    //支持批量
    private Boolean supportBatch;
    //使用hasNext
    private Boolean useHasNext;
    //是否开启高级查询
    private Boolean enableAdvancedSearch;
    //是否开启api查询
    private Boolean enableSearchByApi;
    //传参方式设置
    private String parameterType;
    //主键字段
    private String primaryField;
    //自定义布局
    private List<Object> layout;
}
