package drarenor.chartsdk.beans.sdk.chart;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import org.icepear.echarts.Scatter;

@Getter
@Setter
public class DefineScatter extends Scatter {

    private List<Map<String, Object>> schema;
}
