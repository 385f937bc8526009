/*
 * Pairs a next-judge flag with a JSON metadata list.
 */
package com.drarenor.athena.datamap.mechanism.convert;

import com.alibaba.fastjson.JSONArray;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Setters return this, so calls chain.
 */
@Data
@Accessors(chain = true)
public class CustomFuncResult {

    private Boolean isNeedNextJudge;

    private JSONArray metaDataList;
}
