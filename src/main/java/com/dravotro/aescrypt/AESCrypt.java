/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding, passing ciphertext as hex.
 * Key and InitVector must be set first. Each call builds the key and IV from the UTF-8 bytes of
 * those strings, and any failure becomes a short toast and a null result.
 */
package com.dravotro.aescrypt;

import android.util.Log;
import android.widget.Toast;

import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.errors.YailRuntimeError;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

public class AESCrypt extends AndroidNonvisibleComponent implements Component {
    private String iv = "";
    private String key = "";

    public AESCrypt(ComponentContainer container) {
        super(container.$form());
        Log.i("AESCrypt","Initialized");
    }

    /**
     * Its UTF-8 bytes become the AES key, so they must be 16, 24 or 32 bytes long; a 16-character
     * ASCII key gives AES-128.
     */
    public void Key(String newKey) {
        key = newKey;
    }

    /**
     * The CBC IV must be exactly 16 bytes once encoded as UTF-8.
     */
    public void InitVector(String newIV) {
        iv = newIV;
    }

    public String Decrypt(String input) {
        String result = null;
        try {
            if(key.isEmpty() || iv.isEmpty()){
                // This is thrown inside the try, so it ends in the catch below as a toast, not as
                // a block error.
                throw new YailRuntimeError("First fill the key and Iv","Invalid Key");
            }
            IvParameterSpec iv = new IvParameterSpec(this.iv.getBytes("UTF-8"));
            SecretKeySpec skeySpec = new SecretKeySpec(this.key.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            // The input must be an even-length hex string, and the decrypted bytes are read back
            // with the platform default charset.
            byte[] results = cipher.doFinal(Hex.decodeHex(input.toCharArray()));
            result = new String(results);
        } catch (Exception ex) {
            Toast.makeText(form,ex.getMessage(),Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
        return result;
    }

    public String Encrypt(String clear) {
        String encryptedHex = null;
        try {
            if(key.isEmpty() || iv.isEmpty()){
                throw new YailRuntimeError("First fill the key and Iv","Invalid Key");
            }
            IvParameterSpec iv = new IvParameterSpec(this.iv.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec skeySpec = new SecretKeySpec(this.key.getBytes(StandardCharsets.UTF_8), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            // PKCS5 pads to whole 16-byte blocks: 5 bytes of text give 16 bytes and 32 hex
            // characters, and 16 bytes give 32 bytes and 64 hex characters.
            byte[] encrypted = cipher.doFinal(clear.getBytes());
            encryptedHex = new String(Hex.encodeHex(encrypted));
        } catch (Exception ex) {
            Toast.makeText(form,ex.getMessage(),Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
        return encryptedHex;

    }
}
