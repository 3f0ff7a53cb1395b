package com.torrovan.sam.api;

/**
 * Outside services offered by ClientContext.getExternalServiceAPI(); none is used.
 */
public interface ExternalServiceAPI {
}
