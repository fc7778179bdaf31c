/*
 * Adapts a ZipEntryExtractor to java.util.function.Consumer: each accept call passes its argument
 * unchanged to the extractor's invoke.
 */
package cyou.joiplay.joiplay.installer;

import java.util.function.Consumer;

public final class InstallerConsumer implements Consumer {
    public final ZipEntryExtractor extractor;

    public InstallerConsumer(ZipEntryExtractor extractor) {
        this.extractor = extractor;
    }

    @Override
    public final void accept(Object obj) {
        this.extractor.invoke(obj);
    }
}
