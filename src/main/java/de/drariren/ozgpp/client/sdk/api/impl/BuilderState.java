/*
 * Per-composer state shared by every payload builder: the public key, the symmetric key and its
 * encapsulated form, the encrypt flag, and two independent counters that hand out attachment and
 * structured-data numbers.
 */
package de.drariren.ozgpp.client.sdk.api.impl;

import javax.crypto.SecretKey;

import lombok.Getter;

public class BuilderState {
    @Getter
    private final byte[] fpfPrePublicKey;
    @Getter
    private final SecretKey symmetricKey;
    @Getter
    private final byte[] encryptedKey;
    private int attachementIdCounter;
    private int structuredDataIdCounter;
    @Getter
    private final boolean encrypt;

    /**
     * Pre-increment: starting from the constructor's value 0, the first call returns 1, then 2;
     * attachments and structured data count separately.
     */
    public int nextAttachmentId() {
        return ++attachementIdCounter;
    }

    public int nextStructuredDataId() {
        return ++structuredDataIdCounter;
    }

    public BuilderState(byte[] fpfPrePublicKey,
                        SecretKey symmetricKey,
                        byte[] encryptedKey,
                        int attachementIdCounter,
                        int structuredDataIdCounter,
                        boolean encrypt) {
        super();
        this.fpfPrePublicKey = fpfPrePublicKey;
        this.symmetricKey = symmetricKey;
        this.encryptedKey = encryptedKey;
        this.attachementIdCounter = attachementIdCounter;
        this.structuredDataIdCounter = structuredDataIdCounter;
        this.encrypt = encrypt;
    }

}
