package de.drariren.ozgpp.client.sdk.api.impl;

import lombok.Value;

/**
 * One entry of a Leika code list: its code key and the name it stands for.
 */
@Value
public class LeikaItem {
    String key;
    String value;
}
