// Stand-in for com.kakao.network.ErrorResult (Kakao SDK): a failed request's message.
package com.kakao.network;

public class ErrorResult {
    private final String m_strErrorMessage;

    public ErrorResult(String errorMessage) {
        m_strErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return m_strErrorMessage;
    }
}
