package cyou.joiplay.joiplay.html;

import app.documents.SourceCopyTask;

public final class HtmlActionRunnable implements Runnable {
    public final int type;
    public final Object target;

    public HtmlActionRunnable(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        // Type 0 needs an HTMLActivity target, and any other type needs a SourceCopyTask; a wrong
        // pairing throws ClassCastException.
        switch (this.type) {
            case 0:
                ((HTMLActivity) this.target).injectNWJSAPI();
                return;
            default:
                int i = HTMLActivity.DEFAULT_FLAG;
                ((SourceCopyTask) this.target).invoke();
                return;
        }
    }
}
