/*
 * Holds a user ID and user token that the OCR car request attaches to its envelope.
 */
package com.drarenor.athena.ai.enums;

import lombok.Data;

@Data
public class CacData {
    public String userID, userToken;
}
