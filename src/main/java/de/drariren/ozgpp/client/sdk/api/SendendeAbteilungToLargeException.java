/*
 * Confidential metadata error for an over-long SendendeAbteilung value; message only.
 */
package de.drariren.ozgpp.client.sdk.api;

public class SendendeAbteilungToLargeException extends ConfidentialMetaDataException {

    public SendendeAbteilungToLargeException(String msg) {
        super(msg);
    }

}
