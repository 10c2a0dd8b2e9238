// Stand-in for Matisse's ImageEngine (com.zhihu.matisse.engine): the thumbnail loader a selection is given.
package com.zhihu.matisse.engine;

/**
 * Declares no methods, unlike Matisse's ImageEngine, which declares the thumbnail and image
 * loading calls.
 */
public interface ImageEngine {
}
