/*
 * Holds a card's footer data with Lombok @Data: a field list, its layout string, a no-colon flag
 * and a background colour.
 */
package com.drarenor.athena.show.component.card;

import com.drarenor.athena.show.component.AbstractComponentField;
import lombok.Data;

import java.util.List;

@Data
public class CardFooter{
    //表单
    private List<AbstractComponentField> fields;
    //布局方式
    private String fieldsLayout;
    //是否不显示colon
    private boolean noColon;
    //背景颜色
    private String bgColor;

}
