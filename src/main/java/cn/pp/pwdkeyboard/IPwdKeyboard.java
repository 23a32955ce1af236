package cn.pp.pwdkeyboard;

/**
 * Receives the keypad's result when it closes.
 */
public interface IPwdKeyboard {

    /**
     * @param pwd   the encrypted password, or "" with fewer than six digits
     * @param count the number of digits typed
     * @param code  why the keypad closed: 1 confirm, 4 back
     */
    void onDismiss(String pwd, int count, int code);
}
