/*
 * Tag configuration for one field path; CustomizeTagSetByActivityConfigsService merges the single
 * tag code with the tags list.
 */
package com.drarenor.athena.uibot.domain;

import com.drarenor.athena.uibot.support.thememap.domain.ThemeMapTag;
import lombok.Data;
import java.util.List;

@Data
public class DataTag {
    private Object actionId;
    private Boolean businessInfo;
    private String dataSourceName;
    private String field;
    private Boolean searchKey;
    private Boolean summary;
    private String tag;
    private List<ThemeMapTag> tags;
}
