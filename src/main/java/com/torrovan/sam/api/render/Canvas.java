/*
 * Declares an empty interface with no methods, usable only as a type.
 */
package com.torrovan.sam.api.render;

public interface Canvas {
}
