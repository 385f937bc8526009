/*
 * Serializes String values to JSON using the text for the current locale. It reads the locale from
 * LocaleContextHolder and passes it to I18nUtils.extractLocalizedValue. If that returns blank, the
 * raw string is written instead.
 */
package com.drarenor.athena.framework.jsoni18n;

import com.drarenor.athena.framework.jsoni18n.utils.I18nUtils;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.i18n.LocaleContextHolder;

public class I18nStringSerializer extends JsonSerializer<String> {
    public I18nStringSerializer() {}
    @Override
    public void serialize(String value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        // 获取当前本地化信息
        String locale = LocaleContextHolder.getLocale().toString();
		String finalVal =  I18nUtils.extractLocalizedValue(value,locale);
		// A null, empty or whitespace-only extraction falls back to the original value, so the
		// field is never lost.
		if(StringUtils.isBlank(finalVal)){
			finalVal = value;
		}
        gen.writeString(finalVal);
    }
}
