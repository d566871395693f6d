// Stands in for progressmanager's ProgressInfo (me.jessyan:progressmanager, not served): bytes read so far of one body.
package me.jessyan.progressmanager.body;

public class ProgressInfo {
    private final long id;
    private final long currentbytes;
    private final long contentLength;

    public ProgressInfo(long id, long currentbytes, long contentLength) {
        this.id = id;
        this.currentbytes = currentbytes;
        this.contentLength = contentLength;
    }

    public long getId() {
        return id;
    }

    public long getCurrentbytes() {
        return currentbytes;
    }

    /** -1 when the server sends no length. */
    public long getContentLength() {
        return contentLength;
    }
}
