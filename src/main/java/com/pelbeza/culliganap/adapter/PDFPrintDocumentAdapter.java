/*
 * Feeds an existing PDF file to the Android print framework. The framework calls onLayout first,
 * which reports a single document under the given file name. It then calls onWrite, which starts a
 * background task that copies the file at filePath into the print destination and reports success
 * or failure through the write callback. The whole file is sent whatever pages are requested.
 */
package com.pelbeza.culliganap.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PDFPrintDocumentAdapter extends PrintDocumentAdapter {

    private Context context;
    private String fileName;
    private String filePath;

    public PDFPrintDocumentAdapter(Context context, String fileName, String filePath){
        this.context = context;
        this.fileName = fileName;
        this.filePath = filePath;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
        // A cancelled layout is reported only through onLayoutCancelled, and no document info is
        // built.
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        PrintDocumentInfo pdi = new PrintDocumentInfo.Builder(fileName)
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .build();
        // Passing true tells the framework the layout changed, so it will ask for the content to
        // be written.
        callback.onLayoutFinished(pdi,true);
    }


    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
        // The copy runs on an AsyncTask so the file I/O stays off the main thread where the
        // framework delivers this call; the callback is then invoked from the worker thread.
        new BgPDFLoading(destination, callback).execute();
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }


    private class BgPDFLoading extends AsyncTask<Void, Void, Void> {
        ParcelFileDescriptor destination;
        WriteResultCallback callback;

        public BgPDFLoading(ParcelFileDescriptor destination, WriteResultCallback callback) {
            this.destination = destination;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            //Read file from the location
            InputStream input = null;
            OutputStream output = null;

            try {
                input = new FileInputStream(filePath);
                output = new FileOutputStream(destination.getFileDescriptor());

                byte[] buf = new byte[1024];
                int bytesRead;

                // Copies in 1024-byte chunks until read returns -1 at end of file; an empty file
                // writes nothing but still reports success.
                while ((bytesRead = input.read(buf)) > 0) {
                    output.write(buf, 0, bytesRead);
                }

                // ALL_PAGES reports the whole document as written, which matches the unfiltered
                // copy above.
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

            } catch (FileNotFoundException ee) {
                // A missing file and any other error both end in onWriteFailed with the exception
                // message, which may be null.
                callback.onWriteFailed(ee.getMessage());
            } catch (Exception e) {
                callback.onWriteFailed(e.getMessage());
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }
}
