/*
 * Drives the password keypad under Robolectric by installing a placeholder library file, building
 * the keyboard in a plain Activity, tapping key views found by their digit tags and recording what
 * the listener receives. The keypad is a dialog, so the helpers reach it through the latest shown
 * dialog and idle the main looper after showing it or pressing back, which lets posted work finish
 * before the asserts. Results are checked by decrypting the password with LibPPEncrypt and by
 * reading the KeyboardLayout singleton's views: the confirm button, the dots and how the keys are
 * grouped into rows.
 */
package cn.pp.pwdkeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import cn.pp.custom.PwdKeyboardException;
import cn.pp.layout.KeyboardLayout;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PPKeyboardTest {

    /**
     * Absolute path that the keyboard's init check looks at; one test deletes it, so every other
     * test recreates it through shown().
     */
    static final String LIBRARY = "/data/data/com.rentemex.mrblack2jixianzhuiji.a360/files/libpp_encrypt.so";
    private Activity activity;
    /**
     * The listener writes the password, the count and the code into slots 0, 1 and 2; the slots
     * stay null until it fires. JUnit builds a new instance per test, so results never carry over.
     */
    private final Object[] result = new Object[3];

    /** Puts a library file where InitKeyboard's check looks. */
    public static void installLibrary() throws Exception {
        File file = new File(LIBRARY);
        // Files.write does not create missing parent directories, so without mkdirs the write
        // would fail with NoSuchFileException.
        file.getParentFile().mkdirs();
        // The default open options create or truncate the file, so calling this once per test
        // simply overwrites it.
        Files.write(file.toPath(), new byte[] { 0x7f, 'E', 'L', 'F' });
    }

    /** Taps the keys of the keypad on screen. */
    public static void type(String digits) {
        // Only the most recently shown dialog is searched, so the keypad must be the latest one; a
        // character with no tagged key makes findViewWithTag return null and the click throw
        // NullPointerException.
        View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (char c : digits.toCharArray()) {
            panel.findViewWithTag(String.valueOf(c)).performClick();
        }
    }

    public static void pressBack() {
        // Only the down event is sent; idling then runs the back handling so the listener result
        // is in place when the method returns.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        // A fresh, fully set-up Activity per test serves as the keypad's host context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private PPKeyboard shown() throws Exception {
        // The library must exist before construction, since the first test shows that the
        // constructor already reports the init error.
        installLibrary();
        PPKeyboard keyboard = new PPKeyboard(activity);
        keyboard.setOnPwdKeyboardListener((pwd, count, code) -> {
            result[0] = pwd;
            result[1] = count;
            result[2] = code;
        });
        keyboard.pwdKeyboardShow();
        // Idling lets the dialog finish showing so its key views can be found by type().
        shadowOf(Looper.getMainLooper()).idle();
        return keyboard;
    }

    @Test
    public void withoutTheLibraryTheKeypadReportsItsInitError() {
        // delete just returns false if the file is already gone; either way the constructor shows
        // the error toast and pwdKeyboardShow throws.
        new File(LIBRARY).delete();
        PPKeyboard keyboard = new PPKeyboard(activity);
        assertEquals("密码键盘初始化错误，请重试！", ShadowToast.getTextOfLatestToast());
        assertThrows(PwdKeyboardException.class, keyboard::pwdKeyboardShow);
    }

    @Test
    public void sixDigitsAndConfirmGiveTheEncryptedPassword() throws Exception {
        PPKeyboard keyboard = shown();
        View confirm = KeyboardLayout.getInstance().confirmButton;
        type("12345");
        // Confirm stays disabled at five digits and turns on only at the sixth.
        assertFalse(confirm.isEnabled());
        type("6");
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        assertEquals("123456", new String(LibPPEncrypt.decrypt((String) result[0])));
        assertEquals(6, result[1]);
        // Confirm reports code 1; the back test below reports code 4.
        assertEquals(1, result[2]);
        assertFalse(keyboard.isPwdKeyboardShowing());
    }

    @Test
    public void backWithFewerDigitsGivesAnEmptyStringAndCodeFour() throws Exception {
        PPKeyboard keyboard = shown();
        type("12");
        pressBack();
        // Back after two digits gives an empty password but still reports the count of 2 with code
        // 4.
        assertArrayEquals(new Object[] { "", 2, 4 }, result);
        assertFalse(keyboard.isPwdKeyboardShowing());
    }

    @Test
    public void creditInfoIsEncrypted() throws Exception {
        String encrypted = shown().getCreditInfoEncrypt("6222020200112233");
        assertEquals("6222020200112233", new String(LibPPEncrypt.decrypt(encrypted)));
    }

    @Test
    public void extraDigitsAreIgnoredAndAReshowKeepsTheTypedOnes() throws Exception {
        PPKeyboard keyboard = shown();
        // Seven taps but the count stays 6, so the seventh is dropped.
        type("1234567");
        // Showing again while shown reports at once (before any idle) with code 4 and the six
        // typed digits. After idling, the sixth dot is filled, confirm is enabled and keys 0 and 3
        // sit in different rows, so the typed input is kept.
        keyboard.pwdKeyboardShow();
        assertEquals(4, result[2]);
        assertEquals(6, result[1]);
        assertEquals("123456", new String(LibPPEncrypt.decrypt((String) result[0])));
        shadowOf(Looper.getMainLooper()).idle();
        KeyboardLayout layout = KeyboardLayout.getInstance();
        assertEquals(0xff333333, ((GradientDrawable) layout.pwdDots[5].getDrawable()).getColor().getDefaultColor());
        assertTrue(layout.confirmButton.isEnabled());
        assertNotSame(layout.keys[0].getParent(), layout.keys[3].getParent());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapePutsFiveKeysInARow() throws Exception {
        shown();
        KeyboardLayout layout = KeyboardLayout.getInstance();
        assertSame(layout.keys[0].getParent(), layout.keys[4].getParent());
        assertNotSame(layout.keys[4].getParent(), layout.keys[5].getParent());
    }
}
