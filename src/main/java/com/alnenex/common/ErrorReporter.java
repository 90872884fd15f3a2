/*
 * The report lives in crash_report.txt under the app's files directory, one block per crash, each
 * headed by the thread name. Init must run before a crash can be written, since it sets
 * reportFile; CheckErrorAndSendMail builds the path itself and does not need Init. After writing,
 * the handler passes the crash on to the handler it replaced, so the platform's own crash handling
 * still runs.
 */
package com.alnenex.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.alnenex.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Crash reporter: Init installs a handler that writes an uncaught exception's stack trace to a file
 * before the app dies; on the next start CheckErrorAndSendMail offers to mail that report, then
 * deletes it.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {
    private static final String FILE_NAME = "crash_report.txt";
    private Thread.UncaughtExceptionHandler previousHandler;
    private File reportFile;

    public void Init(Context context) {
        reportFile = new File(context.getFilesDir(), FILE_NAME);
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // An ErrorReporter that is already installed is left in place, so a second Init does not
        // make a reporter hand crashes to itself.
        if (!(previousHandler instanceof ErrorReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Appending keeps the reports of earlier crashes that were not yet offered;
        // try-with-resources flushes and closes the writer before the process ends.
        try (PrintWriter out = new PrintWriter(new FileWriter(reportFile, true))) {
            out.println("Thread: " + thread.getName());
            ex.printStackTrace(out);
        } catch (IOException e) {
            Logger.e(e);
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }

    public void CheckErrorAndSendMail(final Context context) {
        final File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.exists()) {
            return;
        }
        final String report;
        try (FileInputStream in = new FileInputStream(file)) {
            // The file is read into one array sized by its length, in a single read; a short read
            // keeps only the n bytes returned, and -1 gives an empty report.
            byte[] bytes = new byte[(int) file.length()];
            int n = in.read(bytes);
            report = new String(bytes, 0, Math.max(n, 0), "UTF-8");
        } catch (IOException e) {
            Logger.e(e);
            return;
        }
        // Deleting the file before the dialog shows means each report is offered once, whether the
        // user sends it or cancels.
        file.delete();
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.app_name))
                .setMessage(context.getString(R.string.crash_report_message))
                .setPositiveButton(context.getString(R.string.report), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent mail = new Intent(Intent.ACTION_SEND);
                        // message/rfc822 makes the chooser list mail apps; no recipient is set, so
                        // the user enters one.
                        mail.setType("message/rfc822");
                        mail.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " crash report");
                        mail.putExtra(Intent.EXTRA_TEXT, report);
                        context.startActivity(Intent.createChooser(mail, context.getString(R.string.report)));
                    }
                })
                .setNegativeButton(context.getString(R.string.str_cancel), null)
                .show();
    }
}
