/*
 * Wraps a single Boolean flag, which may be null because it is boxed.
 */
package com.drarenor.athena.semc.vo.portal;

import lombok.Data;

import java.io.Serializable;

@Data
public class TemplateCheckResp implements Serializable{

    private Boolean isHaveTemp;

}
