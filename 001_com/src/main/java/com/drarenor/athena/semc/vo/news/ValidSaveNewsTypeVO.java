/*
 * Carries a single message code as the outcome of validating a news type save request.
 */
package com.drarenor.athena.semc.vo.news;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class ValidSaveNewsTypeVO implements Serializable {
    private static final long serialVersionUID = -4454772167044558717L;
    private String msgCode;


}
