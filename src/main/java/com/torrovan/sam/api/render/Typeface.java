/*
 * Declares an empty class with no members, so only its default constructor exists.
 */
package com.torrovan.sam.api.render;

public class Typeface {
}
