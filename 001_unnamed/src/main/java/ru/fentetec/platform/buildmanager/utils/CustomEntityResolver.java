package ru.fentetec.platform.buildmanager.utils;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class CustomEntityResolver implements EntityResolver {

    // Serves the Java properties DTD from a local file instead of fetching it
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        InputSource source = null;
        // Any other system ID gets null, which leaves the parser to resolve it its usual way.
        if (systemId.equals("http://java.sun.com/dtd/properties.dtd")) {
            source = new InputSource("properties.dtd");
        }
        return source;
    }

}
