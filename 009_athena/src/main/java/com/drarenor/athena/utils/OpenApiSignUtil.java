package com.drarenor.athena.utils;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import lombok.extern.slf4j.Slf4j;

/**
 * OpenAPI 签名验证工具类
 * 
 * <p>提供 HMAC-SHA256 签名算法和签名验证功能。</p>
 * 
 * <p><strong>签名算法：</strong></p>
 * <pre>
 * 1. 签名字符串格式：X-Timestamp + X-Nonce + QueryString + RequestBody
 * 2. 使用 HMAC-SHA256 算法加密
 * 3. 结果进行 Base64 编码
 * </pre>
 * 
 * <p><strong>防重放攻击：</strong></p>
 * <pre>
 * - 时间戳过期检查（默认5分钟）
 * </pre>
 * 
 * @see IllegalArgumentException 当参数无效时抛出
 */
@Slf4j
public class OpenApiSignUtil {
    
    /**
     * HMAC-SHA256 算法名称
     */
    private static final String HMAC_SHA256 = "HmacSHA256";
    
    /**
     * 时间戳有效期（毫秒）
     * 默认 5 分钟
     */
    private static final long SIGNATURE_VALIDITY_MS = 300000L;
    
    /**
     * 私有构造函数，防止实例化
     */
    private OpenApiSignUtil() {
        // Thrown so that even a reflective call to the private constructor cannot create an
        // instance.
        throw new UnsupportedOperationException("Utility class");
    }
    
    /**
     * 验证签名
     * 
     * <p>执行以下验证：</p>
     * <ol>
     *   <li>检查必填参数（secret、signature、timestamp、nonce）是否存在</li>
     *   <li>验证时间戳是否在有效期内</li>
     *   <li>验证签名是否匹配</li>
     * </ol>
     * 
     * @param secret API 密钥
     * @param signature 客户端传来的签名
     * @param timestamp 时间戳（毫秒）
     * @param nonce 随机数，用于防重放攻击
     * @param queryString URL 查询字符串
     * @param body 请求体
     * @return true-验证通过，false-验证失败
     */
    public static boolean verifySignature(String secret, String signature, 
                                         String timestamp, String nonce,
                                         String queryString, String body) {
        // A null body stays null; the byte[] overload then adds nothing for it, so a null body and
        // an empty body give the same signature.
        byte[] bodyBytes = body != null ? body.getBytes(StandardCharsets.UTF_8) : null;
        return verifySignature(secret, signature, timestamp, nonce, queryString, bodyBytes);
    }
    
    /**
     * 验证签名（byte[] 版本）
     * 
     * <p>执行以下验证：</p>
     * <ol>
     *   <li>检查必填参数（secret、signature、timestamp、nonce）是否存在</li>
     *   <li>验证时间戳是否在有效期内</li>
     *   <li>验证签名是否匹配</li>
     * </ol>
     * 
     * @param secret API 密钥
     * @param signature 客户端传来的签名
     * @param timestamp 时间戳（毫秒）
     * @param nonce 随机数，用于防重放攻击
     * @param queryString URL 查询字符串
     * @param bodyBytes 请求体字节数组
     * @return true-验证通过，false-验证失败
     */
    public static boolean verifySignature(String secret, String signature, 
                                         String timestamp, String nonce,
                                         String queryString, byte[] bodyBytes) {
        // Every failure returns false rather than throwing, including a RuntimeException from
        // calculateSignature.
        try {
            // 1. 检查参数
            if (secret == null || secret.isEmpty()) {
                log.warn("Signature verification failed: secret is missing");
                return false;
            }
            if (signature == null || signature.isEmpty()) {
                log.warn("Signature verification failed: signature is missing");
                return false;
            }
            if (timestamp == null || timestamp.isEmpty()) {
                log.warn("Signature verification failed: timestamp is missing");
                return false;
            }
            if (nonce == null || nonce.isEmpty()) {
                log.warn("Signature verification failed: nonce is missing");
                return false;
            }
            
            // 2. 验证时间戳（防止重放攻击）
            long requestTime = Long.parseLong(timestamp);
            long currentTime = System.currentTimeMillis();
            // Because the difference is absolute, a timestamp up to 300000 ms ahead of this
            // server's clock is also accepted. For example, now=1000000 and request=1250000 gives
            // a diff of 250000, which passes.
            long timeDiff = Math.abs(currentTime - requestTime);
            
            // The limit is inclusive, so a diff of exactly 300000 ms still passes.
            if (timeDiff > SIGNATURE_VALIDITY_MS) {
                log.warn("Signature verification failed: timestamp expired, diff={}ms", timeDiff);
                return false;
            }
            
            // 3. 计算期望的签名
            String expectedSignature = calculateSignature(secret, timestamp, nonce, queryString, bodyBytes);
            
            // 4. 比较签名（定长时间比较）
            boolean isValid = MessageDigest.isEqual(signature.getBytes(StandardCharsets.UTF_8),
                    expectedSignature.getBytes(StandardCharsets.UTF_8));
            
            if (isValid) {
                log.debug("Signature verification passed: timestamp={}, nonce={}, queryString={}, bodySize={} bytes", 
                    timestamp, nonce, queryString, bodyBytes != null ? bodyBytes.length : 0);
            } else {
                log.warn("Signature verification failed: signature mismatch");
                // Only the client's signature is logged, never the expected one.
                log.debug("Actual: {}", signature);
            }
            
            return isValid;
            
        } catch (NumberFormatException e) {
            log.warn("Signature verification failed: invalid timestamp format", e);
            return false;
        } catch (Exception e) {
            log.error("Signature verification failed: unexpected error", e);
            return false;
        }
    }
    
