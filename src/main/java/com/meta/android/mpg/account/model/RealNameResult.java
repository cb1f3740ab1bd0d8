package com.meta.android.mpg.account.model;

/**
 * Outcome of a real-name verification: code 200 is a pass, 10 the user closed the dialog, any
 * other code is the server's refusal with its message.
 */
public class RealNameResult {
    private final int code;
    private final String returnMsg;

    /**
     * msg is the server's message, or the failure message when the request failed.
     */
    public RealNameResult(int code, String msg) {
        this.code = code;
        this.returnMsg = msg;
    }

    public boolean isSuccess() {
        // Only 200 passes; 10, for a closed dialog, fails like every server refusal.
        return code == 200;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    /**
     * The verified identity the server keeps on the account; the card number comes masked.
     */
    public static class AuthInfo {
        private int verifyStatus;
        private int age;
        private String realName;
        private String cardNo;

        public void setVerifyStatus(int verifyStatus) {
            this.verifyStatus = verifyStatus;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public String getRealName() {
            return realName;
        }

        public String getCardNo() {
            return cardNo;
        }
    }
}
