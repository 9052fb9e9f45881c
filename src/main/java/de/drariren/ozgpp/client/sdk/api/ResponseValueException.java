/*
 * Confidential metadata error for a rejected response value; carries message only.
 */
package de.drariren.ozgpp.client.sdk.api;

public class ResponseValueException extends ConfidentialMetaDataException {

    public ResponseValueException(String msg) {
        super(msg);
    }

}
