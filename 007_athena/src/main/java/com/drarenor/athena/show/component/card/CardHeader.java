/*
 * Holds a card's header data: title fields, a no-colon flag, a background colour, a nested
 * component group and a style string, Serializable with accessors generated by Lombok @Data.
 */
package com.drarenor.athena.show.component.card;

import com.drarenor.athena.show.component.AbstractComponent;
import com.drarenor.athena.show.component.AbstractComponentField;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class CardHeader implements Serializable {
    //卡片表题
    private List<AbstractComponentField> titles;
    //是否不显示colon
    private boolean noColon;
    //背景颜色
    private String bgColor;
    //合并文本标签组件
    private List<AbstractComponent> group;
    //style
    private String style;
}
