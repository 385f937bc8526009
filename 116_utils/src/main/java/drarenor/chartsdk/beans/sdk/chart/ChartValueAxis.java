package drarenor.chartsdk.beans.sdk.chart;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import org.icepear.echarts.components.coord.cartesian.ValueAxis;

@Getter
@Setter
public class ChartValueAxis extends ValueAxis {

    private ChartFormat format;

    private Map<String, Object> extendInfo;
}
