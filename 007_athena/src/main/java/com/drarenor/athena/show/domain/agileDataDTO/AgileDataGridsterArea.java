/*
 * Wraps a component with a gridster position (x, y) and span (cols, rows), picks a default span
 * from the relation or component type, and later narrows or scales cols to fit the row it sits in.
 * setSize() fills the type defaults and setSize(cols, rows) overrides them, while reSize and
 * reSizeProportion only change cols, working from the value already held; x, y and nextLevel are
 * set through the Lombok setters.
 */
package com.drarenor.athena.show.domain.agileDataDTO;

import com.drarenor.athena.show.component.AbstractComponent;
import com.drarenor.athena.show.component.index.AgileDataIndexComponent;
import lombok.Data;

import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * front-end gridster 配置类
 */
@Data
public class AgileDataGridsterArea {

    /**
     * gridster配置 x轴
     */
    private int x;

    /**
     * gridster配置 y轴
     */
    private int y;

    /**
     * gridster配置 占用cols 条柱宽度
     */
    private int cols;

    /**
     * gridster配置 占用rows 条柱高度
     */
    private int rows;

    /**
     * 配置的组件相关 宽度（前端定制字段
     */
    private int componentWidth;

    /**
     * 配置的组件相关 高度（前端定制字段
     */
    private int componentHeight;

    /**
     * 原始组件来源
     */
    private AbstractComponent component;

    /**
     * 下一层级
     */
    private Set<Integer> nextLevel;

    /**
     * 配置关系
     */
    private String relationType;

    /**
     * The only constructor; because one is declared, Lombok generates no no-arg constructor, so
     * every area starts with a component and relation type.
     */
    public AgileDataGridsterArea(AbstractComponent abstractComponent, String relationType) {
        this.component = abstractComponent;
        this.relationType = relationType;
    }

    /**
     * A non-empty relationType decides the span; only when it is null or empty is the component's
     * own type used, and unknown types fall to the 12 by 6 default.
     */
    public void setSize(){
        String type = relationType;
        if(StringUtils.isEmpty(type)){
            type = this.component.getType();
        }
        switch (type){
            case "PANEL":
            case "LIST":
            case "CARD":
            case "ATHENA_TABLE":
                this.cols = 12;
                this.rows = 6;
                break;
            case "LABEL":
                this.cols = 4;
                this.rows = 1;
                break;
            case "STATISTIC":
                if(this.component instanceof AgileDataIndexComponent) {
                    AgileDataIndexComponent indexComponent = (AgileDataIndexComponent) this.component;
                    // Two columns per index group entry, capped at six entries: 4 entries give
                    // cols 8 and rows 2, while 9 entries give cols 12 and rows 3.
                    int colSize = indexComponent.getGroup().size() > 6 ? 6 : indexComponent.getGroup().size();
                    this.cols = colSize * 2;
                    this.rows = indexComponent.getGroup().size() > 6 ? 3 : 2;
                }else{
                    this.cols = 2;
                    this.rows = 2;
                }
                break;
            case "ECHARTS":
                this.cols = 6;
                this.rows = 5;
                break;

            default:
                this.cols = 12;
                this.rows = 6;
        }
    }

    public void setSize(int cols,int rows) {
        this.cols = cols;
        this.rows = rows;
    }

    /**
     * Index components keep their size, and so do areas with a next level; a leaf area takes the
     * width left in the row, so arrangeSize 12 with prevGroupSize 8 gives cols 4.
     */
    public void reSize(int arrangeSize,int prevGroupSize){
        if (this.component instanceof AgileDataIndexComponent) {
            return;
        }
        if (CollectionUtils.isEmpty(this.nextLevel)){
            this.cols = arrangeSize - prevGroupSize;
        }
    }

    /**
     * Scales cols by maxWidthSize / arrangeSize and truncates, so cols 6 of 12 with maxWidthSize
     * 24 becomes 12; STATISTIC components and cols of zero or less stay unchanged.
     */
    public void reSizeProportion(int arrangeSize,int maxWidthSize) {
        if (!StringUtils.equals("STATISTIC", this.component.getType())) {
            double proportion = (double)this.cols / (double)arrangeSize;
            if (proportion > 0) {
                this.cols = (int) (maxWidthSize * proportion);
            }
        }
    }
}
