/*
 * Checks that Encription gives back any text it encrypted, including empty, non-ASCII and
 * multi-line text, and that decrypting under another key or decrypting text it never produced
 * throws IllegalArgumentException.
 */
package com.pelravel.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class EncriptionTest extends AppTestCase {
    @Test
    public void decryptGivesBackWhatWasEncryptedAndNeedsTheSameKey() {
        Encription encription = new Encription("key");
        for (String plain : new String[]{"", "p@ss wörd", "a_____b\nc"}) {
            String encrypted = encription.encrypt(plain);
            assertNotEquals(plain, encrypted);
            // A new instance built from the same key must decrypt the text, so decryption can
            // depend only on the key and not on state held by the encrypting instance.
            assertEquals(plain, new Encription("key").decrypt(encrypted));
        }
        assertThrows(IllegalArgumentException.class, () -> new Encription("other").decrypt(encription.encrypt("secret")));
        assertThrows(IllegalArgumentException.class, () -> encription.decrypt("not encrypted"));
    }
}
