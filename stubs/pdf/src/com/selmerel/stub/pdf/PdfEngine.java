// Stands in for the phone's PDF engine (pdfium, behind android.graphics.pdf.PdfProcessor), which
// Robolectric lacks: it reads the page count and page sizes from the file and leaves pages blank.
// Tests that open a PDF name it in @Config(shadows = PdfEngine.class).
package com.selmerel.stub.pdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.graphics.pdf.PdfProcessor", minSdk = 35, isInAndroidSdk = false)
public class PdfEngine {
    private static final Pattern OBJ = Pattern.compile("\\d+\\s+\\d+\\s+obj(.*?)endobj", Pattern.DOTALL);
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-z])");
    private static final Pattern BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

    /** Width and height in points of each page, in file order. */
    private final List<int[]> pages = new ArrayList<>();

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        byte[] bytes;
        try (FileInputStream in = new FileInputStream(input.getFileDescriptor())) {
            bytes = in.readAllBytes();
        }
        String pdf = new String(bytes, StandardCharsets.ISO_8859_1);
        if (!pdf.startsWith("%PDF-")) throw new IOException("file not in PDF format or corrupted");
        Matcher obj = OBJ.matcher(pdf);
        while (obj.find()) {
            if (!PAGE.matcher(obj.group(1)).find()) continue;
            Matcher box = BOX.matcher(obj.group(1));
            // Letter size when the page names no box of its own.
            pages.add(box.find() ? new int[]{
                    Math.round(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))),
                    Math.round(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)))} : new int[]{612, 792});
        }
    }

    @Implementation
    protected int getNumPages() {
        return pages.size();
    }

    @Implementation
    protected int getPageWidth(int index) {
        return pages.get(index)[0];
    }

    @Implementation
    protected int getPageHeight(int index) {
        return pages.get(index)[1];
    }

    @Implementation
    protected void retainPage(int index) {
    }

    @Implementation
    protected void releasePage(int index) {
    }

    /** No drawing: the page stays as the caller prepared the bitmap. */
    @Implementation
    protected void renderPage(int index, Bitmap bitmap, Rect clip, Matrix matrix, RenderParams params, boolean forPrint) {
    }

    @Implementation
    protected void ensurePdfDestroyed() {
        pages.clear();
    }
}
