/*
 * Holds one listing entry: its path, name, folder flag, total size, file count and a checked flag.
 * The constructor sets every field, and each field has a plain getter and setter.
 */
package com.synoto.movetosd;

class directory {

    private String path;
    private String filename;
    private boolean isChecked;
    private boolean isDirectory;
    /**
     * This is a boxed Long, so unlike the int file count it can hold null.
     */
    private Long totalSize;
    private int howmanyfiles;

    /**
     * The argument order differs from the field order: the folder flag comes third and the checked
     * flag comes last.
     */
    directory(String pth, String filenme, boolean directory, Long total, int howmany, boolean checked) {
        path = pth;
        filename = filenme;
        isChecked = checked;
        isDirectory = directory;
        totalSize = total;
        howmanyfiles = howmany;
    }

    String getPath() {
        return path;
    }

    public void setPath(String pth) {
        path = pth;
    }

    String getFilename() {
        return filename;
    }

    public void setFilename(String filenme) {
        filename = filenme;
    }

    public int getHowManyFiles() {
        return howmanyfiles;
    }

    public void setHowmanyfiles(int howmany) {
        howmanyfiles = howmany;
    }

    boolean isChecked() {
        return isChecked;
    }

    void setChecked(boolean checked) {
        isChecked = checked;
    }

    boolean isDirectory() {
        return isDirectory;
    }

    public void setDirectory(boolean directory) {
        isDirectory = directory;
    }

    public Long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(Long total) {
        totalSize = total;
    }
}
