/*
 * HTTP response holding status code, headers and a body produced on demand by a supplier, plus an
 * optional raw stream.
 */
package com.drarenor.athena.apimgmt.infra.http;

import java.beans.Transient;
import java.io.InputStream;
import java.util.Map;
import java.util.function.Supplier;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Data
public class HttpResponse{
    private int statusCode;
    private Map<String,String> header;
    private transient Supplier<String> bodyConverter;
    private transient InputStream is;

    /**
     * Invokes bodyConverter on every call, so the body is built each time; throws
     * NullPointerException when no converter was set.
     */
    public String getBody() {
        return bodyConverter.get();
    }
    @Transient
    public InputStream getInputStream() {
        return is;
    }

    @Override
    public String toString() {
        return "HttpResponse{" +
                "statusCode=" + statusCode +
                ", header=" + header +
                ", body=" + getBody() +
                '}';
    }
}
