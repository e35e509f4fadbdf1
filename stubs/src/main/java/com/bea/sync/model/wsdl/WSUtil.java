package com.bea.sync.model.wsdl;

import java.util.Iterator;

import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import org.osoa.xmlns.sca.x10.WebServiceBinding;

/**
 * Stand-in for the host framework's WSUtil: reads WSDL files through wsdl4j and makes SCA web
 * service bindings from their services and bindings.
 */
public class WSUtil {

    public static Definition getWSDLDefinition(String path) throws WSDLException {
        WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
        reader.setFeature("javax.wsdl.verbose", false);
        return reader.readWSDL(path);
    }

    /**
     * A binding to the service's port whose port type has the given local name, with the port's
     * SOAP address as its URI; to the service as a whole when no port has that port type.
     */
    public static WebServiceBinding createWSBinding(Service service, String portTypeName) {
        WebServiceBinding wsBinding = WebServiceBinding.Factory.newInstance();
        QName serviceName = service.getQName();
        for (Iterator ports = service.getPorts().values().iterator(); ports.hasNext(); ) {
            Port port = (Port) ports.next();
            Binding binding = port.getBinding();
            if (binding != null && binding.getPortType() != null
                && portTypeName.equals(binding.getPortType().getQName().getLocalPart())) {
                wsBinding.setWsdlElement(serviceName.getNamespaceURI() + "#wsdl.port("
                    + serviceName.getLocalPart() + "/" + port.getName() + ")");
                for (Object element : port.getExtensibilityElements()) {
                    if (element instanceof SOAPAddress) {
                        wsBinding.setUri(((SOAPAddress) element).getLocationURI());
                    }
                }
                return wsBinding;
            }
        }
        wsBinding.setWsdlElement(serviceName.getNamespaceURI() + "#wsdl.service("
            + serviceName.getLocalPart() + ")");
        return wsBinding;
    }

    /**
     * A binding to the named wsdl:binding.
     */
    public static WebServiceBinding createWSBinding(Binding binding, QName bindingName) {
        WebServiceBinding wsBinding = WebServiceBinding.Factory.newInstance();
        wsBinding.setWsdlElement(bindingName.getNamespaceURI() + "#wsdl.binding("
            + bindingName.getLocalPart() + ")");
        return wsBinding;
    }
}
