/*
 * Declares tag marking over a list of word responses for a version-2 word request, with no return
 * value.
 */
package com.drarenor.athena.uibot.designering.service;

import com.drarenor.athena.uibot.param.req.WordRequestV2;
import com.drarenor.athena.uibot.param.resp.WordOtherResponse;

import java.util.List;

public interface DesignerViewTagService {

    /**
     * 标签打标
     * @param wordRequest
     * @param wordResponseList
     */
    void markRecommendTag(WordRequestV2 wordRequest, List<WordOtherResponse> wordResponseList);
}
