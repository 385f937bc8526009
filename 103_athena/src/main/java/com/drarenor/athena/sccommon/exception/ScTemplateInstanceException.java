/*
 * ScException subtype that can also record which work instance (wid) and node instance (rid)
 * failed; ErrorMessageSender copies both into the alarm's custom fields and appends them to its
 * text.
 */
package com.drarenor.athena.sccommon.exception;

import com.drarenor.athena.sccommon.constant.IErrorCodeEnum;

public class ScTemplateInstanceException extends ScException {

    private static final long serialVersionUID = 5187491051919968935L;

    /**
     * 记录发生异常的工作实例编号
     */
    private String wid;
    /**
     * 记录发生异常的节点实例编号
     */
    private String rid;

    /**
     * Constructors without wid and rid leave both null, which ErrorMessageSender then prints as
     * "wid = null, rid = null".
     */
    public ScTemplateInstanceException(IErrorCodeEnum errorCodeEnum) {
        super(errorCodeEnum);
    }
    public ScTemplateInstanceException(IErrorCodeEnum errorCodeEnum, Throwable cause) {
        super(errorCodeEnum, cause);
    }

    /**
     * A single String after the code is the message, not an id.
     */
    public ScTemplateInstanceException(IErrorCodeEnum errorCodeEnum, String message) {
        super(errorCodeEnum, message);
    }

    public ScTemplateInstanceException(IErrorCodeEnum errorCodeEnum, String message, Throwable cause) {
        super(errorCodeEnum, message, cause);
    }

    /**
     * Both Strings here are ids, wid first and then rid; to pass a message as well use the
     * three-String overload below, whose order is message, wid, rid.
     */
    public ScTemplateInstanceException(IErrorCodeEnum errorCodeEnum, String wid, String rid) {
        super(errorCodeEnum);
        this.wid = wid;
        this.rid = rid;
    }

    public ScTemplateInstanceException(IErrorCodeEnum errorCodeEnum, String wid, String rid, Throwable cause) {
        super(errorCodeEnum, cause);
        this.wid = wid;
        this.rid = rid;
    }

    public ScTemplateInstanceException(IErrorCodeEnum errorCodeEnum, String message, String wid, String rid) {
        super(errorCodeEnum, message);
        this.wid = wid;
        this.rid = rid;
    }

    public ScTemplateInstanceException(IErrorCodeEnum errorCodeEnum, String message, String wid, String rid, Throwable cause) {
        super(errorCodeEnum, message, cause);
        this.wid = wid;
        this.rid = rid;
    }



    public String getWid() {
        return wid;
    }
    public String getRid() {
        return rid;
    }

}
