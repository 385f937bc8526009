package com.drarenor.athena.show.domain.agileDataDTO;

import com.drarenor.athena.show.metadata.MetadataField;
import lombok.Data;

import java.util.List;

/**
 *  移动端展现搭建专用  服务自由灵动展示
 *  没有展示模板，没有组件设置，全部提供原始数据给前端自行渲染
 *  表格设置和图表设置放入一个类中
 */
@Data
public class MobileDSLAgileData {

    /**
     * 服务自由灵动名称
     */
    private String showName;
    /**
     * 服务自由灵动类型
     */
    private Integer showCategory;

    /**
     * 服务自由灵动定义id
     */
    private String bizDataId;
    /**
     * 表头及字段详情
     */
    private List<MetadataField> metadataFields;
    /**
     * 全量数据
     */
    private Object pageData;

    /**
     * 动态生成：表格渲染配置信息
     */
    private MobileDSLTableRender tableRenderSetting;


    /**
     * 动态生成：图表渲染配置信息
     */
    private MobileDSLChartRender chartRenderSetting;

    /**
     * 动态生成：移动端灵动图指标配置信息
     */
    private MobileDSLIndexRender mobileDSLIndexRender;



}
