package com.alvivia.edu345.os.util.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * One file part of a multipart upload: its open stream (null when the file is missing) and type.
 */
public class FormFile {

    public InputStream inStream;
    public String contentType;
    private String name;

    public FormFile(File file, String contentType) {
        this.contentType = contentType;
        if (file != null) {
            this.name = file.getName();
            try {
                this.inStream = new FileInputStream(file);
            } catch (Exception e) {
                this.inStream = null;
            }
        }
    }

    public String getName() {
        return name;
    }
}
