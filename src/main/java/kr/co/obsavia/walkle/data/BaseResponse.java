/*
 * Holds the two fields that Gson fills from the JSON keys resultCode and resultMsg of every server
 * answer. Subclasses such as CommentResponse inherit them and add their own payload. The setters
 * let code build an answer by hand.
 */
package kr.co.obsavia.walkle.data;

import com.google.gson.annotations.SerializedName;

/**
 * The result code and message that every server answer carries.
 */
public class BaseResponse {

    @SerializedName("resultCode")
    protected String resultCode;

    @SerializedName("resultMsg")
    protected String resultMsg;

    public BaseResponse() {
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }
}
