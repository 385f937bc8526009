/*
 * Turns a JSON text whose "data" key holds an array into a FileInfoData wrapping that array as
 * FileInfo objects, returning null when there is nothing to wrap.
 */
package com.drarenor.athena.dtdapp.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.dtdapp.pojo.entity.FileInfo;
import com.drarenor.athena.dtdapp.pojo.vo.FileInfoData;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class AttachmentUtils {

    public static FileInfoData getAttachment(String attachmentJson) {
        log.info("attachment{}", attachmentJson);
        // Empty input, or the literal text "null" or "NULL", returns null before any parsing.
        if (io.seata.common.util.StringUtils.isEmpty(attachmentJson) || "null".equals(attachmentJson) || "NULL".equals(attachmentJson)) {
            return null;
        }
        JSONObject obj = JSON.parseObject(attachmentJson);
        JSONArray jsonArray = obj.getJSONArray("data");
        // A missing or empty "data" array also yields null, not an empty list.
        if (jsonArray == null || jsonArray.size() == 0) {
            return null;
        }
        List<FileInfo> fileInfos = JSON.parseArray(jsonArray.toJSONString(), FileInfo.class);
        log.info("attachment{}", fileInfos);
        FileInfoData attachment = new FileInfoData();
        attachment.setData(fileInfos);
        return attachment;
    }
}
