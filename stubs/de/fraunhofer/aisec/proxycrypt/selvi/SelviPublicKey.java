/*
 * Stand-in for the proxy re-encryption library de.fraunhofer.aisec.proxycrypt, which no registry
 * serves: only the members that this SDK calls. The pre public key is read as an X.509-encoded RSA
 * public key, and the symmetric key is encapsulated with RSA-OAEP from the JDK.
 */
package de.fraunhofer.aisec.proxycrypt.selvi;

import de.fraunhofer.aisec.proxycrypt.common.EncapsulationResult;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class SelviPublicKey implements AutoCloseable {

    public static final String KEY_ALGORITHM = "RSA";
    public static final String ENCAPSULATION_TRANSFORMATION = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";

    private final PublicKey publicKey;

    /**
     * @throws IllegalArgumentException when the bytes are no X.509-encoded RSA public key
     */
    public SelviPublicKey(byte[] prePublicKey) {
        try {
            publicKey = KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(new X509EncodedKeySpec(prePublicKey));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Invalid pre public key", e);
        }
    }

    /**
     * Creates a fresh 256-bit AES key and encrypts it for the holder of the public key.
     */
    public EncapsulationResult encrypt2() {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(256);
            SecretKey key = keyGenerator.generateKey();
            Cipher cipher = Cipher.getInstance(ENCAPSULATION_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return new EncapsulationResult(key, cipher.doFinal(key.getEncoded()));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot encapsulate symmetric key", e);
        }
    }

    /**
     * Holds no resource that needs releasing.
     */
    @Override
    public void close() {
    }
}
