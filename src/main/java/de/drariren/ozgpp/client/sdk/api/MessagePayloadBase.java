/*
 * Holds the shared builder state together with one payload description, and turns them into the
 * request body stream for a file upload when asked.
 */
package de.drariren.ozgpp.client.sdk.api;

import de.drariren.ozgpp.client.sdk.api.impl.BuilderState;
import de.drariren.ozgpp.client.sdk.api.impl.Payload;
import de.drariren.ozgpp.client.sdk.api.impl.PayloadEncoder;

import java.io.InputStream;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

/**
 * Basisklasse für die Nutzdaten einer Nachricht.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class MessagePayloadBase {
    protected final BuilderState internal;
    protected final Payload payload;

    /**
     * Builds a new PayloadEncoder from the shared state on each call and hands it this payload.
     */
    public final InputStream fileUploadRequestBodyStream() throws ClientSdkException {
        return new PayloadEncoder(internal).encode(payload);
    }

}
