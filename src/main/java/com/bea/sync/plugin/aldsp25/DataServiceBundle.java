/*
 * Pairs one SCA Component with a list of wire strings that starts empty.
 */
package com.bea.sync.plugin.aldsp25;

import java.util.ArrayList;
import java.util.List;

import org.osoa.xmlns.sca.x10.Component;

class DataServiceBundle {
    Component component;
    List<String> wires = new ArrayList<String>();
}
