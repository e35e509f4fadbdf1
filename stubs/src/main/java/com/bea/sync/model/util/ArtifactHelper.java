package com.bea.sync.model.util;

import com.bea.sync.common.util.StringUtil;
import com.bea.sync.model.SyncModel;
import com.bea.sync.model.wsdl.DependencyGraph;
import com.bea.xmlns.sync.x30.ArtifactFileInfo;

import org.apache.xmlbeans.XmlObject;

/**
 * Stand-in for the host framework's ArtifactHelper.
 */
public class ArtifactHelper {

    /**
     * Records every file of the graph as an artifact file of the entity, the graph's root as the
     * primary one.
     * @param options not used by this stand-in
     */
    public static void createArtifactStoreInfoGraph(DependencyGraph graph, XmlObject entity, Object options) {
        for (String uri : graph.getFiles()) {
            ArtifactFileInfo fileInfo = SyncModel.Extension.addNewArtifactFileInfo(entity);
            fileInfo.setPrimary(uri.equals(graph.getRoot()));
            fileInfo.setName(StringUtil.getLastPart(uri, '/'));
            fileInfo.setRelativeURI(uri);
            fileInfo.setURI(uri);
            SyncModel.Extension.updateArtifactFileInfo(entity, fileInfo);
        }
    }
}
