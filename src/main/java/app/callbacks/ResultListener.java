/*
 * Callback that receives a ReaderTouchListener and an ArticleFragment together through onResult.
 */
package app.callbacks;

import net.dortavo.ArticleFragment;
import net.dortavo.ReaderTouchListener;

public interface ResultListener {
    void onResult(ReaderTouchListener readerTouchListener, ArticleFragment articleFragment);
}
