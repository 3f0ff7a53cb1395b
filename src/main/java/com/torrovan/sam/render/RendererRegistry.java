package com.torrovan.sam.render;

/**
 * Registry of map renderers returned by ClientContext.getRendererRegistry(); the engine draws
 * tiles only, so it holds nothing.
 */
public class RendererRegistry {
}
