/*
 * Confirmation prompt settings: title and content text plus an enable flag, held by
 * TmOperation.confirm.
 */
package com.drarenor.athena.uibot.activity.domain;

import lombok.Data;

@Data
public class ConfirmDTO {
    private String content;
    private Boolean enable;
    private String title;
}
