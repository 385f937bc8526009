package com.drarenor.athena.show.domain.agileDataDTO;

import com.drarenor.athena.show.component.AbstractComponent;
import lombok.Data;

import java.util.List;

/**
 *  表格渲染配置
 */
@Data
public class MobileDSLTableRender {
    /**
     * 表格列组件
     */
    private List<AbstractComponent> columns;
    /**
     * 行高  '41PX'
     */
    private String rowHeight;


}
