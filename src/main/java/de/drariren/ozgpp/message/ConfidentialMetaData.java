package de.drariren.ozgpp.message;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * Root element of the confidential metadata payload: the attachment and structured-data attributes
 * and the free metadata items, in the order they are added.
 */
@XmlRootElement(name = "ConfidentialMetaData")
@XmlAccessorType(XmlAccessType.FIELD)
@Getter
public class ConfidentialMetaData {
  @XmlElement(name = "ConfidentialMetaDataItem")
  private final List<ConfidentialMetaDataItemType> confidentialMetaDataItems = new ArrayList<>();
}
