// Stands in for the platform's translate center (DW service translater/IDWTranslateService) for its Chinese conversions:
// zh2Hant (simplified to traditional) and zh2Hans (traditional to simplified), done by opencc4j. Other conversions
// (zh2En) are not served. Two request shapes are served, as the programs send them:
// {content: text, convertType} -> {status: 200, response: text} (apimgmt), and
// {content: {key: text}, convertTypes: [...]} -> {status: 200, response: {success: true, data: {type: {key: text}}}}.
package com.drarenor.athena.stubs.platform;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class TranslatorController {

    private static final Map<String, UnaryOperator<String>> CONVERSIONS =
            Map.of("zh2Hant", ZhConverterUtil::toTraditional, "zh2Hans", ZhConverterUtil::toSimple);

    @PostMapping("/restful/service/translater/IDWTranslateService/translate")
    @SuppressWarnings("unchecked")
    public ResponseEntity<Map<String, Object>> translate(@RequestBody Map<String, Object> body) {
        Object content = body.get("content");
        if (body.get("convertType") != null) {
            UnaryOperator<String> conversion = CONVERSIONS.get(body.get("convertType"));
            return conversion == null ? unsupported(body.get("convertType")) : ok(conversion.apply(String.valueOf(content)));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        for (String type : (List<String>) body.getOrDefault("convertTypes", List.of())) {
            UnaryOperator<String> conversion = CONVERSIONS.get(type);
            if (conversion == null) {
                return unsupported(type);
            }
            Map<String, Object> converted = new LinkedHashMap<>();
            ((Map<String, Object>) content).forEach((key, text) -> converted.put(key, text == null ? null : conversion.apply(text.toString())));
            data.put(type, converted);
        }
        return ok(Map.of("success", true, "data", data));
    }

    private static ResponseEntity<Map<String, Object>> ok(Object response) {
        return ResponseEntity.ok(Map.of("status", 200, "response", response));
    }

    private static ResponseEntity<Map<String, Object>> unsupported(Object type) {
        return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                .body(Map.of("status", 400, "errorCode", "400", "errorMessage", "conversion " + type + " is not served"));
    }
}
