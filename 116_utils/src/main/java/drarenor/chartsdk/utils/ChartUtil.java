/*
 * Turns a ChartBase into an Option by dispatching on its showType to the matching chart builder.
 * Each builder's ECharts Chart is rendered to JSON by an Engine and parsed back into an Option
 * with Gson. For scatter and bubble charts, the schema list held by the built chart object is set
 * on the result afterwards.
 */
package drarenor.chartsdk.utils;

import com.google.gson.Gson;

import drarenor.chartsdk.beans.sdk.chart.Bubble;
import drarenor.chartsdk.beans.sdk.chart.ChartBase;
import drarenor.chartsdk.beans.sdk.chart.ChartBaseSeries;
import drarenor.chartsdk.beans.sdk.chart.DefineScatter;
import drarenor.chartsdk.beans.sdk.chart.Option;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.icepear.echarts.Chart;
import org.icepear.echarts.render.Engine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Component;

@Component
public class ChartUtil {

    private static final Logger log = LoggerFactory.getLogger(ChartUtil.class);

    /**
     * Returns null when chartBase is null or has no series. An unrecognized showType leaves the
     * JSON empty and returns a blank Option.
     */
    public static Option getOption(ChartBase chartBase) {
        if (Objects.isNull(chartBase)){
            return null;
        }
        if (CollectionUtils.isEmpty(chartBase.getChartBaseSeries())) {
            return null;
        }
        Option option;
        String jsonStr = "";
        List<Map<String, Object>> schema = new ArrayList<>();
        switch (chartBase.getShowType()) {
            case "line": {
                //折线图
                Engine engine = new Engine();
                // Apart from "mixed", which passes the whole ChartBase, each type draws only the
                // first series of the list.
                jsonStr = engine.renderJsonOption(ChartLine.getChart(chartBase, chartBase.getChartBaseSeries().get(0)));
                break;
            }
            case "bar": {
                //柱状图
                Engine engineBar = new Engine();
                jsonStr = engineBar.renderJsonOption(ChartBar.getChart(chartBase, chartBase.getChartBaseSeries().get(0)));
                break;
            }
            case "pie": {
                //饼(环)图
                Engine enginePie = new Engine();
                jsonStr = enginePie.renderJsonOption(ChartPie.getChart(chartBase, chartBase.getChartBaseSeries().get(0)));
                break;
            }
            case "mixed": {
                // 双轴图
                Engine engineMix = new Engine();
                jsonStr = engineMix.renderJsonOption(ChartDoubleShaft.getChart(chartBase));
                break;
            }
            case "line-bar": {
                // 折线柱状图
                Engine engineLineBar = new Engine();
                jsonStr = engineLineBar.renderJsonOption(ChartLineBar.getChart(chartBase, chartBase.getChartBaseSeries().get(0)));
                break;
            }
            case "scatter": {
                //散点图
                Engine engineScatter = new Engine();
                // The schema is read from the built DefineScatter object itself. getOption later
                // sets it on the returned Option.
                Chart scatterChart = ChartScatter.getChart(chartBase, chartBase.getChartBaseSeries().get(0));
                DefineScatter scatter = (DefineScatter) scatterChart;
                schema = scatter.getSchema();
                jsonStr = engineScatter.renderJsonOption(ChartScatter.getChart(chartBase, chartBase.getChartBaseSeries().get(0)));
                break;
            }
            case "bubble": {

                //气泡散点图
                Engine engineBubble = new Engine();
                Chart bubbleChart = ChartBubble.getChart(chartBase, chartBase.getChartBaseSeries().get(0));
                // The cast requires ChartBubble.getChart to return a Bubble, whose schema is read
                // the same way as the scatter's.
                Bubble bubble = (Bubble) bubbleChart;
                schema = bubble.getSchema();
                jsonStr = engineBubble.renderJsonOption(bubbleChart);
                break;
            }
            default:
                break;
        }
        // Gson returns null for an empty string, so for an unhandled type option is null here.
        option = new Gson().fromJson(jsonStr, Option.class);

        Option option1 = new Option();
        // Properties are copied only when JSON was produced. This avoids copying from a null
        // source and returns an empty Option in that case.
        if (StringUtils.isNotEmpty(jsonStr)) {
            BeanUtils.copyProperties(option, option1);
        }

        switch (chartBase.getShowType()) {
            case "scatter":
            case "bubble":
                // The schema is set only when it is non-empty, so other chart types and empty
                // schemas leave the copied value in place.
                if (CollectionUtils.isNotEmpty(schema)) {
                    option1.setSchema(schema);
                }
                break;
            default:
                break;
        }
        return option1;
    }
}
