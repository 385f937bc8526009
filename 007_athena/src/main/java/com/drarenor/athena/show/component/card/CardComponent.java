/*
 * Card view object built on AbstractComponent that joins a header, body and footer with border,
 * hover and shadow settings. Lombok @Getter generates the getters, while the setters below are
 * written by hand.
 */
package com.drarenor.athena.show.component.card;

import com.drarenor.athena.show.component.AbstractComponent;
import lombok.Getter;

/**
 * 文本卡片 视图对象
 *
 */
@Getter
public class CardComponent extends AbstractComponent {
    //表头
    private CardHeader header;
    //表身
    private CardBody body;
    //表尾
    private CardFooter footer;
    //是否不显示边框
    private String noBorder;
    //卡片边框颜色
    private String borderColor;

    //hoverable
    private String hoverable;
    //是否显示阴影
    private Boolean hasShadow;

    public void setHeader(CardHeader header) {
        this.header = header;
    }
    public void setBody(CardBody body) {
        this.body = body;
    }
    public void setFooter(CardFooter footer) {
        this.footer = footer;
    }
    public void setNoBorder(String noBorder) {
        this.noBorder = noBorder;
    }
    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }
    public void setHoverable(String hoverable) {
        this.hoverable = hoverable;
    }
    /**
     * hasShadow is a boxed Boolean, so it can hold null, unlike the primitive noColon flags in the
     * header, body and footer classes.
     */
    public void setHasShadow(Boolean hasShadow) {
        this.hasShadow = hasShadow;

    }
}
