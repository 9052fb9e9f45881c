/*
 * Serialises the confidential metadata of a message into XML: attachment item types first, then
 * structured-data item types, then the free metadata items converted into item types, all inside
 * one ConfidentialMetaData element and returned as an in-memory stream. The JAXB context is built
 * once when the class loads and is then shared; if it cannot be built, class initialization fails.
 */
package de.drariren.ozgpp.client.sdk.api.impl;

import de.drariren.ozgpp.client.sdk.api.ClientSdkException;
import de.drariren.ozgpp.client.sdk.api.ConfidentialMetaDataItem;
import de.drariren.ozgpp.message.ConfidentialMetaData;
import de.drariren.ozgpp.message.ConfidentialMetaDataItemType;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;

import lombok.SneakyThrows;

@SuppressWarnings("restriction")
public class ConfidentialMetaDataMarshaller {
    private final static JAXBContext jaxbContext;
    static {
        try {
            jaxbContext = JAXBContext.newInstance(ConfidentialMetaData.class);
        } catch (JAXBException e) {
            throw new ClientSdkException("Cannot create JAXB context", e);
        }
    }

    @SneakyThrows
    public InputStream marshal(List<ConfidentialMetaDataItemType> attachmentPayloadAttributesList,
                               List<ConfidentialMetaDataItemType> structuredDataPayloadAttributesList,
                               Collection<ConfidentialMetaDataItem> metaDataItems) {
        ConfidentialMetaData cmd = new ConfidentialMetaData();
        for (ConfidentialMetaDataItemType payloadAttributes : attachmentPayloadAttributesList) {
            cmd.getConfidentialMetaDataItems().add(payloadAttributes);
        }
        for (ConfidentialMetaDataItemType payloadAttributes : structuredDataPayloadAttributesList) {
            cmd.getConfidentialMetaDataItems().add(payloadAttributes);
        }

        for (ConfidentialMetaDataItem metaDataItem : metaDataItems) {
            // Each free item becomes an item type holding its code string, its codelist URI and
            // its value.
            ConfidentialMetaDataItemType item = XheUtil.confidentialMetaDataItemTypeBuilder()
                                                       .code(metaDataItem.getCode().code)
                                                       .uri(metaDataItem.getCodelistUri())
                                                       .value(metaDataItem.getValue())
                                                       .build();
            cmd.getConfidentialMetaDataItems().add(item);
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // A fresh Marshaller on each call, since JAXB marshallers are not thread-safe while the
        // shared context is.
        Marshaller marshaller = jaxbContext.createMarshaller();
        // Fragment mode leaves out the leading XML declaration.
        marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
        marshaller.marshal(cmd, outputStream);
        // The whole document is buffered in memory before it is handed back.
        return new ByteArrayInputStream(outputStream.toByteArray());
    }

}
