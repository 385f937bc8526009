/*
 * Describes how one report area is shown: chart and series type, label, colour, format, field
 * layout, the fields it applies to, position and level. Child areas of the same type nest inside
 * it, forming a tree.
 */
package com.drarenor.athena.show.domain.agileDataDTO;

import lombok.Data;

import java.util.List;

/**
 * @description 敏捷數據中台返回的預添加數據結構
 */
@Data
public class AgileDataAreaDefine {
    private List<String> applyToFields;
    private String progressType;
    private String applyToField;
    private String position;
    private Integer level;
    private String chart;              //圖表類型
    private String type;               //類型 例：線/點/柱狀
    private String label;              //文字標籤，用來顯示在中心位置的說明
    private Boolean showLabel;         //是否顯示label，用來顯示在中心位置的說明
    private String color;              //顏色
    private String format;             //格式
    private String fieldsLayout;       //欄位佈局
    //以下屬性是嵌套廣義表
    private List<AgileDataAreaDefine> areaDefine;
}
