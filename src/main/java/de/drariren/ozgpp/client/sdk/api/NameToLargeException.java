/*
 * Signals a name over its length limit, such as StructuredData names above 255 characters.
 */
package de.drariren.ozgpp.client.sdk.api;

public class NameToLargeException extends AttachmentException {

    public NameToLargeException(String msg) {
        super(msg);
    }

}
