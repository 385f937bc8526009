/*
 * Single tag carrying code, category, title, value, interpreter name and extended info. empty()
 * returns a new instance whose fields are all null, since even the Boolean fields are boxed.
 */
package com.drarenor.athena.uibot.support.thememap.domain;

import lombok.Data;
import java.util.Map;

@Data
public class ThemeMapTag {
    private String category;
    private String code;
    private Boolean customTitle;
    private Boolean customize;
    private Map<String, Object> extendedInfo;
    private String groupFieldShowTitle;
    private Long id;
    private String interpreterServiceName;
    private String name;
    private String title;
    private String uiBotCode;
    private String value;

    public static ThemeMapTag empty() {
        return new ThemeMapTag();
    }
}
