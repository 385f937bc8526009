package drarenor.chartsdk.beans.sdk.chart;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * ECharts option as parsed back from the rendered JSON, plus the data schema of scatter charts.
 */
@Data
public class Option {

    private Object legend;

    private Object grid;

    private Object xAxis;

    private Object yAxis;

    private Object series;

    private List<Map<String, Object>> schema;

    public Object getxAxis() {
        return xAxis;
    }

    public void setxAxis(Object xAxis) {
        this.xAxis = xAxis;
    }

    public Object getyAxis() {
        return yAxis;
    }

    public void setyAxis(Object yAxis) {
        this.yAxis = yAxis;
    }
}
