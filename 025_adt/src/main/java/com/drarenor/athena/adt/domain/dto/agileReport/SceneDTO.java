/*
 * A scene scope made of who, what and when lists. who holds typed user entries, while terminal is
 * an untyped list.
 */
package com.drarenor.athena.adt.domain.dto.agileReport;

import java.util.List;

import lombok.Data;

@Data
public class SceneDTO {

    private List<SceneUserCommonDTO> who;

    private List<SceneCommonDTO> what;

    private List<SceneCommonDTO> when;

    private List<Object> terminal;
}
