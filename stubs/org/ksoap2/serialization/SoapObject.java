package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ksoap2's SoapObject: a named element whose properties, in order, are its child
 * elements. toString gives "name{p1=v1; p2=v2; }".
 */
public class SoapObject {

    final String namespace;
    final String name;
    final List<String> propertyNames = new ArrayList<>();
    final List<Object> propertyValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    public boolean hasProperty(String name) {
        return propertyNames.contains(name);
    }

    public Object getProperty(int index) {
        return propertyValues.get(index);
    }

    /**
     * A name that is not a property throws IndexOutOfBoundsException here, whereas ksoap2 throws a
     * RuntimeException naming the illegal property.
     */
    public String getPropertyAsString(String name) {
        return String.valueOf(propertyValues.get(propertyNames.indexOf(name)));
    }

    public int getPropertyCount() {
        return propertyValues.size();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (int i = 0; i < propertyValues.size(); i++)
            sb.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
        return sb.append('}').toString();
    }
}
