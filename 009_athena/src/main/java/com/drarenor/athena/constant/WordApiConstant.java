/*
 * Relative API paths. The v2 path is the base words path with /v2 appended.
 */
package com.drarenor.athena.constant;

public interface WordApiConstant {

    //部署环境
     String INTELLIGENT_WORD = "/api/ai/v1/bot/designer/view/words";

     String INTELLIGENT_WORD_V2 = "/api/ai/v1/bot/designer/view/words/v2";

     String PROCESS_REFORM_URL = "/api/ai/v1/bot/designer/page/preview/data-prepare";

}
