/*
 * Holds a command's descriptor, output writer and argument array, and hands out arguments one at a
 * time from a start index; subclasses supply onCommand and onHelp.
 */
package com.transsion.kolun.util;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public abstract class  ShellCommand  {

    static final boolean DEBUG = false;
    static final String TAG = "ShellCommand";

    private final String[] mArgs;
    private final PrintWriter mPw;
    private final FileDescriptor mfd;
    private int mArgPos;

    public ShellCommand(FileDescriptor fd, PrintWriter pw, String[] args, int start) {
        this.mArgs = args;
        this.mfd = fd;
        this.mPw = pw;
        this.mArgPos = start;
    }

    /**
     * Returns the argument at the cursor and advances it, or null once all are used; args
     * {"a","b"} with start 1 gives "b", then null.
     */
    public String getNextArg() {
        if (this.mArgPos < this.mArgs.length) {
            String[] strArr = this.mArgs;
            int i = this.mArgPos;
            this.mArgPos = i + 1;
            return strArr[i];
        }
        return null;
    }

    public PrintWriter getOutPrintWriter() {
        return this.mPw;
    }

    public abstract int onCommand();

    public abstract void onHelp();
}
