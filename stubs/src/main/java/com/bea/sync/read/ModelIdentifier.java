package com.bea.sync.read;

/**
 * Stand-in for the host framework's ModelIdentifier: names one model an endpoint can read.
 */
public interface ModelIdentifier {

    String getName();
}
