package com.bea.sync.api.base;

import com.bea.sync.api.Endpoint;

/**
 * Stand-in for the host framework's BaseProductEndpoint, the base class of product endpoints.
 */
public abstract class BaseProductEndpoint implements Endpoint {
}
