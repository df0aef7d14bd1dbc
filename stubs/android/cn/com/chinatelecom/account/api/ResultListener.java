package cn.com.chinatelecom.account.api;

/**
 * Stand-in for China Telecom account sign-in (outside SDK, plain stand-in): the JSON answer.
 */
public interface ResultListener {
    void onResult(String response);
}
