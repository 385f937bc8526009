/*
 * Describes a success response as a header list, starting empty, and an ApiDataName body, which
 * stays null unless given to the constructor or setter. Its shape matches ResponseFailed.
 */
package com.drarenor.athena.apimgmt.service.model;

import java.util.ArrayList;
import java.util.List;

public class ResponseSuccess implements IRequest{
    private List<HeaderField> header = new ArrayList<>();
    private ApiDataName body;

    public ResponseSuccess(){}

    public ResponseSuccess(ApiDataName body) {
        this.body = body;
    }

    @Override
    public List<HeaderField> getHeader() {
        return header;
    }

    @Override
    public void setHeader(List<HeaderField> header) {
        this.header = header;
    }

    @Override
    public ApiDataName getBody() {
        return body;
    }

    @Override
    public void setBody(ApiDataName body) {
        this.body = body;
    }

}
