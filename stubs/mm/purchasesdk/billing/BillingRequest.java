// Stand-in for the China Mobile MM purchase SDK: the billing request BillingProcessor fills from the
// order's bundle.
package mm.purchasesdk.billing;

public class BillingRequest {
    private String dyMark;
    private String checkAnswer;
    private String checkId;
    private String password;
    private String randomPwd;
    private String sessionId;
    private int orderCount;
    private boolean multiSubs;
    private boolean needPasswd;
    private boolean needInput;

    public void setDyMark(String dyMark) {
        this.dyMark = dyMark;
    }

    public void setCheckAnswer(String checkAnswer) {
        this.checkAnswer = checkAnswer;
    }

    public void setCheckId(String checkId) {
        this.checkId = checkId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRandomPwd(String randomPwd) {
        this.randomPwd = randomPwd;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public void setMultiSubs(boolean multiSubs) {
        this.multiSubs = multiSubs;
    }

    public void setNeedPasswd(boolean needPasswd) {
        this.needPasswd = needPasswd;
    }

    public void setNeedInput(boolean needInput) {
        this.needInput = needInput;
    }
}
