/*
 * Raised when reading letter body content fails; carries only a message.
 */
package de.drariren.ozgpp.client.sdk.api;

public class LetterBodyException extends ClientSdkException {

    public LetterBodyException(String msg) {
        super(msg);
    }

}
