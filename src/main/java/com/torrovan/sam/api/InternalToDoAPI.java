package com.torrovan.sam.api;

/**
 * Task list offered by ClientContext.getTodoAPI(); none is used.
 */
public interface InternalToDoAPI {
}
