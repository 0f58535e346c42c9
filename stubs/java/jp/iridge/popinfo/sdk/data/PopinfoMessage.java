// Stand-in for the popinfo SDK's message (see ../Popinfo.java).
package jp.iridge.popinfo.sdk.data;

public class PopinfoMessage {
    public long id;
    public String title;
    public String content;
    public String contentType;
    public String url;
    public String category;
    public boolean read;
}
