/*
 * One comment: its text, the commenting user and a date kept as a string.
 */
package com.drarenor.athena.atmc.domain;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import lombok.Data;

/**
 * MessageBoard
 */
@Data
public class MessageBoard {
    private String date;
    private AuthoredUser commenter;
    private String comment;
}
