package engine;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * The picker's image engine; the picker stand-in draws no thumbnails of its own.
 */
public class ImageLoaderEngine implements ImageEngine {
}
