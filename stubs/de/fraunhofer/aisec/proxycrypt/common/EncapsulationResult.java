/*
 * Stand-in for the proxy re-encryption library de.fraunhofer.aisec.proxycrypt, which no registry
 * serves: only the members that this SDK calls.
 */
package de.fraunhofer.aisec.proxycrypt.common;

import javax.crypto.SecretKey;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * A fresh symmetric key and that key encapsulated for the holder of a public key.
 */
@Getter
@RequiredArgsConstructor
public class EncapsulationResult {
    private final SecretKey key;
    private final byte[] encapsulation;
}
