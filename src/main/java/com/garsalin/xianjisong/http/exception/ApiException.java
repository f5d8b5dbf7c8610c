/*
 * Exception whose numeric code chooses the text that getMessage returns, falling back to the
 * detail message, and then to a fixed text when that is empty.
 */
package com.garsalin.xianjisong.http.exception;

import java.io.Serializable;

public class ApiException extends Exception implements Serializable {
    /**
     * The codes 100 to 105 are the values getMessage switches on; any other code takes the default
     * branch.
     */
    public static final int API_NETWORK_ERROR = 100;
    public static final int API_DECIPHER_ERROR = 101;
    public static final int API_DESERIALIZE_ERROR = 102;
    public static final int API_DATA_ERROR = 103;
    public static final int API_RESPONSE_EMPTY = 104;
    public static final int API_RESERIALIZER_EMPTY = 105;

    /**
     * This stays 0 for the no-argument constructor and for the int constructor, so getMessage goes
     * to the default branch.
     */
    private int code;
    public ApiException(){}

    public ApiException(int resID){
    }

    public ApiException(int code, String detailMessage) {
        super(detailMessage);
        this.code = code;
    }

    @Override
    public String getMessage() {

        String message;

        // For example, code 100 with detail "timeout" returns the fixed network text and ignores
        // the detail, while code 103 or 104 with "bad" returns "bad".
        switch (code){
            case API_NETWORK_ERROR:
                message = "网络异常";
                break;
            case API_DECIPHER_ERROR:
                message = "解密异常";
                break;
            case API_DESERIALIZE_ERROR:
                message = "解析异常";
                break;
            case API_DATA_ERROR:
                message = super.getMessage();
                break;
            case API_RESERIALIZER_EMPTY:
                message = "无解析器";
                break;
            default:
                message = super.getMessage();
                break;
        }

        // This catches a null or empty detail from the pass-through branches, so the caller never
        // gets an empty message.
        if (message == null || "".equals(message))
            message = "未知异常";

        return message;
    }
}
