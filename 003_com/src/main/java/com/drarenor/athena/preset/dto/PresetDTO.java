/*
 * Preset transfer object: key, name, version, domain and domain id, with its content left untyped,
 * unlike Rule's map.
 */
package com.drarenor.athena.preset.dto;

import com.drarenor.athena.preset.PresetDomainEnum;
import lombok.Data;

@Data
public class PresetDTO {

    private String key;

    private String version;

    private String domainId;

    private PresetDomainEnum domain;

    private Object content;

    private String name;
}
