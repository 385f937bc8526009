/*
 * Base data holder shared by all UI components. Lombok generates getters, setters, equals and
 * hashCode, and subclasses add their own fields with callSuper equality. toString is overridden to
 * give type and header name. The helper setters tie editable to disabled and skip blank heights.
 * copyTo copies matching properties onto another component.
 */
package com.drarenor.athena.uibot.component.domain;

import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.tag.domain.IconDefinition;

import java.util.List;
import java.util.Map;

import lombok.Data;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;

@Data
public class AbstractComponent {
    private Object dataPrecision;
    private Object fullSchema;
    private List<IconDefinition> icon;
    private List<OperationDTO> operations;
    private String schema;
    private Object tagDefinitions;

    private String id; // 组件id
    private String type; // 组件类型
    private String headerName; // 组件显示名称
    private String placeholder; // 输入框占位提示
    private String title;
    private Boolean showIcon;
    private String path; // 组件路径
    private Integer level; // 组件层级
    private Boolean thousandthPercentile; // 千分位逗号显示
    private String className; // 通用参数
    private String description; // 描述说明

    private Boolean disabled; //是否禁用该选项 [Boolean]
    private Boolean editable; //是否可编辑 [Boolean]
    private String dataType; // 数据类型 [string]
    private Integer decimal; // 数字组件，设置小数位数 [Integer]
    private JSONObject setting; // 组件设置
    private Boolean sortable; // 若为true则可排序 [Boolean]
    private Boolean filterable; // 若为true则显示过滤器[Boolean];
    private Boolean rowGroupable; // 若为true则可分组[Boolean];
    private String showTitleIcon; // 标题提示icon设置 [String]
    private Boolean disabledSelected; // 是否禁用修改选中状态
    private Boolean supportShowInMaxedWindow; // 是否可以最大化

    private String height; // 此参数为String类型, 比如 200px 、100% 控制组件高度
    private String minHeight; // 最小高度
    private String maxHeight; // 最大高度
    private Integer width; // 宽度

    private Boolean hide; // 是否需要隐藏此组件
    private Boolean hidden; // 是否隐藏 [Boolean]
    private Boolean enableTrim; // enableTrim表示是否去掉首尾空格
    private Boolean isFocusDisplay; // 是否聚焦显示组件
    private List<String> relationSchemas; //关联值设置的节点指向集合
    private Map<String, Object> extendParas; // 扩展参数
    private Boolean important; //是否机密信息
    private List<Map<String, Object>> fields; // 关联的Schema字段集合
    private List<Map<String, Object>> options; // 选项列表
    private Boolean isNavigate; // 导航关系的开关
    private Integer maxRows; // 最大行数
    private String tableTitle; // 表格标题
    private Boolean collapse; // 展开折叠项
    private Boolean isCustom; // 是否是自定义的

    /**
     * Keeps the two flags opposite: true gives editable and not disabled, false the reverse.
     */
    public void setEditableDisabled(boolean checkBox) {
        this.setEditable(checkBox);
        this.setDisabled(!checkBox);
    }

    /**
     * Null or blank values are ignored, so the previous height stays.
     */
    public void setHeightIfNotEmpty(String height) {
        if (StringUtils.isNotBlank(height)) {
            this.setHeight(height);
        }
    }

    @Override
    public String toString() {
        // For example, type INPUT with header Name prints INPUT:Name; a missing part prints as
        // null.
        return this.getType() + ":" + this.getHeaderName();
    }

    public void copyTo(AbstractComponent target) {
        // Spring's BeanUtils copies properties by name and shallowly, so lists, maps and the
        // setting object end up shared between source and target.
        BeanUtils.copyProperties(this, target);
    }
}
