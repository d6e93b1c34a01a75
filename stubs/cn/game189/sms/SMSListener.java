// Stand-in for China Telecom's SMS billing SDK: the listener of a fee's result.
package cn.game189.sms;

public interface SMSListener {
    void smsOK(String feeName);

    void smsFail(String feeName, int errorCode);

    void smsCancel(String feeName, int errorCode);
}
