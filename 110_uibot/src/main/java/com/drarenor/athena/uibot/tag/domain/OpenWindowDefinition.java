/*
 * Tag definition that carries one OpenWindowDefineDTO alongside the inherited tag settings.
 */
package com.drarenor.athena.uibot.tag.domain;

import com.drarenor.athena.uibot.activity.domain.OpenWindowDefineDTO;

import lombok.Data;

@Data
public class OpenWindowDefinition extends TagDefinition{
    OpenWindowDefineDTO openWindowDefineDTO;
}
