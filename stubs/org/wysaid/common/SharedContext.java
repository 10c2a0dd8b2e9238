// Stand-in for org.wysaid.common.SharedContext (android-gpuimage-plus GL context): no GL, plain no-ops.
package org.wysaid.common;

/**
 * create always returns an object here, while the library's create returns null when it cannot set
 * up an EGL context.
 */
public class SharedContext {

    public static SharedContext create() {
        return new SharedContext();
    }

    public void makeCurrent() {
    }

    public void release() {
    }
}
