/*
 * Contract for passing an IM message log into a GPT dialogue and for syncing a file at a URL into
 * chat documents for a user.
 */
package com.drarenor.athena.ania.service;

import com.drarenor.athena.ania.entity.ImMessageLog;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

public interface IGptService {
    /**
     * ania与gpt对话
     * @param imMessageLog
     */
    void dialogueToGpt(ImMessageLog imMessageLog);

    /**
     * 同步文件内容到chat文档
     * @param url
     */
    void syncFileInfoToChatFile(String url, AuthoredUser authoredUser);
}
