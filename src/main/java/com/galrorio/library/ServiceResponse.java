package com.galrorio.library;

/**
 * The result of one APIRequest: the response text (or a Location header) as data, and on failure
 * the kind of failure and its message.
 */
public class ServiceResponse {

    public enum ResponseExceptionType {
        NONE, TOKEN_EXPIRED, CONFLICT, NOT_FOUND, CONNECTION_TIMEOUT, INTERNAL_ERROR, BAD_REQUEST, OTHER, UNKONWN, IOEXCEPTION, NOCONNECTION
    }

    private Object data;
    private String exceptionMessage;
    private ResponseExceptionType responseExceptionType;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getExceptionMessage() {
        return exceptionMessage;
    }

    public void setExceptionMessage(String exceptionMessage) {
        this.exceptionMessage = exceptionMessage;
    }

    public ResponseExceptionType getResponseExceptionType() {
        return responseExceptionType;
    }

    public void setResponseExceptionType(ResponseExceptionType responseExceptionType) {
        this.responseExceptionType = responseExceptionType;
    }
}
