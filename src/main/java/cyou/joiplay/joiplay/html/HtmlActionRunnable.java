package cyou.joiplay.joiplay.html;

import app.documents.GameUrlLoadTask;

public final class HtmlActionRunnable implements Runnable {
    public final int type;
    public final Object target;

    public HtmlActionRunnable(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        // Type 0 needs an HTMLActivity target, and any other type needs a GameUrlLoadTask; a wrong
        // pairing throws ClassCastException.
        switch (this.type) {
            case 0:
                ((HTMLActivity) this.target).injectNWJSAPI();
                return;
            default:
                ((GameUrlLoadTask) this.target).invoke();
                return;
        }
    }
}
