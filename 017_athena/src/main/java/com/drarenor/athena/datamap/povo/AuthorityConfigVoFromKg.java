/*
 * Lombok data holder grouping an app with its modules, actions, app token and type.
 */
package com.drarenor.athena.datamap.povo;

import java.util.List;
import lombok.Data;

@Data
public class AuthorityConfigVoFromKg {

    private List<ModuleVO> modules;

    private String type;

    private String appToken;

    private AppVO app;

    private List<ActionVO> actions;
}
