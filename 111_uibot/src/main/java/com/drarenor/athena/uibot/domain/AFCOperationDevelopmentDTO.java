package com.drarenor.athena.uibot.domain;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AFCOperationDevelopmentDTO {
    private AuthoredUser authoredUser;
    private Object collectionName;
    private String condition;
    private Object data;
    private Object mode;
    private String modular;
    private String secretKey;
    private String value;
}
