// Stand-in for com.github.barteksc.pdfviewer (AndroidPdfViewer), which no registry serves; no PDF renderer is rebuilt.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens the PDF file it is given and shows it as plain text: the page count, then the text
 * strings drawn on its pages (uncompressed content streams only).
 */
public class PDFView extends TextView {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page\\b(?!s)");
    private static final Pattern TEXT = Pattern.compile("\\(((?:\\\\.|[^\\\\)])*)\\)\\s*Tj");

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(new ScrollingMovementMethod());
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;

        Configurator(File file) {
            this.file = file;
        }

        /**
         * The flag is ignored, while AndroidPdfViewer draws annotations when it is true.
         */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle scrollHandle) {
            return this;
        }

        /**
         * Becomes extra line spacing in pixels here, not the gap between pages that the library
         * sets.
         */
        public Configurator spacing(int spacing) {
            setLineSpacing(spacing, 1f);
            return this;
        }

        /**
         * Reads and parses the whole file on the calling thread, whereas the library decodes in
         * the background.
         */
        public void load() {
            String pdf;
            try {
                pdf = read(file);
            } catch (IOException e) {
                setText("无法打开文件：" + e.getMessage());
                return;
            }
            if (!pdf.startsWith("%PDF")) {
                setText("不是 PDF 文件");
                return;
            }
            int pages = 0;
            for (Matcher m = PAGE.matcher(pdf); m.find(); ) {
                pages++;
            }
            StringBuilder text = new StringBuilder("共 " + pages + " 页\n");
            for (Matcher m = TEXT.matcher(pdf); m.find(); ) {
                text.append('\n').append(m.group(1).replaceAll("\\\\(.)", "$1"));
            }
            setText(text);
        }
    }

    private static String read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] bytes = new byte[(int) file.length()];
            int n = 0;
            while (n < bytes.length) {
                int r = in.read(bytes, n, bytes.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            return new String(bytes, 0, n, StandardCharsets.ISO_8859_1);
        } finally {
            in.close();
        }
    }
}
