/*
 * For handlers annotated with DynamicJsonView and written by a Jackson converter, turns the body
 * into a JSON tree and removes every object field not listed in includeFields. supports checks the
 * annotation and the converter, beforeBodyWrite builds the tree, and filter prunes it recursively.
 */
package com.drarenor.athena.appcore.jackson.jsonview;

import com.drarenor.athena.appcore.jackson.jsonview.annotation.DynamicJsonView;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.springframework.core.MethodParameter;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.AbstractJackson2HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * Writes only the fields named by the handler's {@link DynamicJsonView}.
 */
public class DynamicFilterResponseBodyAdvice implements ResponseBodyAdvice<Object> {

    @Override
    public boolean supports(MethodParameter returnType, Class<? extends HttpMessageConverter<?>> converterType) {
        return returnType.hasMethodAnnotation(DynamicJsonView.class)
                && AbstractJackson2HttpMessageConverter.class.isAssignableFrom(converterType);
    }

    @Override
    public Object beforeBodyWrite(Object body, MethodParameter returnType, MediaType selectedContentType,
                                  Class<? extends HttpMessageConverter<?>> selectedConverterType,
                                  ServerHttpRequest request, ServerHttpResponse response) {
        if (body == null) {
            return null;
        }
        DynamicJsonView view = returnType.getMethodAnnotation(DynamicJsonView.class);
        // Converted with a fresh ObjectMapper from JsonUtils, not the converter's own. The
        // converter then serializes the returned JsonNode.
        JsonNode tree = JsonUtils.createObjectMapper().valueToTree(body);
        filter(tree, new HashSet<>(Arrays.asList(view.includeFields())));
        return tree;
    }

    private void filter(JsonNode node, Set<String> includeFields) {
        // retain applies the same names at every level, so a nested field survives only if its own
        // name and every parent's name are listed. Example: {id, user} on
        // {"id":1,"user":{"id":2,"name":"a"}} gives {"id":1,"user":{"id":2}}.
        if (node.isObject()) {
            ((ObjectNode) node).retain(includeFields);
        }
        // Runs after retain, so removed subtrees are never walked. Arrays stay whole, and only
        // their object elements are pruned.
        node.forEach(child -> filter(child, includeFields));
    }
}
