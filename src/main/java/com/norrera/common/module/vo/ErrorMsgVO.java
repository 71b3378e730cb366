package com.norrera.common.module.vo;

import java.util.List;

/**
 * An error body {"message": "..."} sent to JS; ErrorArrMsgVO reads {"message": ["...", ...]}.
 */
public class ErrorMsgVO {

    public String message;

    public static class ErrorArrMsgVO {
        public List<String> message;
    }
}
