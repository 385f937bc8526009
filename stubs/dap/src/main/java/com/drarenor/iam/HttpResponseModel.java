// A stand-in for the platform's DAP framework: the HTTP status and body IAM answered.
package com.drarenor.iam;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class HttpResponseModel {

    private int httpStatusCode;
    private String responseBody;
}
