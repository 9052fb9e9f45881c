/*
 * Confidential metadata error for a rejected response address value; message only.
 */
package de.drariren.ozgpp.client.sdk.api;

public class ResponseAddressValueException extends ConfidentialMetaDataException {

    public ResponseAddressValueException(String msg) {
        super(msg);
    }
}
