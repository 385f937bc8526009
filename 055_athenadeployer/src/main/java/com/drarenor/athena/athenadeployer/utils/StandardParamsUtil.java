/*
 * Gathers product-line codes from trigger objects into a caller-owned set, then turns each code
 * into a standard parameter entry tagged with the application.
 */
package com.drarenor.athena.athenadeployer.utils;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * 数据开发标准参数（产品线 -> 应用数据分类）
 */
@Component
public class StandardParamsUtil {

    public void collectProductLines(List<JSONObject> triggerList, Set<String> productLines) {
        for (JSONObject trigger : triggerList) {
            String productLine = trigger.getString("productLine");
            // Null or empty product lines are skipped, and the set removes duplicates.
            if (StringUtils.isNotEmpty(productLine)) {
                productLines.add(productLine);
            }
        }
    }

    public void buildPrdLineStandardParams(List<JSONObject> standardParams, Set<String> productLines, String application) {
        for (String productLine : productLines) {
            // code and name both carry the product line; entries follow the set's iteration order
            // and are appended to the caller's list.
            JSONObject standardParam = new JSONObject();
            standardParam.put("code", productLine);
            standardParam.put("name", productLine);
            standardParam.put("application", application);
            standardParams.add(standardParam);
        }
    }
}
