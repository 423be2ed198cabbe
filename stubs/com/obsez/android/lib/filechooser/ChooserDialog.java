package com.obsez.android.lib.filechooser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for android-file-chooser's ChooserDialog: a list dialog that browses folders from a
 * start file and hands the chosen file (name matching a regex) to a Result listener.
 */
public class ChooserDialog {

    public interface Result {
        void onChoosePath(String path, File pathFile);
    }

    private Context context;
    private boolean dirOnly;
    private boolean allowHidden;
    private String pattern = ".*";
    private File dir;
    private int titleRes;
    private int cancelRes = android.R.string.cancel;
    private Result result;
    private AlertDialog dialog;

    public ChooserDialog with(Context context) {
        this.context = context;
        return this;
    }

    public ChooserDialog withFilterRegex(boolean dirOnly, boolean allowHidden, String pattern) {
        this.dirOnly = dirOnly;
        this.allowHidden = allowHidden;
        this.pattern = pattern;
        return this;
    }

    public ChooserDialog withStartFile(String startFile) {
        File file = startFile == null ? null : new File(startFile);
        dir = file != null && file.isFile() ? file.getParentFile() : file;
        return this;
    }

    /**
     * okRes is dropped, so this dialog never shows an OK button. With dirOnly set, tapping a
     * folder only opens it and no folder can ever be chosen. The library offers an OK button that
     * picks the folder.
     */
    public ChooserDialog withResources(int titleRes, int okRes, int cancelRes) {
        this.titleRes = titleRes;
        this.cancelRes = cancelRes;
        return this;
    }

    public ChooserDialog withChosenListener(Result result) {
        this.result = result;
        return this;
    }

    public ChooserDialog build() {
        if (dir == null || !dir.isDirectory()) dir = Environment.getExternalStorageDirectory();
        final List<File> entries = new ArrayList<>();
        List<String> names = new ArrayList<>();
        if (dir.getParentFile() != null) {
            entries.add(dir.getParentFile());
            names.add("..");
        }
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (f.isHidden() && !allowHidden) continue;
                if (f.isDirectory() || !dirOnly && f.getName().toLowerCase().matches(pattern)) {
                    entries.add(f);
                    names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        File f = entries.get(which);
                        if (f.isDirectory()) {
                            dir = f;
                            build();
                            show();
                        } else if (result != null) {
                            result.onChoosePath(f.getAbsolutePath(), f);
                        }
                    }
                })
                .setNegativeButton(cancelRes, null);
        if (titleRes != 0) builder.setTitle(titleRes);
        dialog = builder.create();
        return this;
    }

    public ChooserDialog show() {
        if (dialog == null) build();
        dialog.show();
        return this;
    }
}
