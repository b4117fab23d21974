/*
 * Checks AESCrypt encryption against a fixed ciphertext and a decryption round trip. It also
 * checks that a missing IV, or input that is not hex, yields null and a toast. Tests that expect
 * success call fillKeyAndIv first, because Encrypt and Decrypt need both the key and the IV set
 * beforehand.
 */
package com.dravotro.aescrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testing.RecordingForm;

@RunWith(RobolectricTestRunner.class)
public class AESCryptTest {
    // "Hello, App Inventor" under AES-128/CBC/PKCS5 with the key and IV below, made with openssl.
    private static final String CIPHER_HEX = "848f290dd91731299a21cf0b0052cf84a04145773c8327bb1bee042b50bd6f94";

    private final RecordingForm form = Robolectric.buildActivity(RecordingForm.class).setup().get();
    private final AESCrypt aes = new AESCrypt(form);

    private void fillKeyAndIv() {
        // Each value is 16 ASCII characters, which is the 16-byte key and IV that AES-128/CBC
        // needs.
        aes.Key("0123456789abcdef");
        aes.InitVector("fedcba9876543210");
    }

    @Test
    public void encryptGivesLowerCaseHex() {
        fillKeyAndIv();
        assertEquals(CIPHER_HEX, aes.Encrypt("Hello, App Inventor"));
    }

    @Test
    public void encryptWithoutKeyOrIvGivesNullAndAToast() {
        // Only the key is set and the IV is left empty, so Encrypt takes its missing-input path.
        aes.Key("0123456789abcdef");
        assertNull(aes.Encrypt("Hello"));
        assertEquals("First fill the key and Iv", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void decryptGivesTheTextBack() {
        fillKeyAndIv();
        assertEquals("Hello, App Inventor", aes.Decrypt(CIPHER_HEX));
    }

    @Test
    public void decryptOfTextThatIsNotHexGivesNullAndTheDecodersMessage() {
        fillKeyAndIv();
        assertNull(aes.Decrypt("nothex"));
        // Only the start of the toast is compared, since the decoder's message continues past this
        // prefix.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Illegal hexadecimal character"));
    }
}
