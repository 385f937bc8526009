package com.drarenor.athena.agiledataquery.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记注解：标识API方法不需要自动包装响应
 * 用于特殊场景（如文件下载、流式响应等）
 * 
 * 使用方式：
 * <pre>
 * @RawResponse
 * @PostMapping("/download")
 * public ResponseEntity<byte[]> downloadFile(...) {
 *     // 返回原始响应，不被包装
 * }
 * 
 * // 或应用到整个Controller
 * @RawResponse
 * @RestController
 * public class SpecialController {
 *     // 该Controller的所有方法都不被包装
 * }
 * </pre>
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface RawResponse {
}
