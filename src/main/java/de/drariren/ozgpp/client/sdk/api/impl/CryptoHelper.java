/*
 * Supplies the crypto steps for payloads: AES-GCM stream encryption through the BouncyCastle
 * provider, optional deflate compression before encryption, and encapsulation of a new symmetric
 * key under the recipient's pre public key. The provider must be registered before any lookup by
 * the name "BC"; the static block does this on class load, ahead of every method here.
 */
package de.drariren.ozgpp.client.sdk.api.impl;

import de.fraunhofer.aisec.proxycrypt.common.EncapsulationResult;
import de.fraunhofer.aisec.proxycrypt.selvi.SelviPublicKey;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.Security;
import java.util.zip.DeflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

@UtilityClass
public final class CryptoHelper {

    public static final String ALGORITHM_PRE = "https://eprint.iacr.org/2018/1136";

    public static final String ALGORITHM_AES_GCM_JCA_JCE = "AES/GCM/NoPadding";

    public static final int IV_BYTES_LENGTH = 12;
    public static final String SECURITY_PROVIDER_NAME = "BC";
    public static final String SECURE_RANDOM_ALGORITHM = "DEFAULT";

    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Splits "AES/GCM/NoPadding" on "/" into AES, GCM and NoPadding, then returns index 1
     * lowercased: "gcm".
     */
    public static String getSymEncryptionMode() {
        return ALGORITHM_AES_GCM_JCA_JCE.split("/")[1].toLowerCase();
    }

    /**
     * Erzeugt einen zufälligen 12 Byte langen IV, welcher vor dem folgenden (optional komprimierten) cipherText steht.
     *
     * @throws GeneralSecurityException
     */
    public static InputStream encryptContent(InputStream data, Key symmetricKey, boolean compressed) throws GeneralSecurityException {
        // A new random IV on each call: one symmetric key serves every payload of a composer, and
        // GCM must not repeat an IV under the same key.
        byte[] initializationVector = createRandomBytes(IV_BYTES_LENGTH);
        Cipher cipher = Cipher.getInstance(ALGORITHM_AES_GCM_JCA_JCE, SECURITY_PROVIDER_NAME);

        IvParameterSpec algoParamSpec = new IvParameterSpec(initializationVector);
        cipher.init(Cipher.ENCRYPT_MODE, symmetricKey, algoParamSpec);
        CipherInputStream cipherInputStream;
        // Compression runs before encryption, since ciphertext no longer compresses; both layers
        // are lazy, so the work happens as the result is read.
        if (compressed) {
            DeflaterInputStream deflatedData = new DeflaterInputStream(data);
            cipherInputStream = new CipherInputStream(deflatedData, cipher);
        } else {
            cipherInputStream = new CipherInputStream(data, cipher);
        }
        // Output layout: 12 IV bytes, then the ciphertext, with the GCM tag added once the cipher
        // stream reaches the end of its input.
        return new SequenceInputStream(new ByteArrayInputStream(initializationVector), cipherInputStream);
    }

    /**
     * encapsulate symmetric key by given proxy public key.
     *
     */
    public static EncapsulationResult createEncapsulationResultByEncrypt2(@NonNull byte[] prePublicKey) {
        // A null key is rejected by @NonNull with NullPointerException; the key object is closed
        // after encrypt2 returns.
        try (SelviPublicKey selviPublicKey = new SelviPublicKey(prePublicKey)) {
            return selviPublicKey.encrypt2();
        }
    }

    private static byte[] createRandomBytes(int length) throws GeneralSecurityException {
        SecureRandom random = SecureRandom.getInstance(SECURE_RANDOM_ALGORITHM, SECURITY_PROVIDER_NAME);
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

}
