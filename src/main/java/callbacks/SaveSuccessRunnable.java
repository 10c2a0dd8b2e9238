/*
 * A shared stateless task that shows the saved-to-album toast when run.
 */
package callbacks;

import toast.ToastUtil;

public final class SaveSuccessRunnable implements Runnable {
    public static final SaveSuccessRunnable INSTANCE = new SaveSuccessRunnable();

    @Override
    public final void run() {
        ToastUtil.show("已保存到相册");
    }
}
