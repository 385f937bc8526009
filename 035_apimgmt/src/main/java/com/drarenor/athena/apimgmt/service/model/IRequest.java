/*
 * Shared shape of Request, ResponseSuccess and ResponseFailed: a header list plus an ApiDataName
 * body tree.
 */
package com.drarenor.athena.apimgmt.service.model;

import java.util.List;

public interface IRequest {
    
    public List<HeaderField> getHeader();

    public void setHeader(List<HeaderField> header);
    
    public ApiDataName getBody();

    public void setBody(ApiDataName body);
}
