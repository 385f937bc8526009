/*
 * Holds an API request: a header list and an untyped query_param list, both starting empty, and an
 * ApiDataName body that stays null unless passed to the constructor or setter.
 */
package com.drarenor.athena.apimgmt.service.model;

import java.util.ArrayList;
import java.util.List;

public class Request implements IRequest{
    private List<HeaderField> header = new ArrayList<>();
    private List<Object> query_param;
    private ApiDataName body;

    public Request() {
        this.query_param = new ArrayList<>();
    }

    public Request(ApiDataName body) {
        this.body = body;
        this.query_param = new ArrayList<>();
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

    public List<Object> getQuery_param() {
        return query_param;
    }

    /**
     * Entries are plain Objects, so no type is enforced on query parameters.
     */
    public void setQuery_param(List<Object> query_param) {
        this.query_param = query_param;
    }
}
