package com.drarenor.athena.athena_deployer_service.domain.dsl;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * This bean defines the operation in the table-type business component
 */
@Data
public class OperationDTO {

    /**
     * 操作定义唯一标识
     */
    private String id;

    /**
     * 操作名称
     */
    private String title;

    /**
     * 操作类型 {@link OperationTypeEnum}
     */
    private String type;

    /**
     * 详细字段，关联界面上一对引
     */
    private String targetDetailField;

    /**
     * 排序字段，申明该字段后，编辑时界面上字段只读，运行时只允许拖动修改该字段，拖动排序改变行或状态后，自动更新该字段
     */
    private String sequenceField;

    /**
     * 操作描述
     */
    private String description;

    /**
     * 操作执行指令（API执行为url，脚本执行为方法名）
     */
    private String operate;

    /**
     * 与 {@link RelationTagVo} 一致
     */
    private String operateTarget;

    /**
     * 附件配置
     */
    private AttachDTO attach;

    /**
     *脚本实现
     */
    private String operateScript;

    /**
     * 展示条件，一个 groovy script
     */
    private String condition;

    /**
     * 操作位置：header字段域之上，footer字段域之上，relative关联模块
     */
    private String position;

    /**
     * 操作图标
     */
    private String icon;

    /**
     * 是否隐藏（要隐藏的按钮，仅保持其配置，无需加入container的定义）
     */
    private Boolean display;

    /**
     * 执行完操作后需要清空的字段
     */
    private List<String> cleanFields;

    /**
     * 打开窗口设置， {@link OpenWindowDefineDTO}
     */
    private OpenWindowDefineDTO openWindowDefine;

    /**
     * 提交动作，弹窗上有，因为要决定怎么处理弹窗{@link SubmitAction}
     */
    private SubmitAction submitAction;

    /**
     * 关联模块查询，新流程引擎使用 {@link RelationTag}
     */
    private RelationTag relationTag;

    /**
     * 与relationTag 互斥,规则引擎查询
     * 如果有参数提交，采用校验最新参数值的校验机制
     */
    private RuleDTO rule;

    /**
     * 关联的pageCode
     */
    private String pageCode;

    /**
     * 编辑DSl，获取变量及jsFunction
     * @deprecated {@link OperationDTO#editor}
     */
    @Deprecated
    private EditorDefineDTO editorDefine;

    /**
     * 弹窗编辑dsl，该dsl定义弹窗内容
     */
    private Map<String,Object> editor;

    /**
     * api执行设置，operation为指令系统时使用
     */
    private OperationAPIDefineDTO apiDefine;

    /**
     * 脚本过滤条件，对implement 为datamodel 的关联模块，通过脚本将某些明细行排除掉，即让这些行所在的对象没有按钮，也只用于arrow
     */
    private ScriptFilterDTO scriptCondition;

    /**
     * 主键或前端选中明细的对象生成后，要将选中记录中的 sourceClass，sourceKey 等字段，回填到数据模型某字段上，在一次保存中生效
     */
    private List<ReturnFields> backFills;

    /**
     * 该按钮独享的一组字段，这些字段会被生成URL上， ExtKeyTag， 而添加新对象，及目标对象
     */
    private Map<String, Object> extendedFields;

    /**
     * 操作确认提示
     */
    private ConfirmDTO confirm;

    /**
     * 当状态流程完成终点，仍然是能否继续使用操作，前端是默认true的，需要该按钮状态流禁用，要求显示 false
     */
    private Boolean applyAlthoughFinished;

    /**
     * 无法区分系统与用户自定义
     */
    private Boolean isCustomize;

    /**
     * 保存schema定义
     */
    private String schema;

    /**
     * 是否根据选中的状态决定是否禁用
     * @autowritten-done <crs_page_rel_h_op:disable_selected>active</crs_page_rel_h_op:disable_selected>
     */
    private Boolean disabledSelected;

    /**
     * 前端使用
     * 用于新增引用按钮
     */
    private List<Map<String,Object>> fields;

    /**
     * 前端切换按钮使用
     * @autowritten-done <enableReload>true</enableReload>
     */
    private Boolean enableReload;


    /**
     * 前端切换按钮使用
     * @autowritten-done <enableToolShow>true/false</enableToolShow>
     */
    private Boolean enableToolShow;

    /**
     * 前端表格新增自由新增弹窗
     * @autowritten <openFreedomAddRow>true</openFreedomAddRow>
     */
    private Boolean openFreedomAddRow;
}