    /**
     * 计算签名
     * 
     * <p>签名算法：</p>
     * <pre>
     * signString = timestamp + nonce + queryString + requestBody
     * signature = HMAC-SHA256(signString, secret)
     * result = Base64(signature)
     * </pre>
     * 
     * @param secret API 密钥
     * @param timestamp 时间戳（毫秒）
     * @param nonce 随机数
     * @param queryString URL 查询字符串
     * @param body 请求体（JSON 字符串）
     * @return Base64 编码的签名
     */
    public static String calculateSignature(String secret, String timestamp, 
                                           String nonce, String queryString, 
                                           String body) {
        // Encodes with UTF-8, the same as the verify path, so a String call and a byte[] call with
        // the same text give the same signature.
        byte[] bodyBytes = body != null ? body.getBytes(StandardCharsets.UTF_8) : null;
        return calculateSignature(secret, timestamp, nonce, queryString, bodyBytes);
    }
    
    /**
     * 计算签名（byte[] 版本）
     * 
     * <p>签名算法：</p>
     * <pre>
     * signString = timestamp + nonce + queryString + requestBody
     * signature = HMAC-SHA256(signString, secret)
     * result = Base64(signature)
     * </pre>
     * 
     * @param secret API 密钥
     * @param timestamp 时间戳（毫秒）
     * @param nonce 随机数
     * @param queryString URL 查询字符串
     * @param bodyBytes 请求体字节数组
     * @return Base64 编码的签名
     */
    public static String calculateSignature(String secret, String timestamp, 
                                           String nonce, String queryString, 
                                           byte[] bodyBytes) {
        try {
            // A key is required. timestamp and nonce must not be null, or getBytes throws a
            // NullPointerException.
            if (secret == null || secret.isEmpty()) {
                throw new IllegalArgumentException("Secret is required");
            }
            
            // 构建签名内容（字节数组方式）
            byte[] timestampBytes = timestamp.getBytes(StandardCharsets.UTF_8);
            byte[] nonceBytes = nonce.getBytes(StandardCharsets.UTF_8);
            // A null query string and an empty one both add zero bytes.
            byte[] queryBytes = (queryString != null && !queryString.isEmpty()) 
                ? queryString.getBytes(StandardCharsets.UTF_8) 
                : new byte[0];
            
            // 计算总长度并创建content字节数组
            int totalLength = timestampBytes.length + nonceBytes.length + queryBytes.length 
                + (bodyBytes != null ? bodyBytes.length : 0);
            byte[] content = new byte[totalLength];
            
            int pos = 0;
            System.arraycopy(timestampBytes, 0, content, pos, timestampBytes.length);
            pos += timestampBytes.length;
            System.arraycopy(nonceBytes, 0, content, pos, nonceBytes.length);
            pos += nonceBytes.length;
            // Empty parts are skipped. pos is not advanced after the body because the body is
            // always the last part.
            if (queryBytes.length > 0) {
                System.arraycopy(queryBytes, 0, content, pos, queryBytes.length);
                pos += queryBytes.length;
            }
            if (bodyBytes != null && bodyBytes.length > 0) {
                System.arraycopy(bodyBytes, 0, content, pos, bodyBytes.length);
            }
            
            // 使用 HMAC-SHA256 计算签名
            Mac mac = Mac.getInstance(HMAC_SHA256);
            SecretKeySpec secretKeySpec = new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), HMAC_SHA256);
            mac.init(secretKeySpec);
            
            byte[] signatureBytes = mac.doFinal(content);
            
            // Base64 编码
            return Base64.getEncoder().encodeToString(signatureBytes);
            
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            // Any JCA checked exception is wrapped as a RuntimeException. verifySignature turns
            // that into false.
            throw new RuntimeException("Failed to calculate signature", e);
        }
    }

    /**
     * Signs and then verifies one sample request with the same inputs. It should print a Base64
     * string and then true.
     */
    public static void main(String[] args) {
        String timestamp = String.valueOf(Instant.now().toEpochMilli());
        String nonce = UUID.randomUUID().toString();

        String signature = calculateSignature("sk-456",timestamp,nonce,"queryString","body");
        System.out.println(signature);

        boolean b = verifySignature("sk-456", signature, timestamp, nonce, "queryString", "body");
        System.out.println(b);

    }
}
