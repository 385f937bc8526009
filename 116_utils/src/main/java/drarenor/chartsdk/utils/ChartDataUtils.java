package drarenor.chartsdk.utils;

import java.math.BigDecimal;

/**
 * Turns a numeric cell into plain decimal text (no exponent, no trailing zeros), e.g. 1.0E8 gives
 * "100000000" and 2.50 gives "2.5"; other cells are returned as they are.
 */
public class ChartDataUtils {

    public static Object getChartData(Object data) {
        if (!(data instanceof Number)) {
            return data;
        }
        try {
            return new BigDecimal(data.toString()).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return data;
        }
    }
}
