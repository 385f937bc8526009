package com.galritor.agile.framework.core.context.biz;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class JaCoreContextEntity {

    /**
     * Key under which this entity is stored; the Header constants below are the header names
     * paired with the fields beneath them.
     */
    public static final String Key = "JaCoreContext";

    /**
     * Lombok generates getters, setters, a builder and no-arg and all-args constructors; static
     * constants are excluded from the builder and constructors, and unset fields stay null.
     */
    public static final String HeaderRequestId = "ja-req-id";
    /**
     * 请求ID
     */
    private String reqId;

    public static final String HeaderTimestamp = "ja-timestamp";
    /**
     * 开始时间戳
     */
    private String sTime;

    /**
     * Request and response timestamp headers have no matching field here.
     */
    public static final String HeaderReqTimestamp = "ja-req-timestamp";

    public static final String HeaderRespTimestamp = "ja-resp-timestamp";

    public static final String HeaderSourceIp = "ja-s-ip";
    /**
     * 源IP
     */
    private String sIp;

    /**
     * 环境
     */
    private String env;

    public static final String HeaderUpstreamServerName = "ja-us-name";
    /**
     * 上游服务名
     */
    private String usName;

    public static final String HeaderUpstreamServerIP = "ja-us-ip";
    /**
     * 上游服务IP
     */
    private String usIp;

    public static final String HeaderUpstreamServerPod = "ja-us-pod";
    /**
     * 上游服务POD名
     */
    private String usPod;

    /**
     * 下游服务名
     */
    private String dsName;

    /**
     * 下游服务IP
     */
    private String dsIp;
}
