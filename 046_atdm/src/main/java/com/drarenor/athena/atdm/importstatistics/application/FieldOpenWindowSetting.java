/*
 * Pairs a column with the key of its open-window setting.
 */
package com.drarenor.athena.atdm.importstatistics.application;

import lombok.Data;

@Data
public class FieldOpenWindowSetting {

    private String column;

    private String openWindowKey;
}
