package com.bea.sync.model;

import com.bea.xmlns.sync.x30.ArtifactFileInfo;
import com.bea.xmlns.sync.x30.ArtifactStoreContent;
import com.bea.xmlns.sync.x30.ExtensionDocument;
import com.bea.xmlns.sync.x30.ExtensionProperty;
import com.bea.xmlns.sync.x30.ModelExtension;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaGlobalElement;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.osoa.xmlns.sca.x10.Binding;
import org.osoa.xmlns.sca.x10.Component;
import org.osoa.xmlns.sca.x10.ComponentReference;
import org.osoa.xmlns.sca.x10.ComponentService;
import org.osoa.xmlns.sca.x10.Composite;
import org.osoa.xmlns.sca.x10.CompositeDocument;
import org.osoa.xmlns.sca.x10.Implementation;
import org.osoa.xmlns.sca.x10.Interface;
import org.osoa.xmlns.sca.x10.Service;
import org.osoa.xmlns.sca.x10.Wire;

/**
 * Stand-in for the host framework's SyncModel: the SCA composites an endpoint reads, kept as
 * XMLBeans objects so that the model, its extension data included, prints as XML.
 */
public class SyncModel {

    private final ProductInfo productInfo;
    private final List<Composite> composites = new ArrayList<Composite>();

    private SyncModel(ProductInfo productInfo) {
        this.productInfo = productInfo;
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public List<Composite> getComposites() {
        return composites;
    }

    public Composite addNewComposite(String name) {
        Composite composite = CompositeDocument.Factory.newInstance().addNewComposite();
        composite.setName(name);
        composites.add(composite);
        return composite;
    }

    /**
     * Adds a component with a copy of the implementation, unless it is null.
     */
    public Component addNewComponent(Composite composite, String name, Implementation implementation) {
        Component component = composite.addNewComponent();
        component.setName(name);
        if (implementation != null) {
            setImplementation(component, implementation);
        }
        return component;
    }

    /**
     * Adds a service with copies of the interface and the binding, each unless it is null.
     */
    public ComponentService addNewComponentService(Component component, String name,
                                                   Interface iface, Binding binding) {
        ComponentService service = component.addNewService();
        fillService(service, name, iface, binding);
        return service;
    }

    public ComponentReference addNewComponentReference(Component component, String name,
                                                       Interface iface, Binding binding) {
        ComponentReference reference = component.addNewReference();
        reference.setName(name);
        if (iface != null) {
            place(reference.addNewInterface(), iface);
        }
        if (binding != null) {
            place(reference.addNewBinding(), binding);
        }
        return reference;
    }

    /**
     * Wires the source component's reference to the target component's first service.
     */
    public Wire addNewWire(Composite composite, Component source, ComponentReference reference,
                           Component target) {
        Wire wire = composite.addNewWire();
        wire.setSource(source.getName() + "/" + reference.getName());
        wire.setTarget(target.getName() + "/" + target.getServiceArray(0).getName());
        return wire;
    }

    /**
     * Adds a composite service that promotes the given component service.
     */
    public Service addNewCompositeService(Composite composite, String name, Interface iface,
                                          Binding binding, Component component,
                                          ComponentService componentService) {
        Service service = composite.addNewService();
        fillService(service, name, iface, binding);
        service.setPromote(component.getName() + "/" + componentService.getName());
        return service;
    }

    private static void fillService(Service service, String name, Interface iface, Binding binding) {
        service.setName(name);
        if (iface != null) {
            place(service.addNewInterface(), iface);
        }
        if (binding != null) {
            place(service.addNewBinding(), binding);
        }
    }

    /**
     * Puts a copy of the implementation into the component and returns the copy.
     */
    public static XmlObject setImplementation(Component component, Implementation implementation) {
        return place(component.addNewImplementation(), implementation);
    }

    /**
     * Puts a copy of the interface into the service and returns the copy.
     */
    public static XmlObject setInterface(Service service, Interface iface) {
        return place(service.addNewInterface(), iface);
    }

    /**
     * Turns the head element just added into the global element of the value's type and copies
     * the value into it.
     */
    private static XmlObject place(XmlObject head, XmlObject value) {
        SchemaType type = value.schemaType();
        for (SchemaGlobalElement element : type.getTypeSystem().globalElements()) {
            if (element.getType().equals(type)) {
                XmlObject placed = head.substitute(element.getName(), type);
                placed.set(value);
                return placed;
            }
        }
        throw new IllegalArgumentException("No global element has the type " + type.getName());
    }

    /**
     * The sync extension element that the host keeps as the first child of an SCA entity.
     */
    public static class Extension {

        private static final QName EXTENSION = ExtensionDocument.type.getDocumentElementName();

        /**
         * The entity's extension, created when it has none.
         */
        static ModelExtension getExtension(XmlObject entity) {
            XmlObject[] found = entity.selectChildren(EXTENSION);
            if (found.length == 0) {
                XmlCursor cursor = entity.newCursor();
                cursor.toFirstContentToken();
                cursor.insertElement(EXTENSION);
                cursor.dispose();
                found = entity.selectChildren(EXTENSION);
            }
            return (ModelExtension) found[0].changeType(ModelExtension.type);
        }

        /**
         * Appends an empty file info to the entity's extension and returns it.
         */
        public static ArtifactFileInfo addNewArtifactFileInfo(XmlObject entity) {
            return getExtension(entity).addNewArtifactFileInfo();
        }

        /**
         * Makes the file info the entity's only record of its relative URI: any other info with
         * the same relative URI is removed.
         */
        public static void updateArtifactFileInfo(XmlObject entity, ArtifactFileInfo fileInfo) {
            ModelExtension extension = getExtension(entity);
            for (int i = extension.sizeOfArtifactFileInfoArray() - 1; i >= 0; i--) {
                ArtifactFileInfo other = extension.getArtifactFileInfoArray(i);
                if (other != fileInfo && fileInfo.getRelativeURI() != null
                    && fileInfo.getRelativeURI().equals(other.getRelativeURI())) {
                    extension.removeArtifactFileInfo(i);
                }
            }
        }

        public static void addPropertyToExtension(XmlObject entity, String name, String value) {
            ExtensionProperty property = getExtension(entity).addNewProperty();
            property.setName(name);
            property.setValue(value);
        }

        public static void addArtifactStoreContentToExtension(XmlObject entity, String name,
                                                              String type, String content) {
            ArtifactStoreContent storeContent = getExtension(entity).addNewArtifactStoreContent();
            storeContent.setName(name);
            storeContent.setType(type);
            storeContent.setStringValue(content);
        }
    }

    public static class Factory {

        public static SyncModel newInstance(ProductInfo productInfo) {
            return new SyncModel(productInfo);
        }
    }
}
