/*
 * Loads code lists into memory once and answers lookups by code list URI and code key. The
 * singleton is created on the first getInstance call through the holder class, whose
 * initialization the JVM runs only once. The constructor reads leika.properties, where each entry
 * names a classpath file and the URI it is stored under, then loads each file as code-to-text
 * pairs. A loading failure surfaces as ExceptionInInitializerError from that first call.
 */
package de.drariren.ozgpp.client.sdk.api.impl;

import de.drariren.ozgpp.client.sdk.api.ClientSdkException;
import de.drariren.ozgpp.client.sdk.api.ConfidentialMetaDataItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Collectors;

public class LeikaUtil {
    private static class LeikaUtilHolder {
        private static final LeikaUtil INSTANCE = new LeikaUtil();
    }

    /**
     * Maps each URI to that list's code map; it is filled only during construction and only read
     * afterwards.
     */
    private final ConcurrentMap<String, Map<String, String>> leiKaMap = new ConcurrentHashMap<>(5);

    private LeikaUtil() {
        loadLeiKaCodeLists();
    }

    public static LeikaUtil getInstance() {
        return LeikaUtilHolder.INSTANCE;
    }

    private void loadLeiKaCodeLists() {
        Properties leikaProperties = getLeikaProperties();
        // Key is the file name and value the URI; two entries with the same URI keep whichever is
        // read last, and Properties iteration order is unspecified.
        leikaProperties.forEach((key, value) -> readLeikaPropertyFile((String)key, (String)value));
    }

    public boolean uriExists(String uri) {
        return leiKaMap.containsKey(uri);
    }

    public List<String> getAllUri() {
        return new ArrayList<>(leiKaMap.keySet());
    }

    /**
     * An unknown URI gives an empty list rather than null; each call builds a new list.
     */
    public List<LeikaItem> getAllCodesForUri(String uri) {
        Map<String, String> codekeyMap = leiKaMap.get(uri);
        List<LeikaItem> items = new ArrayList<>();
        if (codekeyMap != null) {
            codekeyMap.forEach((k, v) -> {
                items.add(new LeikaItem(k, v));
            });
        }
        return items;
    }

    /**
     * False both for an unknown URI and for a missing code.
     */
    public boolean codeKeyExists(String uri, String codeKey) {
        Map<String, String> codekeyMap = leiKaMap.get(uri);
        if (codekeyMap == null) {
            return false;
        }
        return codekeyMap.containsKey(codeKey);
    }

    /**
     * load leika.properties from resources
     */
    private Properties getLeikaProperties() {
        Properties leikaProperties = new Properties();
        // Properties.load(InputStream) reads this file as ISO 8859-1, unlike the code list files,
        // which are read as UTF-8 below.
        try (InputStream input = ConfidentialMetaDataItem.class.getClassLoader().getResourceAsStream("leika.properties")) {
            // A missing resource raises ClientSdkException here; the catch below does not take it,
            // since it catches only IOException.
            if (input == null) {
                throw new ClientSdkException("Unable to find leika.properties");
            }
            leikaProperties.load(input);
        } catch (IOException ex) {
            throw new ClientSdkException("Leika Prperties not found", ex);
        }
        return leikaProperties;
    }

    /**
     * read leikaFilename in classpath
     */
    private void readLeikaPropertyFile(String leikaFilename, String urn) {
        // A listed file that is missing fails with NullPointerException carrying the file name,
        // not with ClientSdkException.
        try (InputStreamReader leikaInput = new InputStreamReader(Objects.requireNonNull(LeikaUtil.class.getClassLoader()
                                                                                                        .getResourceAsStream(leikaFilename),
                                                                                         String.format("can't find file '%s' in classpath", leikaFilename)),
                                                                  StandardCharsets.UTF_8)) {
            Properties leikaPropertyMap = new Properties();
            leikaPropertyMap.load(leikaInput);

            // Copies every property into a plain map of code key to text, replacing any earlier
            // map stored under the same URI.
            leiKaMap.put(urn, leikaPropertyMap.stringPropertyNames()
                                              .stream()
                                              .collect(Collectors.toMap(k -> k, leikaPropertyMap::getProperty)));
        } catch (IOException ex) {
            throw new ClientSdkException("Leika file not found", ex);
        }
    }
}
