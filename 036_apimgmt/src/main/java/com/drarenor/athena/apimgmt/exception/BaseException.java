package com.drarenor.athena.apimgmt.exception;

import com.drarenor.athena.apimgmt.enums.GenericStateEnum;

/**
 * 頂層異常基類
 */
public class BaseException extends Exception {

    /**
     * 物件序列化識別碼
     */
    private static final long serialVersionUID = 1L;
    /**
     * 狀態Enum物件
     */
    private GenericStateEnum stateEnum;
    /**
     * 原始異常物件
     */
    protected final Throwable gSourceException;

    // -------------------------- 構造函數 --------------------------

    /**
     * 建構子 - 接收參數: (狀態Enum物件)
     *
     * @param pStateEnum : 狀態Enum物件
     */
    public BaseException(final Class<?> pClazz, final GenericStateEnum pStateEnum) {
        // pClazz is accepted by every constructor but never stored or read, so passing any class,
        // or null, changes nothing here.
        super();
        this.setStateEnum(pStateEnum);
        // With no source exception the field stays null; it is final, so only a constructor can
        // set it.
        this.gSourceException = null;
    }

    /**
     * 建構子 - 接收參數: (異常訊息, 狀態Enum物件)
     *
     * @param pExceptionMsg : 異常訊息
     * @param pStateEnum    : 狀態Enum物件
     */
    public BaseException(String pExceptionMsg, final Class<?> pClazz, final GenericStateEnum pStateEnum) {
        super(pExceptionMsg);
        this.setStateEnum(pStateEnum);
        this.gSourceException = null;
    }

    /**
     * 建構子 - 接收參數: (原始異常物件, 狀態Enum物件)
     *
     * @param pSrcException : 原始異常物件
     * @param pStateEnum    : 狀態Enum物件
     */
    public BaseException(Throwable pSrcException, final Class<?> pClazz, final GenericStateEnum pStateEnum) {
        // Passing a Throwable alone makes the message its toString(), or null when the Throwable
        // itself is null.
        super(pSrcException);
        this.setStateEnum(pStateEnum);
        // The same Throwable is kept here and as getCause(), so both always refer to one object.
        this.gSourceException = pSrcException;
    }

    /**
     * 建構子 - 接收參數: (異常訊息, 原始異常物件, 狀態Enum物件)
     *
     * @param pExceptionMsg : 異常訊息
     * @param pSrcException : 原始異常物件
     * @param pStateEnum    : 狀態Enum物件
     */
    public BaseException(String pExceptionMsg, Throwable pSrcException, final Class<?> pClazz, final GenericStateEnum pStateEnum) {
        super(pExceptionMsg, pSrcException);
        this.setStateEnum(pStateEnum);
        this.gSourceException = pSrcException;
    }


    // -------------------------- Get、Set方法 --------------------------


    /**
     * 獲取 stateEnum 屬性值
     *
     * @return stateEnum 屬性值
     */
	public GenericStateEnum getStateEnum() {
		return stateEnum;
	}

	/**
     * 設定 stateEnum 屬性值
     *
     * @param pStateEnum 要設定的 stateEnum 屬性值
     */
	public void setStateEnum(GenericStateEnum pStateEnum) {
		// The state may be replaced after construction and accepts null; callers reading
		// getStateEnum() must allow for that.
		this.stateEnum = pStateEnum;
	}

}
