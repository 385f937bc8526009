/*
 * Holds a card's body data: nested components, fields with their layout, a no-colon flag and
 * colour and style strings, with accessors generated by Lombok @Data.
 */
package com.drarenor.athena.show.component.card;

import com.drarenor.athena.show.component.AbstractComponent;
import com.drarenor.athena.show.component.AbstractComponentField;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class CardBody implements Serializable{
    //合并文本标签组件
    private List<AbstractComponent> group;
    //表头
    private List<AbstractComponentField> fields;
    //布局方式
    private String fieldsLayout;
    //是否不显示colon
    private boolean noColon;
    //背景颜色
    private String bgColor;
    //style
    private String style;

}
