package com.galrorio.bean;

/**
 * The "Request" part of the push-alarm answer.
 */
public class NotifyRequest {

    private String status;
    private String message;
}
