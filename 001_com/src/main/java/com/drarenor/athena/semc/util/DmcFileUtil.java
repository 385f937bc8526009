/*
 * Looks up DMC share information for file ids and returns it keyed by id. A DMC client is built on
 * every call from the configured DMC address and the app id. Each input entry may hold several
 * comma-separated ids, queried one at a time.
 */
package com.drarenor.athena.semc.util;

import com.drarenor.athena.semc.env.EnvProperties;
import com.drarenor.dap.middleware.dmc.DMC;
import com.drarenor.dap.middleware.dmc.DMCBuilder;
import com.drarenor.dap.middleware.dmc.model.ShareInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import lombok.RequiredArgsConstructor;

/**
 * File information of DMC files, by file id.
 */
@Component
@RequiredArgsConstructor
public class DmcFileUtil {

    private static final Logger log = LoggerFactory.getLogger(DmcFileUtil.class);

    private final EnvProperties envProperties;

    public Map<String, Object> queryFileInfoList(List<String> fileIdList) {
        Map<String, Object> result = new HashMap<>();
        DMC dmc = DMCBuilder.create().build(envProperties.getDmcUri(), "entrance", "<DMC_PASSWORD>", envProperties.getSemcAppId());
        for (String ids : fileIdList) {
            if (StringUtils.isBlank(ids)) {
                continue;
            }
            for (String fileId : ids.split(",")) {
                // A failed lookup is logged and left out, so the map may hold fewer ids than
                // asked; a repeated id is queried again and its entry replaced.
                try {
                    ShareInfo shareInfo = dmc.share(fileId);
                    result.put(fileId, shareInfo);
                } catch (Exception e) {
                    log.warn("query dmc file info error, fileId:{}", fileId, e);
                }
            }
        }
        return result;
    }
}
