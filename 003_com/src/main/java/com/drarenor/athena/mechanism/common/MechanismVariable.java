/*
 * Self-referencing variable description: from and to hold nested MechanismVariable objects, so a
 * chain of them must not form a cycle, because Lombok's generated equals, hashCode and toString
 * recurse into both.
 */
package com.drarenor.athena.mechanism.common;

import com.drarenor.athena.dto.MultiLanguageDTO;
import lombok.Data;

@Data
public class MechanismVariable {

    private String format;

    private String data_type;

    private MechanismVariable to;

    private String name;

    private MultiLanguageDTO descriptionLang;

    private String value;

    private String path;

    private String unit;

    private String data_name;

    private String currentType;

    private MechanismVariable from;

    private String type;

    private String code;
}
