/*
 * Maps API type display names to their codes and back, and builds a localized filter descriptor
 * for choosing an API type. Name and code lookups use the ESP_NAME and OPENAPI_NAME strings, while
 * the filter reads per-locale labels from LANG_OPTIONS, filled once in the static block.
 */
package com.drarenor.athena.apimgmt.constants;

import com.drarenor.athena.apimgmt.dto.FilterFieldVO;
import com.drarenor.athena.apimgmt.enums.LocaleEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

/**
 * API 類型相關常數
 *
 */
@Slf4j
public class ApiTypeConstants {

  public static final String EMPTY = "";
  public static final String ESP_NAME = "平臺規範API";
  public static final String OPENAPI_NAME = "集成開放API";
  public static final String ESP_CODE = "esp";
  public static final String OPENAPI_CODE = "openapi";

  public static final String DEFAULT_CODE = ESP_CODE;

  public static final String[] API_TYPE_ARRAY = { ESP_NAME, OPENAPI_NAME };

  /**
   * Keyed by locale string (zh_CN, zh_TW, en_US); each value holds two maps with an id code and a
   * localized name, esp first and then openapi.
   */
  public static Map<String, List<Map<String, String>>> LANG_OPTIONS = new HashMap<>();
  static {
    List<Map<String, String>> options = new ArrayList<>();
    Map<String, String> map = new HashMap<>();
    map.put("id", ESP_CODE);
    map.put("name", "平台规范API");
    options.add(map);
    map = new HashMap<>();
    map.put("id", OPENAPI_CODE);
    map.put("name", "集成开放API");
    options.add(map);
    LANG_OPTIONS.put("zh_CN", options);
    options = new ArrayList<>();
    map = new HashMap<>();
    map.put("id", ESP_CODE);
    map.put("name", "平臺規範API");
    options.add(map);
    map = new HashMap<>();
    map.put("id", OPENAPI_CODE);
    map.put("name", "集成開放API");
    options.add(map);
    LANG_OPTIONS.put("zh_TW", options);
    options = new ArrayList<>();
    map = new HashMap<>();
    map.put("id", ESP_CODE);
    map.put("name", "ESP API");
    options.add(map);
    map = new HashMap<>();
    map.put("id", OPENAPI_CODE);
    map.put("name", "OpenApi");
    options.add(map);
    LANG_OPTIONS.put("en_US", options);
  }

  /**
   * pName must not be null, since switching on a null String throws NullPointerException; unknown
   * names, including the zh_CN labels in LANG_OPTIONS whose characters differ from ESP_NAME and
   * OPENAPI_NAME, log an error and fall back to esp.
   */
  public static String getCodeByName(String pName) {
    String tReturn;
    switch (pName) {
      case ESP_NAME:
        tReturn = ESP_CODE;
        break;
      case OPENAPI_NAME:
        tReturn = OPENAPI_CODE;
        break;
      default:
        tReturn = DEFAULT_CODE;
        log.error("Invalid Sync Type Name: " + pName);
        break;
    }
    return tReturn;
  }

  /**
   * Unlike getCodeByName, an unknown or null code returns an empty string rather than a default
   * code.
   */
  public static String getNameByCode(String pCode) {
    String tReturn;
    if (ESP_CODE.equals(pCode)) {
      tReturn = ESP_NAME;
    } else if (OPENAPI_CODE.equals(pCode)) {
      tReturn = OPENAPI_NAME;
    } else {
      tReturn = EMPTY;
      log.error("Invalid Sync Type Code: " + pCode);
    }
    return tReturn;
  }

  public static FilterFieldVO buildFilter(LocaleEnum locale) {
    // Only the three keys above exist, so any other locale type makes this null and the stream
    // call on the next line throws NullPointerException.
    List<Map<String, String>> apiTypeOptions = LANG_OPTIONS.get(locale.getType());
    List<FilterFieldVO.OptionItem> options = apiTypeOptions.stream().map(option -> FilterFieldVO.OptionItem.of(option.get("id"), option.get("name"))).collect(Collectors.toList());
    return FilterFieldVO.of("apiType", "number", options);
  }
}
