/*
 * A checked exception that carries only a message, with no other state.
 */
package cn.pp.custom;

/**
 * Thrown when the password keypad cannot be shown.
 */
public class PwdKeyboardException extends Exception {

    public PwdKeyboardException(String message) {
        super(message);
    }
}
