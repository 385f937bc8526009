/*
 * Converts a report parameter value to the type named in its convert config, using a static table
 * of lambdas keyed by lowercase type name.
 */
package com.drarenor.athena.atmc.report.convert;

import com.drarenor.athena.atmc.http.restful.thememap.model.TmReportParamsMappingDTO;
import org.apache.commons.lang3.StringUtils;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * ConverterInstanceHolder
 */
public class ConverterInstanceHolder {

    /**
     * Filled once in the static block and only read afterwards.
     */
    private static final Map<String, Function<Object, Object>> CONVERTERS = new HashMap<>();

    static {
        CONVERTERS.put("string", String::valueOf);
        // Numbers are trimmed and parsed through BigDecimal, so "3.9" becomes 3 here, and a
        // non-numeric string throws NumberFormatException.
        CONVERTERS.put("integer", value -> new BigDecimal(value.toString().trim()).intValue());
        CONVERTERS.put("long", value -> new BigDecimal(value.toString().trim()).longValue());
        CONVERTERS.put("decimal", value -> new BigDecimal(value.toString().trim()));
        CONVERTERS.put("boolean", value -> Boolean.valueOf(value.toString().trim()));
        // Collections pass through unchanged; anything else is split on commas with empty pieces
        // dropped, so "a,,b" becomes [a, b].
        CONVERTERS.put("list", value -> value instanceof Collection ? value : Arrays.asList(StringUtils.split(value.toString(), ',')));
    }

    public static Object convert(Object value, TmReportParamsMappingDTO.ConvertConfig convertConfig) {
        if (null == value || null == convertConfig || StringUtils.isBlank(convertConfig.getType())) {
            return value;
        }
        // Type lookup ignores case and surrounding spaces; an unknown type returns the value
        // unconverted, as a null value or a missing config already does.
        Function<Object, Object> converter = CONVERTERS.get(convertConfig.getType().trim().toLowerCase());
        return null == converter ? value : converter.apply(value);
    }
}
