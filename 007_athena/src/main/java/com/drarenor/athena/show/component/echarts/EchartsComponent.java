/*
 * Holds the settings of a chart component that is drawn from an option in native echarts form.
 * EchartsComponent adds four plain fields to CommonComponent: a chart type enum, an EChartsOption
 * tree, and the chart SDK's ChartBase and Option objects. It has no logic of its own, and Lombok's
 * @Data supplies any accessors not written by hand. EChartsOption nests small static classes for
 * title, tooltip, legend and toolbox, whose field names follow the echarts option keys. No call
 * order or shared state is involved.
 */
package com.drarenor.athena.show.component.echarts;

import com.drarenor.athena.show.component.CommonComponent;

import drarenor.chartsdk.beans.sdk.chart.ChartBase;
import drarenor.chartsdk.beans.sdk.chart.Option;

import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * echarts组件属性，用于以原生echarts格式生成echarts图表
 */
@Data
public class EchartsComponent extends CommonComponent {
    /**
     * Chart type of this component, taken from EChartsTypeEnum.
     */
    private EChartsTypeEnum reportType;
    /**
     * Option tree in echarts' own key layout; each part may be null when the caller leaves it
     * unset.
     */
    private EChartsOption eChartsOption;
    private ChartBase chartBase;
       private Option option;

     /**
      * Mirrors the top-level keys of an echarts option object, one field per key.
      */
     @Data
    public static class EChartsOption{
        private Title title;
        private EChartsXAxisDTO xAxis;
        /**
         * The y axis reuses the x-axis DTO type, so both axes accept the same set of properties.
         */
        private EChartsXAxisDTO yAxis;
        private List<EChartsSeriesDTO> series;
        /**
         * Typed as Object so any style structure can be stored without a dedicated class.
         */
        private Object style;
        private ToolTip tooltip;
        private Legend legend;
        private ToolBox toolbox;

        /**
         * Hand-written so the getter is named getxAxis rather than getXAxis. Under JavaBeans or
         * Jackson naming this gives the property the name xAxis, which is the key echarts uses.
         * Lombok does not generate its own version when a method with this name already exists.
         */
        public EChartsXAxisDTO getxAxis() {
            return xAxis;
        }

        public void setxAxis(EChartsXAxisDTO xAxis) {
            this.xAxis = xAxis;
        }

        /**
         * Same naming reason as getxAxis, here for the yAxis key.
         */
        public EChartsXAxisDTO getyAxis() {
            return yAxis;
        }

        public void setyAxis(EChartsXAxisDTO yAxis) {
            this.yAxis = yAxis;
        }

        public ToolTip getTooltip() {
            return tooltip;
        }

        public void setTooltip(ToolTip tooltip) {
            this.tooltip = tooltip;
        }        /**
         * 标题
         */
        @Data
        public static class Title{
            /**
             * 标题内容
             */
            private String text;
            /**
             * Left untyped, so any nested text style map or object can be carried.
             */
            private Object textStyle;

            public String getText() {
                return this.text;
            }

            public Object getTextStyle() {
                return this.textStyle;
            }

            public void setText(final String text) {
                this.text = text;
            }

            public void setTextStyle(final Object textStyle) {
                this.textStyle = textStyle;
            }
        }

        public Title getTitle() {
            return this.title;
        }

        public List<EChartsSeriesDTO> getSeries() {
            return this.series;
        }

        public Object getStyle() {
            return this.style;
        }

        public Legend getLegend() {
            return this.legend;
        }

        public ToolBox getToolbox() {
            return this.toolbox;
        }

        public void setTitle(final Title title) {
            this.title = title;
        }

        public void setSeries(final List<EChartsSeriesDTO> series) {
            this.series = series;
        }

        public void setStyle(final Object style) {
            this.style = style;
        }

        public void setLegend(final Legend legend) {
            this.legend = legend;
        }

        public void setToolbox(final ToolBox toolbox) {
            this.toolbox = toolbox;
        }

        @Data
        public static class ToolTip {
            /**
             * Free-form string holding the echarts tooltip trigger mode; no values are checked
             * here.
             */
            private String trigger;

            public String getTrigger() {
                return this.trigger;
            }

            public void setTrigger(final String trigger) {
                this.trigger = trigger;
            }
        }


        /**
         * 图例组件
         */
        @Data
        public static class Legend{
            /**
             * 布局方向
             */
            private String orient;
            /**
             * 图例的对齐位置
             */
            private String top;

            public String getOrient() {
                return this.orient;
            }

            public String getTop() {
                return this.top;
            }

            public void setOrient(final String orient) {
                this.orient = orient;
            }

            public void setTop(final String top) {
                this.top = top;
            }
        }

        /**
         * Toolbox settings: whether it is shown, where it sits on the left edge, and which
         * features it offers.
         */
        @Data
        public static class ToolBox{
            /**
             * A Boolean wrapper, so null means unset and is kept apart from an explicit false.
             */
            private Boolean show;
            private EChartFeature feature;
            private String left;

            public Boolean getShow() {
                return this.show;
            }

            public EChartFeature getFeature() {
                return this.feature;
            }

            public String getLeft() {
                return this.left;
            }

            public void setShow(final Boolean show) {
                this.show = show;
            }

            public void setFeature(final EChartFeature feature) {
                this.feature = feature;
            }

            public void setLeft(final String left) {
                this.left = left;
            }

            /**
             * Holds the toolbox features; only the chart-type switch is modelled.
             */
            @Data
            public static class EChartFeature{
                private EChartMagicType magicType;

                public EChartMagicType getMagicType() {
                    return this.magicType;
                }

                public void setMagicType(final EChartMagicType magicType) {
                    this.magicType = magicType;
                }

                /**
                 * 一种风格到另一种风格的动态切换
                 */
                @Data
                private static class EChartMagicType{
                    private Boolean show;
                    /**
                     * Names of the chart styles the magic-type button switches between, in list
                     * order.
                     */
                    private List<String> type;
                    /**
                     * Maps each chart style name to the label shown for its button.
                     */
                    private Map<String,String> title;

                    public Boolean getShow() {
                        return this.show;
                    }

                    public List<String> getType() {
                        return this.type;
                    }

                    public Map<String,String> getTitle() {
                        return this.title;
                    }

                    public void setShow(final Boolean show) {
                        this.show = show;
                    }

                    public void setType(final List<String> type) {
                        this.type = type;
                    }

                    public void setTitle(final Map<String,String> title) {
                        this.title = title;
                    }
                }
            }
        }
    }


}
