/*
 * Holds a size limit for lite uploads, with per-locale texts in parameterData from which one text
 * is picked into htmlString. Lombok supplies constructors, a builder and the other accessors.
 */
package com.drarenor.athena.agiledataecho.mongodb.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

@NoArgsConstructor
@AllArgsConstructor
@Builder
@Data
@Document(collection = "agile_lite_upload_limitation_config_data")
public class EchoLiteUploadLimitationsConfigData implements Serializable {
    @Id
    private String id;
    private Integer uploadLimitSize;
    /**
     * Not persisted; it only exists after setHtmlString has been called with a locale.
     */
    @Transient
    private String htmlString;
    /**
     * Left out of JSON output, but still stored in MongoDB.
     */
    @JsonIgnore
    private Map<String, String> parameterData;
    private Boolean deleted;

    /**
     * Takes the text for the given locale from parameterData.
     */
    public void setHtmlString(String locale) {
        // The argument is a locale key, not the HTML itself. An unknown locale leaves htmlString
        // null, and a null parameterData throws NullPointerException.
        htmlString = parameterData.get(locale);
    }
}
