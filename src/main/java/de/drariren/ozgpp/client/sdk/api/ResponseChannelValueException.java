/*
 * Confidential metadata error for a rejected response channel value; message only.
 */
package de.drariren.ozgpp.client.sdk.api;

public class ResponseChannelValueException extends ConfidentialMetaDataException {

    public ResponseChannelValueException(String msg) {
        super(msg);
    }
}
