package com.drarenor.athena.semc.service.eai;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.service.DWEAIResult;

/**
 * Inbound pushes from other systems; the implementation reads each payload from std_data.parameter
 * and answers with a DWEAIResult.
 */
public interface EaiService {
    /**
     * receive third-party news
     * */
    DWEAIResult receiveThirdNews(JSONObject jsonObject) throws Exception;

    /**
     * receive third-party messages
     * */
    DWEAIResult receiveThirdMessage(JSONObject jsonObject) throws Exception;

    /**
     * receive third-party job
     * */
    DWEAIResult receiveThirdJob(JSONObject jsonObject) throws Exception;

    /**
     * receive third-party todo
     * */
    DWEAIResult receiveThirdToDo(JSONObject jsonObject) throws Exception;

    /**
     * notice third-party todo
     * */
    DWEAIResult noticeThirdToDo(JSONObject jsonObject);
}
