/*
 * Callbacks reporting a file path and the files that were imported, exported or shared.
 */
package com.melvaren.app.callback;

import java.io.File;

public interface FileOperationView extends BaseView {
    void showFilePath(String filePath);

    void showImportedFile(File file);

    void showExportedFile(File file);

    void showSharedFile(File file);

}
