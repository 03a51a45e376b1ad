// Stand-in for com.github.barteksc.pdfviewer (AndroidPdfViewer), which no registry serves; no PDF renderer is rebuilt.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

/**
 * The page scroll handle; the plain-text PDFView scrolls by itself, so this draws nothing.
 */
public class DefaultScrollHandle {

    /**
     * Nothing is built, unlike the library's handle, which is a view showing the page number.
     */
    public DefaultScrollHandle(Context context) {
    }
}
