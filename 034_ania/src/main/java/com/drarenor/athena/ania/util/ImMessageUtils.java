/*
 * Builds a list of content ids from IM message logs, stopping where a new dialogue began.
 */
package com.drarenor.athena.ania.util;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.entity.ImMessageLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImMessageUtils {

    private static final Logger LOGGER =  LoggerFactory.getLogger(ImMessageUtils.class);

    public static final String NEW_DIALOGUE_TYPE = "301";
    public static final String CUSTOM_MSG_TYPE = "301";
    /**
     * Key read from each log's msgExt to detect the new-dialogue marker.
     */
    public static final String MESSAGE_TYPE_KEY = "messageType";

    private ImMessageUtils() {
    }

    /**
     * Expects the list newest first, and the result keeps that order. Example: logs A (msgType
     * 301, contentId c1), B (msgExt messageType 301), C (msgType 301, contentId c3) give [c1],
     * because B ends the scan before C is reached.
     */
    public static List<String> questionAnswersHistory(List<ImMessageLog> imMessageLogList) {
        List<String> history = new ArrayList<>();
        for (int i = 0; i < imMessageLogList.size(); i++) {
            //按消息时间降序 0是最近的消息
            ImMessageLog imMessageLog = imMessageLogList.get(i);
            JSONObject msgExt = imMessageLog.getMsgExt();
            //进入新对话不参与历史的计算
            if (NEW_DIALOGUE_TYPE.equals(msgExt.getString(MESSAGE_TYPE_KEY))) {
                break;
            }
            // msgType is compared ignoring case; entries without a non-blank contentId are
            // skipped.
            if (CUSTOM_MSG_TYPE.equalsIgnoreCase(imMessageLog.getMsgType())) {
                String contentId = MapUtils.getString(imMessageLog.getMsgBody(), "contentId");
                if (StringUtils.isNotBlank(contentId)) {
                    history.add(contentId);
                }
            }
        }
        return history;
    }
}
