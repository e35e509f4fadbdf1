package com.bea.sync.read;

/**
 * Stand-in for the host framework's BaseModelIdentifier: a model identifier that is only a name.
 */
public class BaseModelIdentifier implements ModelIdentifier {

    private final String name;

    public BaseModelIdentifier(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
