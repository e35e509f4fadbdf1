package com.bea.sync.model.wsdl;

import java.util.Iterator;

import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;

import noNamespace.WsdlSummaryDocument;
import noNamespace.WsdlSummaryDocument.WsdlSummary;

/**
 * Stand-in for the host framework's WSDLSummaryGenerator: sums up the port types, operations,
 * services and ports of one WSDL definition.
 */
public class WSDLSummaryGenerator {

    private final String relativeURI;
    private final Definition definition;

    public WSDLSummaryGenerator(String relativeURI, Definition definition) {
        this.relativeURI = relativeURI;
        this.definition = definition;
    }

    public WsdlSummaryDocument generateWSDLSummary() {
        WsdlSummaryDocument document = WsdlSummaryDocument.Factory.newInstance();
        WsdlSummary summary = document.addNewWsdlSummary();
        summary.setUri(relativeURI);
        if (definition.getTargetNamespace() != null) {
            summary.setTargetNamespace(definition.getTargetNamespace());
        }
        for (Iterator types = definition.getPortTypes().values().iterator(); types.hasNext(); ) {
            PortType portType = (PortType) types.next();
            WsdlSummary.PortType summaryPortType = summary.addNewPortType();
            summaryPortType.setName(portType.getQName().getLocalPart());
            for (Iterator operations = portType.getOperations().iterator(); operations.hasNext(); ) {
                summaryPortType.addOperation(((Operation) operations.next()).getName());
            }
        }
        for (Iterator services = definition.getServices().values().iterator(); services.hasNext(); ) {
            Service service = (Service) services.next();
            WsdlSummary.Service summaryService = summary.addNewService();
            summaryService.setName(service.getQName().getLocalPart());
            for (Iterator ports = service.getPorts().values().iterator(); ports.hasNext(); ) {
                summaryService.addPort(((Port) ports.next()).getName());
            }
        }
        return document;
    }
}
