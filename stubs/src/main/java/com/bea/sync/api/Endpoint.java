package com.bea.sync.api;

import com.bea.sync.common.report.StatusReport;
import com.bea.sync.exception.InternalFailureException;
import com.bea.sync.model.SyncModel;
import com.bea.sync.read.ModelIdentifier;

import java.util.List;

/**
 * Stand-in for the host framework's Endpoint: what the host calls on a product endpoint to list
 * and read its models.
 */
public interface Endpoint {

    void configure(EndpointConfiguration config);

    List<ModelIdentifier> getModelIdentifiers() throws InternalFailureException;

    SyncModel read(ModelIdentifier id) throws InternalFailureException;

    /**
     * The report of the last read.
     */
    StatusReport getReadReport();
}
