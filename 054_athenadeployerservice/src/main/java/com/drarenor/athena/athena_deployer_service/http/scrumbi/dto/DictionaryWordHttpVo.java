/*
 * Chained-setter value object for one dictionary word: application code, name, title, type and
 * version.
 */
package com.drarenor.athena.athena_deployer_service.http.scrumbi.dto;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class DictionaryWordHttpVo {

    private String applicationCode;

    private String name;

    private String title;

    private String type;

    private String version;
}
