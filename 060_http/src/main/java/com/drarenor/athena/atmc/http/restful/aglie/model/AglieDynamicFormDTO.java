/*
 * Holds a card's layout, style, page data and filter content, with derived accessors that read
 * filter flags out of content.
 */
package com.drarenor.athena.atmc.http.restful.aglie.model;

import java.util.List;
import java.util.Map;

import lombok.Data;
import org.apache.commons.collections.MapUtils;

@Data
public class AglieDynamicFormDTO {

    private Map style;
    private List layout;
    private Boolean finished;
    private String finishedTitle;
    private Map<String,Object> pageData;
    // for filter
    private Map<String,Object> content;
    private Integer pageCountSize;

    /**
     * Gives false when content is null or empty or lacks filterDefault; otherwise the stored value
     * is cast to Boolean.
     */
    public boolean isDefaultFilter(){
        return MapUtils.isNotEmpty(this.content) && content.containsKey("filterDefault") ? (Boolean) this.content.get("filterDefault") : false;
    }

    public String getTitle(){
        return MapUtils.isNotEmpty(this.content) && content.containsKey("filterTitle") ? (String) this.content.get("filterTitle") : null;
    }
    /**
     * Clamps the count: null or -3 give 0, while 12 gives 12.
     */
    public int getPageDataSize(){
        return this.pageCountSize != null && this.pageCountSize > 0 ? this.pageCountSize : 0;
    }
}
